package free.mobile.vollet.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start (README): the stand-in backend, then the launcher activity under Robolectric,
 * its host. Prints what the first screen shows and saves a screenshot to target/screens/.
 * Not part of the test suite: run it with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void start() throws IOException {
        AppHost.backend();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View sign = splash.findViewById(com.winsofttech.freemobilerecharge.ninegame.R.id.sign_in_button);
        AppHost.waitFor("the sign-in screen", () -> sign != null && sign.isShown());
        View root = splash.getWindow().getDecorView();
        System.out.println("=== " + splash.getClass().getSimpleName() + " shows:\n" + AppHost.texts(root));
        System.out.println("=== screenshot: " + screenshot(root, "SplashActivity"));
    }

    /** Draws the screen into a PNG under target/screens/ and returns its path. */
    public static String screenshot(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
