package re.touchwa.king.jobs;

import static org.junit.Assert.assertEquals;
import static re.touchwa.king.support.AppRun.next;
import static re.touchwa.king.support.AppRun.start;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import re.touchwa.king.R;
import re.touchwa.king.activity.DashboardActivity;
import re.touchwa.king.activity.MainActivity;
import re.touchwa.king.activity.SplashActivity;
import re.touchwa.king.support.AppRun;

/** Jobs 1 and 2: the start, from the launcher SplashActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppRun app = new AppRun();

    @Test
    public void splashShowsTheIntroPagesThatTheServerHolds() {
        start(SplashActivity.class);
        MainActivity intro = next(MainActivity.class);

        ViewPager pages = intro.findViewById(R.id.viewPager);
        assertEquals(3, pages.getAdapter().getCount());
    }

    @Test
    public void splashHandsAStoredCustomerToTheDashboard() throws Exception {
        AppRun.storeCustomer(AppRun.MARIO_TOKEN, AppRun.MARIO_EMAIL, AppRun.MARIO_PASSWORD);
        start(SplashActivity.class);
        next(DashboardActivity.class);
    }
}
