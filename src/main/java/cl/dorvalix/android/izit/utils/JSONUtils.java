package cl.dorvalix.android.izit.utils;

import android.text.TextUtils;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.exception.ServerErrorException;

import com.google.gson.Gson;

public class JSONUtils {

    private static final String TAG = IzitConstants.Logs.Download_TAG + JSONUtils.class.getSimpleName();

    private JSONUtils() {
    }

    /**
     * Convert json into object
     * - throws ServerErrorException if message is empty or can't be parsed
     *
     * @param json message for convert
     * @param type class of the resulting object
     */
    public static <T> T convert(String json, Class<T> type) throws ServerErrorException {
        // -1 is the error code when the caller gives none.
        return convert(json, -1, type);
    }

    /**
     * Convert json into object
     * - throws ServerErrorException if message is empty or can't be parsed
     *
     * @param json message for convert
     * @param type class of the resulting object
     */
    public static <T> T convert(String json, int errorCode, Class<T> type) throws ServerErrorException {

        // Init error case
        final ServerErrorException errorException = new ServerErrorException(errorCode);

        // When message is empty throw the error with the given code
        if (TextUtils.isEmpty(json)) {
            // The same exception, carrying errorCode, is thrown for empty input and for parse
            // failures.
            Log.e(TAG, "ServerErrorException: no response: " + errorException);
            throw errorException;
        }

        // Gson returns null rather than throwing for the JSON literal null, so callers can receive
        // null.
        try {
            // Parse message
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            // The parse error becomes the cause, so its trace stays attached to the
            // ServerErrorException.
            Log.e(TAG, "JSONUtils - convert" + e);
            // init cause for get trace
            errorException.initCause(e);
            // When exception appear throw the error with the real cause
            throw errorException;
        }
    }

}
