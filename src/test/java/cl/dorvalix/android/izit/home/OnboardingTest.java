/*
 * Drives the launcher's first start through the onboarding pages, checking for each page its
 * index, its drawable and the label of the next button. After the last tap the sign-in layout
 * shows and the onboarding-shown flag is saved. A second launch then goes straight to sign-in,
 * with no adapter on the pager. imageOf finds each page's fragment by its pager tag and reads
 * which resource its drawable came from.
 */
package cl.dorvalix.android.izit.home;

import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.ui.Launcher;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;

import org.junit.Test;

import device.AppTestCase;

import static cl.dorvalix.android.izit.AccountScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding on the first start, against the stub server. */
public class OnboardingTest extends AppTestCase {
    /**
     * Index i is the drawable that page i must show, and the array's length is also the page count
     * asserted.
     */
    private static final int[] PAGES = {R.drawable.onboarding_1, R.drawable.onboarding_2, R.drawable.onboarding_3};

    @Test
    public void firstStartShowsTheOnboardingPagesOnceThenTheSignIn() {
        Launcher launcher = (Launcher) launch();
        assertTrue(waitFor(() -> shown(launcher, R.id.launcher_onboarding_layout)));
        ViewPager pager = launcher.findViewById(R.id.launcher_onboarding_pager);
        Button next = launcher.findViewById(R.id.launcher_onboarding_next);
        assertEquals(PAGES.length, pager.getAdapter().getCount());
        for (int page = 0; page < PAGES.length; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(PAGES[page], imageOf(launcher, pager, page));
            // Every page but the last labels the button next: with three pages, pages 0 and 1 read
            // next and page 2 reads start.
            assertEquals(launcher.getString(page < PAGES.length - 1
                    ? R.string.launcher_onboarding_next : R.string.launcher_onboarding_start), next.getText().toString());
            // Each tap advances one page, and the tap on the last page leaves the onboarding.
            next.performClick();
            idle();
        }
        assertTrue(shown(launcher, R.id.launcher_login_layout));
        assertTrue(SaveVariablesUtils.isOnboardingShown(app));

        launcher.finish();
        // A fresh launch in the same app reads the saved flag, which is what keeps the onboarding
        // away.
        Launcher again = (Launcher) launch();
        assertTrue(waitFor(() -> shown(again, R.id.launcher_login_layout)));
        assertNull("no onboarding on a later start", ((ViewPager) again.findViewById(R.id.launcher_onboarding_pager)).getAdapter());
    }

    /** The drawable the page's image shows. */
    private static int imageOf(Launcher launcher, ViewPager pager, int page) {
        ImageView image = launcher.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView().findViewById(R.id.imgOnboarding);
        // 0 stands for no drawable; no real resource id is 0, so a blank page fails the
        // comparison.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
