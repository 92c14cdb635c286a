/*
 * Room access interface for the table keyed by fence_id that stores the last location request time
 * per fence, so request frequency can be limited per fence.
 */
package cl.dorvalix.android.izit.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FenceLocationRequestDao {

    // an entry with an existing fence_id replaces the stored one
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    public void insert(FenceLocationRequestEntity fenceLocationRequestEntity);

    @Query("UPDATE fence_location_request_table SET last_request_time = :lastRequestTime WHERE fence_id = :fenceId")
    public void updateFenceLocationRequest(int lastRequestTime, String fenceId);

    /**
     * Removes rows whose time plus elapsedTime is strictly below currentTime: with
     * last_request_time 1000 and elapsedTime 600, a currentTime of 1700 deletes the row while 1600
     * keeps it.
     */
    @Query("DELETE FROM fence_location_request_table WHERE (last_request_time + :elapsedTime) < :currentTime")
    public void deleteEntriesLoggedBefore10Minutes(long elapsedTime, long currentTime);

    @Query("DELETE FROM fence_location_request_table")
    public void deleteAll();

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM fence_location_request_table WHERE fence_id = :fenceId")
    public FenceLocationRequestEntity getFenceLocationRequest(String fenceId);

    @Query("SELECT * FROM fence_location_request_table")
    public List<FenceLocationRequestEntity> getAllEntries();

    @Query("SELECT COUNT(*) FROM fence_location_request_table")
    public int getTotalEntriesCount();
}
