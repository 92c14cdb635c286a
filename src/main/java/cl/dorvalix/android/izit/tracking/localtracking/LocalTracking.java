package cl.dorvalix.android.izit.tracking.localtracking;

import android.content.Context;

import cl.dorvalix.android.izit.tracking.Tracking;
import cl.dorvalix.android.izit.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each line, prefixed with the local date and time, to
 * getFilesDir()/tracking/&lt;fileName&gt;.txt. The file is opened for each line, so several
 * instances may write the same trail.
 */
public class LocalTracking extends Tracking {

    private static final String TAG = LocalTracking.class.getSimpleName();
    private static final String FOLDER = "tracking";
    private static final Object LOCK = new Object();

    private File file;

    public LocalTracking(Context context, String fileName) {
        // A "/" in the name would point into another folder.
        String name = (fileName == null ? "tracking" : fileName.replace('/', '_')) + ".txt";
        this.file = new File(new File(context.getFilesDir(), FOLDER), name);
    }

    /**
     * Local time of day, e.g. "14:05:09".
     */
    public static String getCurrentTimeIn24Hours() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Today's local date, e.g. "2024-05-01", giving one trail per day.
     */
    public static String getTrackingFileName() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    @Override
    public void trackLog(String message) {
        write(message);
    }

    @Override
    public void trackLog(String tag, String message) {
        write(tag + ": " + message);
    }

    @Override
    public void destroy() {
        file = null;
    }

    private void write(String line) {
        File target = file;
        if (target == null) {
            return;
        }
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        synchronized (LOCK) {
            try {
                File folder = target.getParentFile();
                if (folder != null && !folder.exists()) {
                    folder.mkdirs();
                }
                Writer writer = new OutputStreamWriter(new FileOutputStream(target, true), StandardCharsets.UTF_8);
                try {
                    writer.write(stamp + " " + line + "\n");
                } finally {
                    writer.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "trackLog: " + target.getName(), e);
            }
        }
    }
}
