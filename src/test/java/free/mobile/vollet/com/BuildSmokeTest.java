package free.mobile.vollet.com;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.winsofttech.freemobilerecharge.ninegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
    @Test
    public void linkedResourcesLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Free Mobile Recharge", app.getString(R.string.app_name));
    }
}
