/*
 * Finds and creates log files in an "izit" folder of the public Downloads directory on external
 * storage. Both file methods first require the storage state to be mounted read-write. They then
 * ask getIzitStorageDir for the folder, which creates it if needed and returns an empty string
 * when that fails; in that case they build a path under the external storage root instead. getFile
 * only creates an empty file named from the current date and returns its path, while save names
 * the file from the current millisecond time and writes the given text into it. Failures inside
 * their try blocks are logged rather than thrown.
 */
package cl.dorvalix.android.izit.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    // Checks if a volume containing external storage is available
    // for read and write.
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        Log.e(TAG, "isExternalStorageWritable: false");
        return false;
    }

    // Checks if a volume containing external storage is available to at least read.
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount also counts as readable, so this can return true where
        // isExternalStorageWritable returns false.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        Log.e(TAG, "isExternalStorageReadable: false");
        return false;
    }

    public static String getIzitStorageDir() {
        // Get the "izit" folder inside the public downloads directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "izit");
        // An empty string signals that the folder could not be made; callers test for "" rather
        // than null.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.v(TAG, "Directory not created");
                return "";
            }
        }
        return file.getAbsolutePath();
    }

    public static String getFile() {
        if (isExternalStorageWritable() && isExternalStorageReadable()) {
            String dir = getIzitStorageDir();
            File file;
            // The name comes from DateUtils' date format, so two calls that format to the same
            // value get the same name. createNewFile then leaves the existing file alone, and its
            // path is still returned.
            String name = "Log_" + DateUtils.getDateFileFormat(new Date(System.currentTimeMillis())) + ".txt";
            if (dir.equals("")) {
                // This fallback's parent folder is not created here, so createNewFile throws
                // IOException if it is missing, and the method then returns an empty string.
                file = new File(Environment.getExternalStorageDirectory() + "/izit/" + name);
            } else {
                file = new File(dir, name);
            }
            try {
                file.createNewFile();
                Log.v(TAG, "done: " + file.getAbsolutePath());
                return file.getAbsolutePath();
            } catch (Exception e) {
                Log.v(TAG, "problem: ", e);
            }
        } else {
            Log.v(TAG, "do not have permissions");
        }
        return "";
    }

    public static void save(String text) {
        if (isExternalStorageWritable() && isExternalStorageReadable()) {
            String dir = getIzitStorageDir();
            File file;
            String name = "Log_" + System.currentTimeMillis() + ".txt";
            if (dir.equals("")) {
                file = new File(Environment.getExternalStorageDirectory() + "/izit/" + name);
            } else {
                file = new File(dir, name);
            }
            try {
                file.createNewFile();
                // try-with-resources closes the stream even when write or flush throws; the outer
                // catch then logs the failure.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    byte[] byteText = text.getBytes();
                    fos.write(byteText);
                    fos.flush();
                }
                Log.v(TAG, "done");
            } catch (Exception e) {
                Log.v(TAG, "save ", e);
            }
        } else {
            Log.v(TAG, "wrong");
        }
    }
}
