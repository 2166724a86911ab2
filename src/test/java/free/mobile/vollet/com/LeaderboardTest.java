/*
 * Opens the Leaderboard from ScreenOffer's drawer against the StubServer, using
 * MyWalletActivityTest's register, offers and open helpers, and checks the three podium places and
 * the ranked list. The first test reads the whole screen through AppHost.texts. The second blocks
 * accounts on the server, first to shrink the answer to two entries and then to none.
 */
package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.backend();
        // AMOUNT_LABLE is static and outlives a test; clearing it makes the amount label be built
        // again for this test.
        BaseActivity.AMOUNT_LABLE = null;
    }

    /** Job 9: from the drawer, the top three by total earned, the rest ranked, the signed-in user as "You". */
    @Test
    public void drawerOpensRankedLeaderboardWithYou() throws Exception {
        MyWalletActivityTest.register("john.d@example.com");
        ScreenOffer offer = MyWalletActivityTest.offers();
        Leaderboard board = MyWalletActivityTest.open(offer, R.id.tvLeaderBoard, Leaderboard.class).get();
        View root = board.getWindow().getDecorView();
        // The list is filled after the server answers, so the test polls for the "You" row before
        // reading any view.
        AppHost.waitFor("the list", () -> AppHost.texts(root).contains("You"));
        assertEquals("asha.k@example.com", ((TextView) board.findViewById(R.id.name1st)).getText().toString());
        assertEquals("Rs 392", ((TextView) board.findViewById(R.id.score1st)).getText().toString());
        assertEquals("ravi.p@example.com", ((TextView) board.findViewById(R.id.name2nd)).getText().toString());
        assertEquals("meera.s@example.com", ((TextView) board.findViewById(R.id.name3rd)).getText().toString());
        // The signed-in user holds rank 4 with Rs 120, the row's texts being joined by newlines.
        assertTrue(AppHost.texts(root).contains("4\nYou\nRs 120\n"));
        // Counts the "You" rows: with limit -1 a trailing empty piece is kept, so n occurrences
        // give n + 1 pieces; one row gives 2 pieces, minus 1 is 1.
        assertEquals(1, AppHost.texts(root).split("You\n", -1).length - 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppRun.screenshot(root, "Leaderboard");
        board.findViewById(R.id.ivClose).performClick();
        assertTrue(board.isFinishing());
    }

    /** A two-user answer fills only the first two places; an empty one leaves the screen empty; the wait dialog closes. */
    @Test
    public void shortOrEmptyListFillsOnlyItsPlaces() {
        String me = MyWalletActivityTest.register("me@example.com");
        ScreenOffer offer = MyWalletActivityTest.offers();
        // Blocking three accounts, the signed-in one among them, leaves two for the server to
        // rank.
        for (String email : new String[]{"meera.s@example.com", "john.d@example.com", me})
            server.setBlocked(email, true);
        Leaderboard two = MyWalletActivityTest.open(offer, R.id.tvLeaderBoard, Leaderboard.class).get();
        AppHost.waitFor("the wait dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        // With two entries the second place is filled, the third stays empty and the list below
        // the podium has no rows.
        assertEquals("ravi.p@example.com", ((TextView) two.findViewById(R.id.name2nd)).getText().toString());
        assertEquals("", ((TextView) two.findViewById(R.id.name3rd)).getText().toString());
        assertEquals(0, ((ListView) two.findViewById(R.id.leaderBoardList)).getCount());
        // Blocking the remaining two leaves nobody, and a new Leaderboard is opened from the same
        // offer screen.
        for (String email : new String[]{"asha.k@example.com", "ravi.p@example.com"})
            server.setBlocked(email, true);
        Leaderboard empty = MyWalletActivityTest.open(offer, R.id.tvLeaderBoard, Leaderboard.class).get();
        AppHost.waitFor("the wait dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) empty.findViewById(R.id.leaderBoardList)).getCount());
        assertEquals("", ((TextView) empty.findViewById(R.id.name1st)).getText().toString());
    }
}
