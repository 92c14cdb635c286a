/*
 * Implements FenceLocationRequestDao on a RoomDatabase, turning each method into SQL on
 * fence_location_request_table. The write statements are built once in the constructor and reused:
 * each write method acquires its statement, binds arguments by 1-based position, runs it inside a
 * transaction and releases it afterwards. Reads instead take a pooled query, walk a cursor and map
 * rows into FenceLocationRequestEntity objects. Every method first asserts that it is not inside a
 * suspending transaction.
 */
package cl.dorvalix.android.izit.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FenceLocationRequestDao_Impl implements FenceLocationRequestDao {
  private final RoomDatabase __db;

  // Binds an entity into INSERT OR REPLACE, so inserting a fence_id already present replaces its
  // row instead of failing.
  private final EntityInsertionAdapter<FenceLocationRequestEntity> __insertionAdapterOfFenceLocationRequestEntity;

  // Shared statements are compiled once and handed out by acquire; each caller releases them in a
  // finally block so later calls can reuse them.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFenceLocationRequest;

  private final SharedSQLiteStatement __preparedStmtOfDeleteEntriesLoggedBefore10Minutes;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FenceLocationRequestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFenceLocationRequestEntity = new EntityInsertionAdapter<FenceLocationRequestEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `fence_location_request_table` (`fence_id`,`last_request_time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FenceLocationRequestEntity value) {
        // A null fence_id is bound as NULL; the column is NOT NULL with no default, so SQLite
        // aborts such an insert instead of storing the row.
        if (value.fence_id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fence_id);
        }
        stmt.bindLong(2, value.last_request_time);
      }
    };
    this.__preparedStmtOfUpdateFenceLocationRequest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE fence_location_request_table SET last_request_time = ? WHERE fence_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEntriesLoggedBefore10Minutes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fence_location_request_table WHERE (last_request_time + ?) < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fence_location_request_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final FenceLocationRequestEntity fenceLocationRequestEntity) {
    __db.assertNotSuspendingTransaction();
    // The transaction makes the insert atomic; if the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFenceLocationRequestEntity.insert(fenceLocationRequestEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFenceLocationRequest(int lastRequestTime, String fenceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFenceLocationRequest.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lastRequestTime);
    _argIndex = 2;
    // A null fenceId binds NULL, and since "fence_id = NULL" is never true in SQL, no row is
    // updated.
    if (fenceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fenceId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the statement goes back to its shared slot
      // even when execution throws.
      __preparedStmtOfUpdateFenceLocationRequest.release(_stmt);
    }
  }

  @Override
  public void deleteEntriesLoggedBefore10Minutes(long elapsedTime, long currentTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntriesLoggedBefore10Minutes.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, elapsedTime);
    _argIndex = 2;
    // Argument order follows the SQL: elapsedTime fills the placeholder inside the sum,
    // currentTime the one in the comparison.
    _stmt.bindLong(_argIndex, currentTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteEntriesLoggedBefore10Minutes.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public FenceLocationRequestEntity getFenceLocationRequest(String fenceId) {
    final String _sql = "SELECT * FROM fence_location_request_table WHERE fence_id = ?";
    // The second argument is the number of placeholders; the query object comes from a pool and is
    // released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fenceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fenceId);
    }
    __db.assertNotSuspendingTransaction();
    // Column positions are then resolved by name, throwing if the cursor lacks either column.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "fence_id");
      final int _cursorIndexOfLastRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_request_time");
      final FenceLocationRequestEntity _result;
      // Only the first row is read; fence_id is the primary key, so there is at most one, and an
      // empty cursor yields null.
      if (_cursor.moveToFirst()) {
        final String _tmpFence_id;
        _tmpFence_id = _cursor.getString(_cursorIndexOfFenceId);
        final long _tmpLast_request_time;
        _tmpLast_request_time = _cursor.getLong(_cursorIndexOfLastRequestTime);
        _result = new FenceLocationRequestEntity(_tmpFence_id,_tmpLast_request_time);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FenceLocationRequestEntity> getAllEntries() {
    final String _sql = "SELECT * FROM fence_location_request_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "fence_id");
      final int _cursorIndexOfLastRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_request_time");
      // Presized to the row count; the list is empty, never null, when the table has no rows.
      final List<FenceLocationRequestEntity> _result = new ArrayList<FenceLocationRequestEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FenceLocationRequestEntity _item;
        final String _tmpFence_id;
        _tmpFence_id = _cursor.getString(_cursorIndexOfFenceId);
        final long _tmpLast_request_time;
        _tmpLast_request_time = _cursor.getLong(_cursorIndexOfLastRequestTime);
        _item = new FenceLocationRequestEntity(_tmpFence_id,_tmpLast_request_time);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTotalEntriesCount() {
    final String _sql = "SELECT COUNT(*) FROM fence_location_request_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns a single row, so the 0 fallback only covers an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
