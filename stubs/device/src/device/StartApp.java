// The start command (./start), written for this project: runs the app in Robolectric as a user
// starts it on the stand-in device, against the stand-in server. The Application comes from the
// manifest, Launcher is started through its MAIN/LAUNCHER intent and every activity the app starts
// next is followed (on first start the user skips the onboarding pages, as a user does); each
// screen reached, once settled, has its visible texts printed and a PNG written to
// <build dir>/screens/<n>-<Activity>.png. Its name keeps it out of the normal test run.
package device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cl.dorvalix.android.izit.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {
    private static final int MAX_SCREENS = 8;
    /** A screen is settled when nothing changed on it for this long (and no AsyncTask runs). */
    private static final long STABLE_MILLIS = 1_500;
    private static final long SETTLE_MILLIS = 30_000;

    @Test
    public void start() throws IOException {
        File dir = new File(System.getProperty("izit.screens", "target/screens"));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Activity activity = Device.start(Device.launcherIntent(app));
        String reported = null;
        int n = 0;
        for (int step = 0; activity != null && n < MAX_SCREENS && step < 2 * MAX_SCREENS; step++) {
            settle();
            String state = activity.getClass().getName() + "|" + visibleTexts();
            if (!state.equals(reported)) {
                reported = state;
                n++;
                report(n, activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
            }
            Intent next = Device.nextStartedActivity();
            if (next != null) {
                activity = Device.start(next);
                if (activity == null) {
                    System.out.println("   -> leaves the app: " + next);
                }
                continue;
            }
            View onward = onward(activity);
            if (onward == null) {
                break;
            }
            System.out.println("   -> the user taps \"" + ((TextView) onward).getText() + "\"");
            onward.performClick();
        }
        System.out.println();
    }

    private static void report(int n, Activity activity, File png) throws IOException {
        System.out.println();
        System.out.println("== Screen " + n + ": " + activity.getClass().getName() + "  (" + png + ")");
        for (String text : visibleTexts()) {
            System.out.println("   " + text);
        }
        savePng(activity, png);
    }

    /**
     * What a user who starts the app for the first time taps to move on by themselves: the
     * onboarding's skip button. Null when the screen shows none.
     */
    private static View onward(Activity activity) {
        View skip = activity.findViewById(R.id.launcher_onboarding_skip);
        return skip != null && skip.isShown() ? skip : null;
    }

    /** Runs the app until the screen stays the same for STABLE_MILLIS or an activity is started. */
    private void settle() {
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        String last = null;
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Device.waitFor(() -> false, 50);
            if (shadowOf(app).peekNextStartedActivity() != null) {
                return;
            }
            String now = Device.windows().size() + "|" + visibleTexts();
            if (!now.equals(last)) {
                last = now;
                lastChange = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastChange >= STABLE_MILLIS) {
                Device.idle();
                if (now.equals(Device.windows().size() + "|" + visibleTexts())) {
                    return;
                }
            }
        }
    }

    /** The texts of the shown TextViews (buttons and fields included) of every window, top last. */
    private static List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : Device.windows()) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            String kind = view.getClass().getSimpleName();
            if (text != null && text.length() > 0) {
                texts.add("[" + kind + "] " + text.toString().replace('\n', ' '));
            } else if (view instanceof EditText && textView.getHint() != null) {
                texts.add("[" + kind + "] (hint) " + textView.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The screen as the user sees it: the activity's window, dialogs centred over it, dimmed. */
    private static void savePng(Activity activity, File png) throws IOException {
        List<View> windows = Device.windows();
        View base = activity.getWindow().getDecorView();
        int index = windows.indexOf(base);
        int width = base.getWidth();
        int height = base.getHeight();
        if (width == 0 || height == 0) {
            width = base.getResources().getDisplayMetrics().widthPixels;
            height = base.getResources().getDisplayMetrics().heightPixels;
            base.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            base.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        base.draw(canvas);
        for (View window : windows.subList(index + 1, windows.size())) {
            if (!window.isShown() || window.getWidth() == 0) {
                continue;
            }
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
