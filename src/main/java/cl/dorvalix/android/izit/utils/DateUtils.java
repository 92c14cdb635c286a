package cl.dorvalix.android.izit.utils;

import android.content.Context;
import android.text.TextUtils;

import cl.dorvalix.android.izit.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates sent by the server are UTC text ("yyyy-MM-dd HH:mm:ss"); the labels built here are in
 * the device's time zone. A null or unreadable input never throws: it gives null (parsing) or ""
 * (labels).
 */
public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * Parses a UTC date in the given pattern; null when the date or pattern is empty or the text
     * does not match.
     */
    public static Date getDateFromUtc(String date, String pattern) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(pattern)) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(date.trim());
        } catch (ParseException | IllegalArgumentException e) {
            Log.v(TAG, "getDateFromUtc: cannot parse " + date);
            return null;
        }
    }

    /**
     * Day header of the whisper list: one text per local day, e.g. "01 May 2024".
     */
    public static String getDateSectionsFormat(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    /**
     * Received-time label: the local time of day in the device's 12/24-hour format (the day is
     * shown by the section header).
     */
    public static String getDateReceivedFormat(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Expiry label for timestamp.value, the expiry instant as UTC "yyyy-MM-dd HH:mm:ss" (the
     * server date format). Exactly R.string.whisper_time_expired once that instant has passed,
     * which is how the detail screen detects expiry; otherwise the local date and time it expires.
     * "" when the value is empty or unreadable.
     */
    public static String getDateExpiredFormat(Context context, String value) {
        Date expiry = getDateFromUtc(value, SERVER_PATTERN);
        if (expiry == null) {
            return "";
        }
        if (!expiry.after(new Date())) {
            return context.getString(R.string.whisper_time_expired);
        }
        return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(expiry);
    }

    /**
     * Date part of a file name: no spaces, slashes or colons.
     */
    public static String getDateFileFormat(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(date);
    }
}
