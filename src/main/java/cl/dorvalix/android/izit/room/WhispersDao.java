/*
 * Room access interface for whispers_table. It offers a bulk insert plus reads, deletes and
 * updates filtered by the status column, where 0 and 1 split rows into non-accepted and accepted
 * sets. Single-row updates and deletes match on the sent_to_lead column.
 */
package cl.dorvalix.android.izit.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cl.dorvalix.android.izit.object.inbox.Whispers;

import java.util.List;

@Dao
public interface WhispersDao {

    // a whisper with an existing primary key replaces the stored one
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    public void insertWhisper(List<Whispers> whispers);

    @Query("DELETE FROM whispers_table")
    public void deleteAllWhispers();

    @Query("SELECT * FROM whispers_table")
    public List<Whispers> getWhispers();

    @Query("DELETE FROM whispers_table WHERE sent_to_lead = :whisperId")
    public void deleteWhisperById(String whisperId);

    @Query("DELETE FROM whispers_table WHERE status = 0")
    public void deleteNonAcceptedWhispers();

    @Query("SELECT * FROM whispers_table WHERE status = 0")
    public List<Whispers> getNonAcceptedWhispers();

    @Query("DELETE FROM whispers_table WHERE status = 1")
    public void deleteAcceptedWhispers();

    @Query("SELECT * FROM whispers_table WHERE status = 1")
    public List<Whispers> getAcceptedWhispers();

    /**
     * Setting status to 1 moves the row from the getNonAcceptedWhispers results to the
     * getAcceptedWhispers results; rows with any other status appear in neither.
     */
    @Query("UPDATE whispers_table SET status = 1 WHERE sent_to_lead = :whisperId")
    public void markWhisperAsAccepted(String whisperId);

    @Query("UPDATE whispers_table SET read = 1 WHERE sent_to_lead = :whisperId")
    public void markWhisperAsRead(String whisperId);
}
