/*
 * Concrete LocationRequestsDatabase that tells Room how to create, open, validate and clear the
 * single fence_location_request_table, and that hands out one shared FenceLocationRequestDao.
 * createOpenHelper wires a RoomOpenHelper delegate into the SQLite open helper taken from the
 * configuration. The delegate creates the tables on first open, checks the live schema against the
 * entity's expected shape, and forwards create, open and destructive-migration events to any
 * registered callbacks.
 */
package cl.dorvalix.android.izit.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationRequestsDatabase_Impl extends LocationRequestsDatabase {
  private volatile FenceLocationRequestDao _fenceLocationRequestDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1 goes to the delegate. The first string closing this call is also written
    // into room_master_table by createAllTables, so the two copies must stay identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // fence_id is both NOT NULL and the primary key, matching the entity's @NonNull
        // @PrimaryKey field; last_request_time is a NOT NULL INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fence_location_request_table` (`fence_id` TEXT NOT NULL, `last_request_time` INTEGER NOT NULL, PRIMARY KEY(`fence_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '44cc9f58ab38477d54df5ff65459eab6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; registered callbacks are then told that a destructive
        // migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `fence_location_request_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker started before the callbacks run, so
        // callbacks already see an initialised database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Expected columns: fence_id as non-null TEXT at primary key position 1, and
        // last_request_time as non-null INTEGER outside the key (0); there are no foreign keys or
        // indices.
        final HashMap<String, TableInfo.Column> _columnsfenceLocationRequestTable = new HashMap<String, TableInfo.Column>(2);
        _columnsfenceLocationRequestTable.put("fence_id", new TableInfo.Column("fence_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsfenceLocationRequestTable.put("last_request_time", new TableInfo.Column("last_request_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysfenceLocationRequestTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesfenceLocationRequestTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infofenceLocationRequestTable = new TableInfo("fence_location_request_table", _columnsfenceLocationRequestTable, _foreignKeysfenceLocationRequestTable, _indicesfenceLocationRequestTable);
        final TableInfo _existingfenceLocationRequestTable = TableInfo.read(_db, "fence_location_request_table");
        // Any difference from the table read off disk gives an invalid result carrying both the
        // expected and the found description.
        if (! _infofenceLocationRequestTable.equals(_existingfenceLocationRequestTable)) {
          return new RoomOpenHelper.ValidationResult(false, "fence_location_request_table(cl.dorvalix.android.izit.room.FenceLocationRequestEntity).\n"
                  + " Expected:\n" + _infofenceLocationRequestTable + "\n"
                  + " Found:\n" + _existingfenceLocationRequestTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "44cc9f58ab38477d54df5ff65459eab6", "de69ec890c220517b61476bd5b2ac655");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only fence_location_request_table is observed for changes; there are no shadow or view
    // tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "fence_location_request_table");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, then deletes every row inside a transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `fence_location_request_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction a full WAL checkpoint runs, and VACUUM runs only when no outer
      // transaction is open, since SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FenceLocationRequestDao fenceRequestDao() {
    // Double-checked lazy creation: the volatile field gives a lock-free fast path, and the second
    // check inside synchronized keeps two threads from building two DAOs.
    if (_fenceLocationRequestDao != null) {
      return _fenceLocationRequestDao;
    } else {
      synchronized(this) {
        if(_fenceLocationRequestDao == null) {
          _fenceLocationRequestDao = new FenceLocationRequestDao_Impl(this);
        }
        return _fenceLocationRequestDao;
      }
    }
  }
}
