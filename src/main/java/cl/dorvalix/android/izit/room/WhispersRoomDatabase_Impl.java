/*
 * Implements the Room database for the single whispers_table at schema version 1. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops, opens and validates that table, and hands
 * the callback to the configured SQLite helper factory, so those steps run only when the helper
 * opens the file. createInvalidationTracker registers whispers_table so observers learn of writes
 * to it. clearAllTables empties the table inside a transaction and then compacts the file.
 * whisperDao lazily builds one DAO that is shared and bound to this database.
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
public final class WhispersRoomDatabase_Impl extends WhispersRoomDatabase {
  // Lazily created DAO; volatile so a thread that sees a non-null value in whisperDao's unlocked
  // check also sees the fully built object.
  private volatile WhispersDao _whispersDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version; the first hash string passed after the delegate equals the one
    // written into room_master_table, and RoomOpenHelper compares them to decide whether the
    // stored schema matches this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the TableInfo built in
        // onValidateSchema column for column, or validation of a freshly created file would fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `whispers_table` (`id` TEXT NOT NULL, `promotion_uid` TEXT, `img` TEXT, `title` TEXT, `bubble` TEXT, `content` TEXT, `conditions` TEXT, `date` TEXT, `code` TEXT, `dateWithFormat` TEXT, `intructionsButtonAfter` INTEGER NOT NULL, `mDate` INTEGER, `brand_id` TEXT, `brand_name` TEXT, `brand_img` TEXT, `location_name` TEXT, `location_id` TEXT, `instructions_title` TEXT, `instructions_subtitle` TEXT, `instructions_img` TEXT, `instructions_button_before_pressing` TEXT, `instructions_button_after_pressing` TEXT, `instructions_button_expired` TEXT, `instructions_button_colors_before_pressing` TEXT, `instructions_button_colors_after_pressing` TEXT, `instructions_button_colors_expired` TEXT, `viewed_status` INTEGER, `viewed_date` TEXT, `accepted_status` INTEGER, `accepted_date` TEXT, `burned_status` INTEGER, `burned_date` TEXT, `rewhisper_status` INTEGER, `rewhisper_date` TEXT, `received_rw_name` TEXT, `received_rw_rwUserInfo_name` TEXT, `sharing_rewhisper` INTEGER, `sharing_link` INTEGER, `timestamp_start_on` TEXT, `timestamp_value` TEXT, `timestamp_started` INTEGER, `timestamp_expires_on` INTEGER, `timestamp_expires_on_calculated` INTEGER, PRIMARY KEY(`id`))");
        // room_master_table holds the identity hash so later opens can check the stored schema;
        // INSERT OR REPLACE keeps it to a single row under a fixed id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '72e4dc4dfd7b47701fd189ae7d0f311c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `whispers_table`");
        // mCallbacks may be null when no callbacks were registered, so each loop over it is
        // guarded.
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
        // Stores the open database on the base class and starts the invalidation tracker before
        // any registered callback's onOpen runs, so callbacks that query through this database
        // find it ready.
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
        // Removes any FTS content-sync triggers ahead of a migration; createInvalidationTracker
        // registers no FTS shadow tables for this schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of whispers_table to compare with what SQLite reports;
        // capacity 43 matches the 43 columns put below. Each Column takes name, declared type, NOT
        // NULL flag, primary-key position (0 for none) and default value.
        final HashMap<String, TableInfo.Column> _columnsWhispersTable = new HashMap<String, TableInfo.Column>(43);
        // id is the only primary-key column, at position 1, and one of just two NOT NULL columns,
        // mirroring PRIMARY KEY(`id`) in the CREATE TABLE statement.
        _columnsWhispersTable.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("promotion_uid", new TableInfo.Column("promotion_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("img", new TableInfo.Column("img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("bubble", new TableInfo.Column("bubble", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("conditions", new TableInfo.Column("conditions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("dateWithFormat", new TableInfo.Column("dateWithFormat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Unlike the nullable INTEGER columns around it, such as mDate, this one is NOT NULL; the
        // flag must agree with the CREATE TABLE statement.
        _columnsWhispersTable.put("intructionsButtonAfter", new TableInfo.Column("intructionsButtonAfter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("mDate", new TableInfo.Column("mDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("brand_id", new TableInfo.Column("brand_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("brand_name", new TableInfo.Column("brand_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("brand_img", new TableInfo.Column("brand_img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("location_name", new TableInfo.Column("location_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("location_id", new TableInfo.Column("location_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("instructions_title", new TableInfo.Column("instructions_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("instructions_subtitle", new TableInfo.Column("instructions_subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("instructions_img", new TableInfo.Column("instructions_img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("instructions_button_before_pressing", new TableInfo.Column("instructions_button_before_pressing", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("instructions_button_after_pressing", new TableInfo.Column("instructions_button_after_pressing", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("instructions_button_expired", new TableInfo.Column("instructions_button_expired", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("instructions_button_colors_before_pressing", new TableInfo.Column("instructions_button_colors_before_pressing", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("instructions_button_colors_after_pressing", new TableInfo.Column("instructions_button_colors_after_pressing", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("instructions_button_colors_expired", new TableInfo.Column("instructions_button_colors_expired", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("viewed_status", new TableInfo.Column("viewed_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("viewed_date", new TableInfo.Column("viewed_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("accepted_status", new TableInfo.Column("accepted_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("accepted_date", new TableInfo.Column("accepted_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("burned_status", new TableInfo.Column("burned_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("burned_date", new TableInfo.Column("burned_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("rewhisper_status", new TableInfo.Column("rewhisper_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("rewhisper_date", new TableInfo.Column("rewhisper_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("received_rw_name", new TableInfo.Column("received_rw_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("received_rw_rwUserInfo_name", new TableInfo.Column("received_rw_rwUserInfo_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("sharing_rewhisper", new TableInfo.Column("sharing_rewhisper", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("sharing_link", new TableInfo.Column("sharing_link", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("timestamp_start_on", new TableInfo.Column("timestamp_start_on", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("timestamp_value", new TableInfo.Column("timestamp_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("timestamp_started", new TableInfo.Column("timestamp_started", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("timestamp_expires_on", new TableInfo.Column("timestamp_expires_on", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWhispersTable.put("timestamp_expires_on_calculated", new TableInfo.Column("timestamp_expires_on_calculated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWhispersTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWhispersTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWhispersTable = new TableInfo("whispers_table", _columnsWhispersTable, _foreignKeysWhispersTable, _indicesWhispersTable);
        // Reads the live definition from SQLite; a missing table reads back with no columns, so
        // the comparison below fails.
        final TableInfo _existingWhispersTable = TableInfo.read(_db, "whispers_table");
        if (! _infoWhispersTable.equals(_existingWhispersTable)) {
          // The message names the table, the entity class and both shapes so a failed check shows
          // which columns differ; RoomOpenHelper turns an invalid result into an exception.
          return new RoomOpenHelper.ValidationResult(false, "whispers_table(cl.dorvalix.android.izit.object.inbox.Whispers).\n"
                  + " Expected:\n" + _infoWhispersTable + "\n"
                  + " Found:\n" + _existingWhispersTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "72e4dc4dfd7b47701fd189ae7d0f311c", "045bd04eec2174616472421c002626f4");
    // The helper opens the file under the name given to the Room builder, and the RoomOpenHelper
    // callback drives creation, migration and validation when it does.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables or views to map onto
    // whispers_table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "whispers_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, since the delete,
    // checkpoint and VACUUM all block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Room's transaction makes the delete all-or-nothing and lets the invalidation tracker
      // notify observers when it ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `whispers_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even if the delete failed; a full checkpoint copies the write-ahead log
      // into the main file so that VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so compaction is skipped when clearAllTables
      // was called from within an outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public WhispersDao whisperDao() {
    // Double-checked locking: the fast path returns without locking once the DAO exists, and the
    // second null check under the lock stops two racing threads from each building one.
    if (_whispersDao != null) {
      return _whispersDao;
    } else {
      synchronized(this) {
        if(_whispersDao == null) {
          _whispersDao = new WhispersDao_Impl(this);
        }
        return _whispersDao;
      }
    }
  }
}
