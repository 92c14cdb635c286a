package cl.dorvalix.android.izit.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into Base64 text (Java serialization, NO_WRAP) and back, so it can be
 * kept in SharedPreferences.
 */
public class SerializeObject {

    private static final String TAG = SerializeObject.class.getSimpleName();

    private SerializeObject() {
    }

    /**
     * Returns the object as Base64 text, or "" when it is null or cannot be serialized.
     */
    public static String objectToString(Serializable object) {
        if (object == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "objectToString", e);
            return "";
        }
    }

    /**
     * Reads back text made by objectToString; null for null, "" or text that cannot be decoded.
     */
    public static Object stringToObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "stringToObject", e);
            return null;
        }
    }
}
