package cl.dorvalix.android.izit.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Esta clase indica la estructura de los registros de request de localizacion.
 * En dicha base de datos se registran los request de localizacion en conjunto con los geofence_ids
 * a fin de limitar la frecuencia de request de localizacion por cada ID.*/
@Entity (tableName = "fence_location_request_table")
public class FenceLocationRequestEntity {

    // fence_id is the key that limits requests per fence, so each ID has at most one row. The ""
    // default is replaced by the constructor.
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "fence_id")
    public String fence_id = "";

    // The time is stored as given. The cleanup query compares it with the caller's current time,
    // so both must share a unit.
    @ColumnInfo(name = "last_request_time")
    public long last_request_time;

    public FenceLocationRequestEntity(@NonNull String fence_id, long last_request_time) {
        this.fence_id = fence_id;
        this.last_request_time = last_request_time;
    }
}
