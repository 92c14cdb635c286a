/*
 * Robolectric tests that open the whisper detail the way the inbox opens it, then check what the
 * detail shows and does. openFromInbox signs Ana in, taps a row, keeps the started intent in
 * opened and launches the detail from that intent, keeping main as well. The walkthrough test
 * needs both fields to hand the detail's result back to main. The by-id test instead starts
 * WhisperDetail with an ID extra, and the picture tests continue from a slide tap to the full-size
 * screen. shownPictures, collect and slides read the slider's state from the view tree because its
 * images load asynchronously.
 */
package cl.dorvalix.android.izit.detail;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.Screens;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.WhisperDetail.FullSizePictureFragment;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import device.AppTestCase;
import device.Device;
import me.toptas.fancyshowcase.FancyShowCaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Whisper detail (by data, by id, full-size pictures, walkthrough), opened as the user opens it, against the stub server. */
@Config(qualifiers = "w360dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhisperDetailTest extends AppTestCase {

    /**
     * Set by openFromInbox so a test can deliver the detail's result to it and tap further rows.
     */
    private MainActivity main;
    /**
     * The intent the row tap started, used both to launch the detail and as the request when its
     * result is passed back to main.
     */
    private Intent opened;

    @Test
    public void rowTapShowsTheWhisperWithItsCountdownAndSlider() throws Exception {
        WhisperDetail detail = openFromInbox(0, 0);

        // The activity title carries the place's name, while R.id.title holds the whisper's text.
        assertEquals("Café Andes", detail.getTitle().toString());
        assertEquals("Bring a friend: two espressos for the price of one.", text(detail, R.id.title));
        assertEquals("Plaza de Armas", text(detail, R.id.place));
        assertEquals("CAFE2X1", text(detail, R.id.code_2));
        assertEquals("Accept", text(detail, R.id.btn_object));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_2).getVisibility());

        String left = text(detail, R.id.time);
        // The countdown reads hours:minutes:seconds with a single hour digit: for example 1:59:58
        // matches, but 12:00:00 or 59:58 do not.
        assertTrue(left, left.matches("1:\\d\\d:\\d\\d"));
        // A changed value shows that the timer keeps ticking rather than being drawn once.
        assertTrue("the countdown runs", waitFor(() -> !text(detail, R.id.time).equals(left)));

        assertTrue(waitFor(() -> !shownPictures(detail).isEmpty()));
        // getRealCount counts the pictures behind the infinite adapter, not its looping pages.
        assertEquals(2, slides(detail.findViewById(R.id.slider)));
    }

    @Test
    public void acceptedWhisperOpensAndClosesItsCodePanel() throws Exception {
        // Tab 1 holds accepted whispers, whose button reveals the code instead of accepting.
        WhisperDetail detail = openFromInbox(1, 0);

        assertEquals("Show code", text(detail, R.id.btn_object));
        detail.findViewById(R.id.btn_object).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_2).getVisibility());
        assertEquals("LUMEN20", text(detail, R.id.code_2));

        detail.findViewById(R.id.close_code).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.ll_2).getVisibility());
    }

    @Test
    public void turnedDetailStillOpensAndCopiesTheCode() throws Exception {
        openFromInbox(1, 0);
        // Rotation yields a new activity instance, so the rest of the test must use turned, not
        // the detail from before.
        WhisperDetail turned = (WhisperDetail) Device.rotate();
        idle();

        turned.findViewById(R.id.btn_object).performClick();
        assertEquals(View.VISIBLE, turned.findViewById(R.id.ll_2).getVisibility());
        turned.findViewById(R.id.copyCodeTxt).performClick();
        assertEquals("LUMEN20", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void expiredWhisperCannotBeAcceptedNorShared() throws Exception {
        // Position 2 of the first tab is the expired whisper in the stub data.
        WhisperDetail detail = openFromInbox(0, 2);

        assertEquals("Expired", text(detail, R.id.btn_object));
        assertFalse(detail.findViewById(R.id.btn_object).isEnabled());
        assertEquals("Expired", text(detail, R.id.time));
        // The share item is absent from the toolbar menu, not merely disabled.
        assertNull("no share action", ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_share));
    }

    @Test
    public void detailByIdFetchesTheWhisperAndUpGoesHome() throws Exception {
        Screens.signInAna(app);
        start(MainActivity.class);
        WhisperDetail detail = start(WhisperDetail.class, new Intent().putExtra("ID", "p4-u1"));

        // A detail opened by id fetches the whisper first, so the test waits until the view exists
        // and holds the loaded text.
        assertTrue(waitFor(() -> detail.findViewById(R.id.title) != null
                && "A full breakfast for members with 100 bananas.".equals(text(detail, R.id.title))));
        assertEquals("Café Andes", detail.getTitle().toString());

        shadowOf(detail).clickMenuItem(android.R.id.home);
        Intent home = Device.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Up starts home with CLEAR_TOP and finishes the detail, rather than only going back.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void slideTapShowsTheFullSizePictures() throws Exception {
        Activity pictures = openPictures();
        assertTrue(pictures instanceof FullSizePictureFragment);
        assertTrue(waitFor(() -> !shownPictures(pictures).isEmpty()));

        pictures.onBackPressed();
        assertTrue(pictures.isFinishing());
        // Back finishes the picture screen with slide_in as its pending enter animation.
        assertEquals(R.anim.slide_in, shadowOf(pictures).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void straightDownFlingClosesTheFullSizePictures() throws Exception {
        Activity pictures = openPictures();

        // the slider's own touch listener gets the finger's moves, as the pages under it do
        View slider = pictures.findViewById(R.id.slider_full);
        // View has no public getter for its touch listener, so it is read from the private
        // listener info by reflection and then called directly, bypassing touch dispatch.
        View.OnTouchListener touch =
                ReflectionHelpers.getField(ReflectionHelpers.getField(slider, "mListenerInfo"), "mOnTouchListener");
        long down = SystemClock.uptimeMillis();
        // Five samples at a fixed x of 180: down at y 200, three moves, then up at y 500, which
        // makes a 300-pixel straight-down drag.
        float[] ys = {200, 260, 340, 420, 500};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares one down time, and its event time advances by 20 ms per step, so
            // the whole drag lasts 80 ms.
            touch.onTouch(slider, MotionEvent.obtain(down, down + 20L * i, action, 180, ys[i], 0));
        }
        assertTrue(pictures.isFinishing());
    }

    @Test
    public void firstOpenedWhisperShowsTheAcceptWalkthroughOnce() throws Exception {
        WhisperDetail detail = openFromInbox(0, 0);

        FancyShowCaseView walkthrough = Screens.walkthrough(detail);
        assertNotNull("the walkthrough points at the accept button", walkthrough);
        // While the walkthrough is up, the detail has already set a result whose DETAIL_TO_HOME
        // extra is walkthrough.
        assertEquals("walkthrough", shadowOf(detail).getResultIntent().getStringExtra("DETAIL_TO_HOME"));
        detail.onBackPressed();
        // The first Back only dismisses the walkthrough; the second one finishes the detail.
        assertFalse("Back hides the walkthrough first", walkthrough.isShown());
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // The detail's result is handed to main by hand, paired with the intent that opened it,
        // before the second row is opened.
        shadowOf(main).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Device.back();

        Screens.row(main, 0, 1).performClick();
        WhisperDetail second = (WhisperDetail) next();
        // A second detail from the same tab must not show the walkthrough again.
        assertNull("shown once only", Screens.walkthrough(second));
    }

    // ---------------------------------------------------------------- helpers

    /** Signs Ana in, opens the inbox and taps the row at that position of that tab. */
    private WhisperDetail openFromInbox(int tab, int position) throws Exception {
        Screens.signInAna(app);
        main = start(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // Lets the tab switch run before polling for its rows.
        idle();
        assertTrue(waitFor(() -> Screens.row(main, tab, position) != null));
        Screens.row(main, tab, position).performClick();
        // The tap only records an intent; launching the detail from it here keeps that intent in
        // opened for later use.
        opened = Device.nextStartedActivity();
        WhisperDetail detail = (WhisperDetail) Device.start(opened);
        idle();
        return detail;
    }

    /** Opens the first inbox whisper and taps its first shown slide; the screen that opens. */
    private Activity openPictures() throws Exception {
        WhisperDetail detail = openFromInbox(0, 0);
        assertTrue(waitFor(() -> !shownPictures(detail).isEmpty()));
        ((View) shownPictures(detail).get(0).getParent()).performClick();
        return next();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The slider pictures on screen that show an image: the slider library's own Picasso load and
     * the app's Fresco controller both load into each slide, whichever is first.
     */
    private static List<SimpleDraweeView> shownPictures(Activity activity) {
        List<SimpleDraweeView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<SimpleDraweeView> found) {
        // A view counts only if it is shown and already holds an image, whichever loader set it: a
        // Fresco hierarchy image or a plain BitmapDrawable.
        if (view instanceof SimpleDraweeView && view.isShown()
                && (((SimpleDraweeView) view).getHierarchy().hasImage()
                || ((SimpleDraweeView) view).getDrawable() instanceof BitmapDrawable)) {
            found.add((SimpleDraweeView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static int slides(SliderLayout slider) {
        ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The cast relies on the slider wrapping its pages in an InfinitePagerAdapter.
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }
}
