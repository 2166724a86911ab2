package free.mobile.vollet.com;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.winsofttech.freemobilerecharge.ninegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newUserSeesSignInAndRecentEarners() {
        AppHost.backend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View root = splash.getWindow().getDecorView();
        AppHost.waitFor("recent earners", () -> AppHost.texts(root).contains("Earners"));
        assertTrue(splash.findViewById(R.id.sign_in_button).isShown());
    }
}
