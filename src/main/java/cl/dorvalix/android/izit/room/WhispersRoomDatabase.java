/*
 * Process-wide Room database "whispers_database" holding the Whispers entity, with RoomConverters
 * applied to its fields and a WhispersDao supplied by Room.
 */
package cl.dorvalix.android.izit.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import cl.dorvalix.android.izit.object.inbox.Whispers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {Whispers.class}, version = 1, exportSchema = false)
@TypeConverters(RoomConverters.class)
public abstract class WhispersRoomDatabase extends RoomDatabase {
    public abstract WhispersDao whisperDao();

    private static final int NUMBER_OF_THREADS = 4;
    // A fixed pool of four threads shared across the class, created when the class loads.
    static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    // Singleton, to prevent having multiple instances of the database opened at the same time
    private static volatile WhispersRoomDatabase INSTANCE;

    // Double-checked locking on the volatile INSTANCE builds the database at most once. Using the
    // application context keeps the singleton from holding on to the caller's Activity or Service
    // context.
    public static WhispersRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (WhispersRoomDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            WhispersRoomDatabase.class, "whispers_database")
                            .build();
                }
            }
        }

        return INSTANCE;
    }
}
