/*
 * Wraps HTTPS requests to the service behind four verb helpers that all funnel into invoke, which
 * opens the connection, writes an optional UTF-8 form-encoded body, reads the reply and hands it
 * to JSONUtils. Only status 200 counts as success. Every other code ends in an IzitException
 * carrying an IzitError, parsed from the response body or, for 500 and above, built from a local
 * message. getURL builds a full address from string resources in the form the helpers take. Calls
 * share no state beyond the constant log tag.
 */
package cl.dorvalix.android.izit.connect;

import android.content.Context;
import android.text.TextUtils;

import cl.dorvalix.android.izit.IzitConstants;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.object.IzitError;
import cl.dorvalix.android.izit.tracking.Tracking;
import cl.dorvalix.android.izit.tracking.TrackingFactory;
import cl.dorvalix.android.izit.tracking.localtracking.LocalTracking;
import cl.dorvalix.android.izit.utils.JSONUtils;
import cl.dorvalix.android.izit.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * @module Connection
 * @class Connection
 * @description Class used to make connections to the Izit-Services. If for some reason something fails,
 * will be thrown an Izitexception. This class uses JSONUtils to create the json of send and to create
 * the Object of the response.
 */
@SuppressWarnings("ALL")
public final class Connection {
    private static final String TAG = IzitConstants.Logs.Download_TAG + Connection.class.getSimpleName();

    /**
     * Looks up a string resource named app_id by name at runtime. getIdentifier returns 0 when no
     * such resource exists, and that case yields an empty string instead of a failed resource
     * lookup.
     */
    private static String getAppId(Context context) {
        int resId = context.getResources().getIdentifier("app_id", "string", context.getPackageName());
        String txt;
        if (resId > 0) {
            txt = context.getResources().getString(resId);
        } else {
            txt = "";
        }
        return txt ;
    }

    /**
     * Same lookup as getAppId, for a resource named app_secret; a missing resource yields an empty
     * string.
     */
    private static String getAppSecret(Context context) {
        int resId = context.getResources().getIdentifier("app_secret", "string", context.getPackageName());
        String txt;
        if (resId > 0) {
            txt = context.getResources().getString(resId);
        } else {
            txt = "";
        }
        return txt ;
    }

    /**
     * Formats the url resource with urlParameters, then places that text into the izit_prefix_v3
     * format string; the same result is built once for the log and once for the return value.
     */
    public static String getURL(Context context, int url, Object... urlParameters) {
        Log.v(TAG, context.getString(R.string.izit_prefix_v3, context.getString(url, urlParameters)));
        return context.getString(R.string.izit_prefix_v3, context.getString(url, urlParameters));
    }

    /**
     * For GET the data travels in the query string: url "x" with data "a=1" requests "x?a=1". Null
     * or empty data sends the url unchanged, and no body is ever written.
     */
    public static <T> T get(Context context, String url, String data, Class<T> clazz) throws ConnectTimeoutException, SocketTimeoutException, IOException, IzitException {
        if (TextUtils.isEmpty(data)) {
            return invoke(context, url, "GET", null, clazz);
        } else {
            return invoke(context, url + "?" + data, "GET", null, clazz);
        }
    }

    /**
     * POST, DELETE and PUT send data as the request body instead of the query string.
     */
    public static <T> T post(Context context, String url, String data, Class<T> clazz) throws ConnectTimeoutException, SocketTimeoutException, IOException, IzitException {
        return invoke(context, url, "POST", data, clazz);
    }

    public static <T> T delete(Context context, String url, String data, Class<T> clazz) throws ConnectTimeoutException, SocketTimeoutException, IOException, IzitException {
        return invoke(context, url, "DELETE", data, clazz);
    }

    public static <T> T put(Context context, String url, String data, Class<T> clazz) throws ConnectTimeoutException, SocketTimeoutException, IOException, IzitException {
        return invoke(context, url, "PUT", data, clazz);
    }

    /**
     * Flattens a header map into one line per key and value, skipping the null key that
     * HttpURLConnection uses for the status line.
     */
    private static String getHeadersAsString(Map<String, List<String>> headers) {
        StringBuffer sb = new StringBuffer("Headers:  size: " + headers.size());
        sb.append("\n");
        sb.append("------------");
        sb.append("\n");
        for (String key : headers.keySet()) {
            if (key == null)
                continue;
            List<String> values = headers.get(key);
            for (String value : values) {
                sb.append(key + ":" + value + "\n");
            }
        }
        sb.append("------------");
        return sb.toString();
    }

    private static <T> T invoke(Context context, String url, String method, String data, Class<T> clazz) throws IOException, IzitException {
        // statusCode stays -1 and result stays null if one of the caught exceptions below stops
        // the request early; the checks after the try block then see that -1.
        int statusCode = -1;
        String result = null;
        InputStream is = null;
        HttpsURLConnection connection = null;
        try {

            // When moderate logging is on, requests whose URL contains the service_location text
            // are also appended to the local location-request log, with a 24-hour time stamp.
            if (Tracking.isModerateLogsEnabled() && url.contains(context.getString(R.string.service_location))) {
                TrackingFactory
                        .getLocalTracking(context, IzitConstants.LOG_TRACKING.LOCATION_REQUESTS)
                        .trackLog("(" + LocalTracking.getCurrentTimeIn24Hours() + ") - " +url);
            }

            // The query is left out of the log: it can carry the password and the access token.
            Log.v(TAG, "url = " + url.split("\\?")[0]);
            URL remoteUrl = new URL(url);
            connection = (HttpsURLConnection) remoteUrl.openConnection();
            // Request headers must be set before connect(). The body is declared form-encoded and
            // JSON is asked for in reply.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");

            connection.setRequestMethod(method);
            connection.setDoInput(true);
            if (!TextUtils.isEmpty(data)) {
                // setDoOutput has to happen before connect(), otherwise getOutputStream below
                // would be refused.
                connection.setDoOutput(true);
                // Content-Length counts UTF-8 bytes, not characters, so it matches what is written
                // later: "ñ" is one char but two bytes.
                connection.setRequestProperty("Content-Length", "" + Integer.toString(data.getBytes("UTF-8").length));

            }

            Log.v(TAG, "method: " + connection.getRequestMethod());

            connection.connect();
            // The body is written after connect() and before getResponseCode(), which completes
            // the request and reads the status line.
            if (!TextUtils.isEmpty(data)) {
                OutputStream os = connection.getOutputStream();
                os.write(data.getBytes("UTF-8"));
                os.close();
            }
            statusCode = connection.getResponseCode();
            Log.v(TAG, "statusCode: " + statusCode);
            /* 2xx codes are read from the regular stream, anything else from the error stream */
            if (statusCode >= 200 && statusCode <= 226){
                is = new BufferedInputStream(connection.getInputStream());
            }else{
                is = connection.getErrorStream();
            }
            // Success and error streams go through the same reader, so an error body is available
            // below for parsing as an IzitError.
            result = convertInputStreamToString(is);
            Log.v(TAG, "response: " + "\n" + result + "\n");


        } catch (NullPointerException e) {
            // getErrorStream returns null when the server sent no body. The reader then throws
            // NullPointerException, which lands here, leaving result null while statusCode keeps
            // the code already read.
            Log.e(TAG, "NullPointerException: ", e);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File: ", e);
        } finally {
            // Closes the stream and releases the connection on every path, including IOExceptions
            // that propagate to the caller.
            if (is != null) {
                is.close();
            }
            if(connection != null) {
                connection.disconnect();
            }
        }

        // Any code other than 200 is an error. A 201 or 204 read from the normal stream still ends
        // here, and its body is parsed as an IzitError.
        if (!isResponseValid(statusCode)) {
            // From 500 upward the body is ignored and the generic server_error message is used.
            // Below that the body is parsed as error JSON: a 404 builds its IzitError from what
            // the server returned.
            IzitError errorObj = isStatusCode500OrHigher(statusCode)?
                    new IzitError(false, statusCode, 0, context.getString(R.string.server_error)):
                    JSONUtils.convert(result, statusCode, IzitError.class);
            // The status is set again so the exception carries the HTTP code whatever the parsed
            // JSON held.
            errorObj.setStatusCode(statusCode);
            throw new IzitException(errorObj);
        }
        return JSONUtils.convert(result, statusCode, clazz);
    }


    /**
     * Joins the lines with their line breaks dropped, which suits a single JSON document. The
     * stream is closed here and again in invoke's finally block.
     */
    private static String convertInputStreamToString(InputStream is)
            throws IOException, NullPointerException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder result = new StringBuilder();
        String line = "";

        while ((line = bufferedReader.readLine()) != null)
            result.append(line);

        if (is != null) {
            is.close();
        }

        return result.toString();

    }

    private static boolean isResponseValid(int statusCode){
        return statusCode == 200;
    }

    private static boolean isStatusCode500OrHigher(int statusCode){
        return statusCode >= 500;
    }

}
