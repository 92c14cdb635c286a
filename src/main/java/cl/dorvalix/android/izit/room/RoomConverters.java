/*
 * Room type converters between Date and epoch-millisecond Long, and between a String array and one
 * "@"-joined string.
 */
package cl.dorvalix.android.izit.room;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import java.util.Date;

public class RoomConverters {
    @TypeConverter
    public Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public String imgArrayToString(final String[] imgArray) {
        // {"a","b"} becomes "a@b" and a null array becomes ""; an element that contains "@" comes
        // back split into two elements.
        return imgArray == null ? "" : TextUtils.join("@", imgArray);
    }

    @TypeConverter
    public String[] stringToImgArray(final String strings) {
        return strings == null ? new String[] { "" } : TextUtils.split(strings, "@");
    }
}
