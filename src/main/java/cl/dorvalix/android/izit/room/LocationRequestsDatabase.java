package cl.dorvalix.android.izit.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 *   RoomDatabase is an abstract class
 *   Database contains a database holder and serves as the main access point for the underlying
 *   connection to your app's persisted, relational data.
 *   RoomDatabase creates room implementation classes
 **/
@Database(entities = {FenceLocationRequestEntity.class}, version = 1, exportSchema = false)
public abstract class LocationRequestsDatabase extends RoomDatabase {
    public abstract FenceLocationRequestDao fenceRequestDao();

    // This is a fixed pool of four threads. It is there for database work off the main thread,
    // since Room rejects main-thread queries by default.
    private static final int NUMBER_OF_THREADS = 4;
    static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    // Singleton, to prevent having multiple instances of the database opened at the same time
    private static volatile LocationRequestsDatabase INSTANCE;

    // Double-checked locking: the volatile INSTANCE and the second null check inside the lock
    // ensure only one database is ever built. The application context keeps the instance from
    // holding a caller's Activity.
    public static LocationRequestsDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (LocationRequestsDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            LocationRequestsDatabase.class, "location_requests_database")
                            .build();
                }
            }
        }

        return INSTANCE;
    }
}
