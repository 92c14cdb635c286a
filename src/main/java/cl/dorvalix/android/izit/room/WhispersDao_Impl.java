/*
 * Stores Whispers objects in the SQLite table whispers_table and reads them back by flattening
 * each object and its nested parts (brand, location, instructions with button and button colours,
 * the viewed, accepted, burned and rewhisper status records, received_rw, sharing and timestamp)
 * into one row of 43 columns, then rebuilding them from a cursor. Writes go through one insertion
 * adapter for whole lists and six shared prepared statements for status flags and deletes; each
 * runs in its own transaction and returns its statement afterwards. The three read methods differ
 * only in their WHERE clause on accepted_status and share the same column-to-field mapping. A
 * renamed or retyped column must therefore change in the INSERT text, the bind method and all
 * three readers at once. The img and mDate values pass through the RoomConverters instance in both
 * directions.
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

import cl.dorvalix.android.izit.object.inbox.Brand;
import cl.dorvalix.android.izit.object.inbox.Button;
import cl.dorvalix.android.izit.object.inbox.ButtonColors;
import cl.dorvalix.android.izit.object.inbox.Instructions;
import cl.dorvalix.android.izit.object.inbox.Location;
import cl.dorvalix.android.izit.object.inbox.ReceivedRw;
import cl.dorvalix.android.izit.object.inbox.Sharing;
import cl.dorvalix.android.izit.object.inbox.Status;
import cl.dorvalix.android.izit.object.inbox.Timestamp;
import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.object.inbox.rwUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements WhispersDao against one RoomDatabase. Every SQL object is built once in the
 * constructor and reused for the life of this instance, so the class holds no per-call state
 * beyond what each method acquires and releases itself.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WhispersDao_Impl implements WhispersDao {

    // The database every statement, cursor and transaction belongs to; all public methods begin,
    // commit and end their transactions on it, and the shared statements below are tied to it.
    private final RoomDatabase __db;
    // Turns a Whispers into one bound INSERT OR IGNORE execution; insertWhisper hands it the whole
    // list, and it runs the bind method below once per element.
    private final EntityInsertionAdapter<Whispers> __insertionAdapterOfWhispers;
    // One converter instance serves both directions: imgArrayToString and dateToTimestamp when
    // binding, and stringToImgArray and fromTimestamp when reading, so a stored value is only
    // readable if these pairs undo each other.
    private final RoomConverters __roomConverters = new RoomConverters();
    // Each of these six statements compiles its SQL once and is borrowed with acquire and handed
    // back with release in every call, so the same compiled statement can serve repeated calls
    // instead of being recompiled.
    private final SharedSQLiteStatement __preparedStmtOfMarkWhisperAsRead;
    private final SharedSQLiteStatement __preparedStmtOfMarkWhisperAsAccepted;
    private final SharedSQLiteStatement __preparedStmtOfDeleteWhisperById;
    // Has no placeholders, so deleteAllWhispers binds nothing before executing it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllWhispers;
    // Matches only rows whose accepted_status is exactly 0; under SQL comparison rules a row whose
    // accepted_status is NULL does not equal 0 and is kept.
    private final SharedSQLiteStatement __preparedStmtOfDeleteNonAcceptedWhispers;
    // Matches only rows whose accepted_status is exactly 1; rows with 0 or NULL in that column
    // stay.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAcceptedWhispers;

    // Only builds the adapter and the statement holders; nothing here opens a transaction or
    // touches table rows.
    public WhispersDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWhispers = new EntityInsertionAdapter<Whispers>(__db) {
            @Override
            public String createQuery() {
                // Lists 43 columns and 43 placeholders, and the bind method fills placeholder n
                // with column n of this list, so adding, removing or reordering a column here
                // means renumbering every bind index after it. OR IGNORE makes SQLite skip a row
                // that would break a uniqueness, primary-key or NOT NULL constraint instead of
                // failing, leaving any row already stored unchanged.
                return "INSERT OR IGNORE INTO `whispers_table` (`id`,`promotion_uid`,`img`,`title`,`bubble`,`content`,`conditions`,`date`,`code`,`dateWithFormat`,`intructionsButtonAfter`,`mDate`,`brand_id`,`brand_name`,`brand_img`,`location_name`,`location_id`,`instructions_title`,`instructions_subtitle`,`instructions_img`,`instructions_button_before_pressing`,`instructions_button_after_pressing`,`instructions_button_expired`,`instructions_button_colors_before_pressing`,`instructions_button_colors_after_pressing`,`instructions_button_colors_expired`,`viewed_status`,`viewed_date`,`accepted_status`,`accepted_date`,`burned_status`,`burned_date`,`rewhisper_status`,`rewhisper_date`,`received_rw_name`,`received_rw_rwUserInfo_name`,`sharing_rewhisper`,`sharing_link`,`timestamp_start_on`,`timestamp_value`,`timestamp_started`,`timestamp_expires_on`,`timestamp_expires_on_calculated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Whispers value) {
                // Every nullable String follows this same pattern: a null field is bound with
                // bindNull rather than passed to bindString.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.promotion_uid == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.promotion_uid);
                }
                // img is not stored as-is; the converter turns it into a single String column, and
                // a null result from the converter becomes a SQL NULL in column 3.
                final String _tmp = __roomConverters.imgArrayToString(value.img);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                if (value.title == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.title);
                }
                if (value.bubble == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.bubble);
                }
                if (value.content == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.content);
                }
                if (value.conditions == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.conditions);
                }
                if (value.date == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.date);
                }
                if (value.code == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.code);
                }
                if (value.dateWithFormat == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.dateWithFormat);
                }
                // intructionsButtonAfter is bound without a null check, so it always has a value
                // in the row; on reading it comes back through getInt.
                stmt.bindLong(11, value.intructionsButtonAfter);
                // mDate goes through dateToTimestamp into a nullable Long, which is checked before
                // bindLong so that a null result is stored as NULL in column 12 instead of being
                // unboxed.
                final Long _tmp_1 = __roomConverters.dateToTimestamp(value.mDate);
                if (_tmp_1 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp_1);
                }
                // Brand occupies columns 13 to 15 in the order id, name, img. When brand is
                // present but all three of its fields are null, all three columns become NULL,
                // which the readers cannot tell apart from a missing brand.
                final Brand _tmpBrand = value.brand;
                if (_tmpBrand != null) {
                    if (_tmpBrand.id == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, _tmpBrand.id);
                    }
                    if (_tmpBrand.name == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, _tmpBrand.name);
                    }
                    if (_tmpBrand.img == null) {
                        stmt.bindNull(15);
                    } else {
                        stmt.bindString(15, _tmpBrand.img);
                    }
                } else {
                    // A null brand writes NULL into all three brand columns; the readers then
                    // rebuild brand as null.
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                }
                // Location uses columns 16 and 17 in the order name, then id, which is the reverse
                // of the field order used for brand, so the two must not be copied into each
                // other.
                final Location _tmpLocation = value.location;
                if (_tmpLocation != null) {
                    if (_tmpLocation.name == null) {
                        stmt.bindNull(16);
                    } else {
                        stmt.bindString(16, _tmpLocation.name);
                    }
                    if (_tmpLocation.id == null) {
                        stmt.bindNull(17);
                    } else {
                        stmt.bindString(17, _tmpLocation.id);
                    }
                } else {
                    stmt.bindNull(16);
                    stmt.bindNull(17);
                }
                // Instructions spans nine columns, 18 to 26: its own title, subtitle and img, then
                // three for button and three for button_colors. Button and button_colors are
                // checked separately, so either can be null inside a present instructions.
                final Instructions _tmpInstructions = value.instructions;
                if (_tmpInstructions != null) {
                    if (_tmpInstructions.title == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, _tmpInstructions.title);
                    }
                    if (_tmpInstructions.subtitle == null) {
                        stmt.bindNull(19);
                    } else {
                        stmt.bindString(19, _tmpInstructions.subtitle);
                    }
                    if (_tmpInstructions.img == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, _tmpInstructions.img);
                    }
                    // A null button inside a present instructions still fills columns 21 to 23
                    // with NULL, keeping every placeholder bound.
                    final Button _tmpInstructionsButton = _tmpInstructions.button;
                    if (_tmpInstructionsButton != null) {
                        if (_tmpInstructionsButton.before_pressing == null) {
                            stmt.bindNull(21);
                        } else {
                            stmt.bindString(21, _tmpInstructionsButton.before_pressing);
                        }
                        if (_tmpInstructionsButton.after_pressing == null) {
                            stmt.bindNull(22);
                        } else {
                            stmt.bindString(22, _tmpInstructionsButton.after_pressing);
                        }
                        if (_tmpInstructionsButton.expired == null) {
                            stmt.bindNull(23);
                        } else {
                            stmt.bindString(23, _tmpInstructionsButton.expired);
                        }
                    } else {
                        stmt.bindNull(21);
                        stmt.bindNull(22);
                        stmt.bindNull(23);
                    }
                    // The colour fields repeat the button field names but go to columns 24 to 26;
                    // swapping the two groups would store colours as button texts.
                    final ButtonColors _tmpInstructionsButton_colors = _tmpInstructions.button_colors;
                    if (_tmpInstructionsButton_colors != null) {
                        if (_tmpInstructionsButton_colors.before_pressing == null) {
                            stmt.bindNull(24);
                        } else {
                            stmt.bindString(24, _tmpInstructionsButton_colors.before_pressing);
                        }
                        if (_tmpInstructionsButton_colors.after_pressing == null) {
                            stmt.bindNull(25);
                        } else {
                            stmt.bindString(25, _tmpInstructionsButton_colors.after_pressing);
                        }
                        if (_tmpInstructionsButton_colors.expired == null) {
                            stmt.bindNull(26);
                        } else {
                            stmt.bindString(26, _tmpInstructionsButton_colors.expired);
                        }
                    } else {
                        stmt.bindNull(24);
                        stmt.bindNull(25);
                        stmt.bindNull(26);
                    }
                } else {
                    // With no instructions at all, the nested button and button_colors columns are
                    // also set to NULL, nine in total.
                    stmt.bindNull(18);
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                    stmt.bindNull(22);
                    stmt.bindNull(23);
                    stmt.bindNull(24);
                    stmt.bindNull(25);
                    stmt.bindNull(26);
                }
                // A Status is stored as a boolean flag plus a date string. The flag is written as
                // 1 for true and 0 for false, so when viewed is present column 27 is never NULL,
                // even if its date is.
                final Status _tmpViewed = value.viewed;
                if (_tmpViewed != null) {
                    final int _tmp_2 = _tmpViewed.status ? 1 : 0;
                    stmt.bindLong(27, _tmp_2);
                    if (_tmpViewed.date == null) {
                        stmt.bindNull(28);
                    } else {
                        stmt.bindString(28, _tmpViewed.date);
                    }
                } else {
                    // A missing viewed record leaves both its flag and its date NULL; this is the
                    // only way viewed_status becomes NULL on insert.
                    stmt.bindNull(27);
                    stmt.bindNull(28);
                }
                // accepted_status, column 29, is the column that the filtered readers and the two
                // accepted-based deletes select on. A Whispers with accepted set to null gets NULL
                // here and is therefore matched by neither accepted_status = 0 nor accepted_status
                // = 1.
                final Status _tmpAccepted = value.accepted;
                if (_tmpAccepted != null) {
                    final int _tmp_3 = _tmpAccepted.status ? 1 : 0;
                    stmt.bindLong(29, _tmp_3);
                    if (_tmpAccepted.date == null) {
                        stmt.bindNull(30);
                    } else {
                        stmt.bindString(30, _tmpAccepted.date);
                    }
                } else {
                    stmt.bindNull(29);
                    stmt.bindNull(30);
                }
                // Same flag-and-date layout as viewed and accepted, in columns 31 and 32.
                final Status _tmpBurned = value.burned;
                if (_tmpBurned != null) {
                    final int _tmp_4 = _tmpBurned.status ? 1 : 0;
                    stmt.bindLong(31, _tmp_4);
                    if (_tmpBurned.date == null) {
                        stmt.bindNull(32);
                    } else {
                        stmt.bindString(32, _tmpBurned.date);
                    }
                } else {
                    stmt.bindNull(31);
                    stmt.bindNull(32);
                }
                // The rewhisper Status uses columns 33 and 34; it is separate from
                // sharing.rewhisper, which is a plain boolean in column 37.
                final Status _tmpRewhisper = value.rewhisper;
                if (_tmpRewhisper != null) {
                    final int _tmp_5 = _tmpRewhisper.status ? 1 : 0;
                    stmt.bindLong(33, _tmp_5);
                    if (_tmpRewhisper.date == null) {
                        stmt.bindNull(34);
                    } else {
                        stmt.bindString(34, _tmpRewhisper.date);
                    }
                } else {
                    stmt.bindNull(33);
                    stmt.bindNull(34);
                }
                // received_rw keeps its own name in column 35 and only the name of its nested user
                // in column 36; any other data that user may hold is not stored.
                final ReceivedRw _tmpReceived_rw = value.received_rw;
                if (_tmpReceived_rw != null) {
                    if (_tmpReceived_rw.name == null) {
                        stmt.bindNull(35);
                    } else {
                        stmt.bindString(35, _tmpReceived_rw.name);
                    }
                    // A present received_rw with a null user still binds NULL to column 36, so
                    // both received_rw columns are always bound.
                    final rwUserInfo _tmpReceived_rwRwUserInfo = _tmpReceived_rw.user;
                    if (_tmpReceived_rwRwUserInfo != null) {
                        if (_tmpReceived_rwRwUserInfo.name == null) {
                            stmt.bindNull(36);
                        } else {
                            stmt.bindString(36, _tmpReceived_rwRwUserInfo.name);
                        }
                    } else {
                        stmt.bindNull(36);
                    }
                } else {
                    stmt.bindNull(35);
                    stmt.bindNull(36);
                }
                // Both sharing flags are booleans written as 1 or 0, so a present sharing never
                // leaves columns 37 or 38 NULL.
                final Sharing _tmpSharing = value.sharing;
                if (_tmpSharing != null) {
                    final int _tmp_6 = _tmpSharing.rewhisper ? 1 : 0;
                    stmt.bindLong(37, _tmp_6);
                    final int _tmp_7 = _tmpSharing.link ? 1 : 0;
                    stmt.bindLong(38, _tmp_7);
                } else {
                    stmt.bindNull(37);
                    stmt.bindNull(38);
                }
                // Timestamp takes the last five columns, 39 to 43: two strings, the started flag
                // and two numbers bound with bindLong.
                final Timestamp _tmpTimestamp = value.timestamp;
                if (_tmpTimestamp != null) {
                    if (_tmpTimestamp.start_on == null) {
                        stmt.bindNull(39);
                    } else {
                        stmt.bindString(39, _tmpTimestamp.start_on);
                    }
                    if (_tmpTimestamp.value == null) {
                        stmt.bindNull(40);
                    } else {
                        stmt.bindString(40, _tmpTimestamp.value);
                    }
                    // started is stored as 1 or 0; together with the two numeric columns this
                    // means a present timestamp always leaves at least three of its five columns
                    // non-NULL.
                    final int _tmp_8 = _tmpTimestamp.started ? 1 : 0;
                    stmt.bindLong(41, _tmp_8);
                    // expires_on and expires_on_calculated are bound without null checks; the
                    // readers take expires_on back with getInt and expires_on_calculated with
                    // getLong.
                    stmt.bindLong(42, _tmpTimestamp.expires_on);
                    stmt.bindLong(43, _tmpTimestamp.expires_on_calculated);
                } else {
                    // A missing timestamp sets all five columns to NULL, the only case in which
                    // the readers rebuild timestamp as null.
                    stmt.bindNull(39);
                    stmt.bindNull(40);
                    stmt.bindNull(41);
                    stmt.bindNull(42);
                    stmt.bindNull(43);
                }
            }
        };
        // Backs markWhisperAsRead; its single placeholder is the whisper id.
        this.__preparedStmtOfMarkWhisperAsRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets only the flag column; viewed_date is left as it was. A row whose viewed
                // record was missing (both columns NULL) gets viewed_status 1, so the readers then
                // rebuild a viewed Status with status true and a null date.
                final String _query = "UPDATE whispers_table SET viewed_status = 1 WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkWhisperAsAccepted = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Same shape as the read update but on accepted_status. Setting it to 1 moves the
                // row out of getNonAcceptedWhispers and into getAcceptedWhispers, including a row
                // whose accepted_status was NULL before.
                final String _query = "UPDATE whispers_table SET accepted_status = 1 WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteWhisperById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes by exact id match; ids bound as NULL match no row, because id = NULL is
                // never true in SQL.
                final String _query = "DELETE FROM whispers_table WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllWhispers = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row in the table regardless of flags.
                final String _query = "DELETE FROM whispers_table";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteNonAcceptedWhispers = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Clears the rows getNonAcceptedWhispers would return, using the same predicate.
                final String _query = "DELETE FROM whispers_table WHERE accepted_status = 0";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAcceptedWhispers = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Clears the rows getAcceptedWhispers would return, using the same predicate.
                final String _query = "DELETE FROM whispers_table WHERE accepted_status = 1";
                return _query;
            }
        };
    }

    // Inserts the whole list in one transaction: either every non-ignored row is committed
    // together, or, if the adapter throws partway, none of them are. Rows skipped by OR IGNORE do
    // not throw, so they do not abort the others.
    @Override
    public void insertWhisper(List<Whispers> whispers) {
        // Throws when called inside a suspending transaction block on this database, where a
        // blocking transaction must not be started.
        __db.assertNotSuspendingTransaction();
        // The transaction must begin before the adapter runs so that all its inserts share it
        // instead of each committing separately.
        __db.beginTransaction();
        try {
            // The adapter binds and executes once per list element; an empty list runs no insert
            // and commits an empty transaction.
            __insertionAdapterOfWhispers.insert(whispers);
            // Marks the transaction for commit only after every insert returned; if insert throws,
            // this is skipped and endTransaction rolls the work back.
            __db.setTransactionSuccessful();
        } finally {
            // Runs on success and failure alike, committing or rolling back depending on whether
            // setTransactionSuccessful was reached.
            __db.endTransaction();
        }
    }

    // Sets viewed_status to 1 for the row with this id; with an unknown or null id the update
    // matches no row and nothing changes, without an error.
    @Override
    public void markWhisperAsRead(String whisperId) {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement; it is returned in the finally block so later
        // calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkWhisperAsRead.acquire();
        int _argIndex = 1;
        // A null id is bound as NULL rather than passed to bindString, so the statement runs and
        // simply matches no row.
        if (whisperId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, whisperId);
        }
        // The id is bound before the transaction opens, so a binding problem cannot leave a
        // transaction open.
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of changed rows, but the count is dropped;
            // callers cannot tell whether the id existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction, so the statement stays borrowed until the transaction
            // is fully closed, including when the update throws.
            __preparedStmtOfMarkWhisperAsRead.release(_stmt);
        }
    }

    // Same acquire, bind, execute and release sequence as markWhisperAsRead, on accepted_status.
    // For example, a row inserted with accepted set to null has NULL in that column; after this
    // call it reads 1, and the readers rebuild accepted as a Status with status true and date
    // null.
    @Override
    public void markWhisperAsAccepted(String whisperId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkWhisperAsAccepted.acquire();
        int _argIndex = 1;
        if (whisperId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, whisperId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkWhisperAsAccepted.release(_stmt);
        }
    }

    // Removes at most the rows whose id equals whisperId; if more than one stored row shares that
    // id, all of them go in the same statement.
    @Override
    public void deleteWhisperById(String whisperId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWhisperById.acquire();
        int _argIndex = 1;
        if (whisperId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, whisperId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteWhisperById.release(_stmt);
        }
    }

    // Takes no arguments, so there is no binding step between acquiring the statement and opening
    // the transaction.
    @Override
    public void deleteAllWhispers() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWhispers.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllWhispers.release(_stmt);
        }
    }

    // Deletes rows with accepted_status 0 in one statement and transaction. Rows whose accepted
    // record was stored as null keep NULL in that column and survive this call.
    @Override
    public void deleteNonAcceptedWhispers() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNonAcceptedWhispers.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteNonAcceptedWhispers.release(_stmt);
        }
    }

    // Complement of deleteNonAcceptedWhispers for accepted_status 1. Calling both still leaves
    // rows with NULL accepted_status, whereas deleteAllWhispers removes them too.
    @Override
    public void deleteAcceptedWhispers() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAcceptedWhispers.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAcceptedWhispers.release(_stmt);
        }
    }

    // Reads every row and rebuilds one Whispers per row in cursor order, with no sorting. An empty
    // table yields an empty list, not null. No transaction is opened, since this is a single
    // SELECT.
    @Override
    public List<Whispers> getWhispers() {
        final String _sql = "SELECT * FROM whispers_table";
        // The query takes no bound arguments, hence the argument count of 0; the statement is
        // released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Same guard as the write methods: this blocking read must not run inside a suspending
        // transaction.
        __db.assertNotSuspendingTransaction();
        // Runs the SELECT on the database with no cancellation signal, so the call cannot be
        // cancelled once started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop. SELECT * depends on the
            // table's real columns, so a missing column throws here, before any row is read, and
            // the finally block still closes the cursor.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPromotionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion_uid");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfBubble = CursorUtil.getColumnIndexOrThrow(_cursor, "bubble");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "conditions");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfDateWithFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "dateWithFormat");
            final int _cursorIndexOfIntructionsButtonAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "intructionsButtonAfter");
            final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mDate");
            // Nested fields share simple names such as id, name, img, status and date, so the
            // suffixes _1, _2 and so on keep their indices apart; each variable is tied to the
            // column name in its own lookup, not to the suffix.
            final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_name");
            final int _cursorIndexOfImg_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_img");
            final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_name");
            final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
            final int _cursorIndexOfTitle_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_title");
            final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_subtitle");
            final int _cursorIndexOfImg_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_img");
            final int _cursorIndexOfBeforePressing = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_before_pressing");
            final int _cursorIndexOfAfterPressing = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_after_pressing");
            final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_expired");
            final int _cursorIndexOfBeforePressing_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_colors_before_pressing");
            final int _cursorIndexOfAfterPressing_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_colors_after_pressing");
            final int _cursorIndexOfExpired_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_colors_expired");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "viewed_status");
            final int _cursorIndexOfDate_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "viewed_date");
            final int _cursorIndexOfStatus_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted_status");
            final int _cursorIndexOfDate_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted_date");
            final int _cursorIndexOfStatus_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "burned_status");
            final int _cursorIndexOfDate_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "burned_date");
            final int _cursorIndexOfStatus_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "rewhisper_status");
            final int _cursorIndexOfDate_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "rewhisper_date");
            final int _cursorIndexOfName_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "received_rw_name");
            final int _cursorIndexOfName_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "received_rw_rwUserInfo_name");
            final int _cursorIndexOfRewhisper = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_rewhisper");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_link");
            final int _cursorIndexOfStartOn = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_start_on");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_value");
            final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_started");
            final int _cursorIndexOfExpiresOn = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_expires_on");
            final int _cursorIndexOfExpiresOnCalculated = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_expires_on_calculated");
            // Sized to the row count so the list does not regrow while filling; a cursor with no
            // rows gives an empty list.
            final List<Whispers> _result = new ArrayList<Whispers>(_cursor.getCount());
            // moveToNext starts before the first row and returns false after the last, so each row
            // is visited exactly once.
            while (_cursor.moveToNext()) {
                final Whispers _item;
                final Brand _tmpBrand;
                // A nested object is rebuilt only when at least one of its columns is non-NULL.
                // For example, a brand inserted with id, name and img all null was stored as three
                // NULLs, so it comes back as null here, not as an empty Brand.
                if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImg_1))) {
                    _tmpBrand = new Brand();
                    _tmpBrand.id = _cursor.getString(_cursorIndexOfId_1);
                    _tmpBrand.name = _cursor.getString(_cursorIndexOfName);
                    _tmpBrand.img = _cursor.getString(_cursorIndexOfImg_1);
                } else {
                    _tmpBrand = null;
                }
                final Location _tmpLocation;
                // Location follows the same any-column-non-NULL rule over location_name and
                // location_id.
                if (!(_cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfId_2))) {
                    _tmpLocation = new Location();
                    _tmpLocation.name = _cursor.getString(_cursorIndexOfName_1);
                    _tmpLocation.id = _cursor.getString(_cursorIndexOfId_2);
                } else {
                    _tmpLocation = null;
                }
                final Instructions _tmpInstructions;
                // Instructions is rebuilt if any of its nine columns is non-NULL, including those
                // of button and button_colors. So instructions with only
                // button_colors.before_pressing set still produces an Instructions whose title,
                // subtitle and img are null.
                if (!(_cursor.isNull(_cursorIndexOfTitle_1) && _cursor.isNull(_cursorIndexOfSubtitle) && _cursor.isNull(_cursorIndexOfImg_2) && _cursor.isNull(_cursorIndexOfBeforePressing) && _cursor.isNull(_cursorIndexOfAfterPressing) && _cursor.isNull(_cursorIndexOfExpired) && _cursor.isNull(_cursorIndexOfBeforePressing_1) && _cursor.isNull(_cursorIndexOfAfterPressing_1) && _cursor.isNull(_cursorIndexOfExpired_1))) {
                    final Button _tmpButton;
                    // Button is decided on its own three columns only. In the example above, an
                    // Instructions whose button columns are all NULL gets button null while
                    // button_colors is rebuilt.
                    if (!(_cursor.isNull(_cursorIndexOfBeforePressing) && _cursor.isNull(_cursorIndexOfAfterPressing) && _cursor.isNull(_cursorIndexOfExpired))) {
                        _tmpButton = new Button();
                        _tmpButton.before_pressing = _cursor.getString(_cursorIndexOfBeforePressing);
                        _tmpButton.after_pressing = _cursor.getString(_cursorIndexOfAfterPressing);
                        _tmpButton.expired = _cursor.getString(_cursorIndexOfExpired);
                    } else {
                        _tmpButton = null;
                    }
                    final ButtonColors _tmpButtonColors;
                    // ButtonColors uses the same three-column test on the colour columns,
                    // independent of whether button was rebuilt.
                    if (!(_cursor.isNull(_cursorIndexOfBeforePressing_1) && _cursor.isNull(_cursorIndexOfAfterPressing_1) && _cursor.isNull(_cursorIndexOfExpired_1))) {
                        _tmpButtonColors = new ButtonColors();
                        _tmpButtonColors.before_pressing = _cursor.getString(_cursorIndexOfBeforePressing_1);
                        _tmpButtonColors.after_pressing = _cursor.getString(_cursorIndexOfAfterPressing_1);
                        _tmpButtonColors.expired = _cursor.getString(_cursorIndexOfExpired_1);
                    } else {
                        _tmpButtonColors = null;
                    }
                    // Instructions is built after its two children so they can be attached
                    // directly; its own three String fields may be null.
                    _tmpInstructions = new Instructions();
                    _tmpInstructions.title = _cursor.getString(_cursorIndexOfTitle_1);
                    _tmpInstructions.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                    _tmpInstructions.img = _cursor.getString(_cursorIndexOfImg_2);
                    _tmpInstructions.button = _tmpButton;
                    _tmpInstructions.button_colors = _tmpButtonColors;
                } else {
                    _tmpInstructions = null;
                }
                final Status _tmpViewed;
                // A Status is rebuilt if its flag or its date is non-NULL. Because the bind method
                // writes 0 or 1 whenever the Status object exists, a stored viewed always returns
                // as non-null, even when its date was null.
                if (!(_cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfDate_1))) {
                    _tmpViewed = new Status();
                    final int _tmp;
                    // The stored integer becomes a boolean by comparison with zero: 1 gives true,
                    // 0 gives false, and any other non-zero value would also give true.
                    _tmp = _cursor.getInt(_cursorIndexOfStatus);
                    _tmpViewed.status = _tmp != 0;
                    _tmpViewed.date = _cursor.getString(_cursorIndexOfDate_1);
                } else {
                    _tmpViewed = null;
                }
                final Status _tmpAccepted;
                if (!(_cursor.isNull(_cursorIndexOfStatus_1) && _cursor.isNull(_cursorIndexOfDate_2))) {
                    _tmpAccepted = new Status();
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfStatus_1);
                    _tmpAccepted.status = _tmp_1 != 0;
                    _tmpAccepted.date = _cursor.getString(_cursorIndexOfDate_2);
                } else {
                    _tmpAccepted = null;
                }
                final Status _tmpBurned;
                if (!(_cursor.isNull(_cursorIndexOfStatus_2) && _cursor.isNull(_cursorIndexOfDate_3))) {
                    _tmpBurned = new Status();
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfStatus_2);
                    _tmpBurned.status = _tmp_2 != 0;
                    _tmpBurned.date = _cursor.getString(_cursorIndexOfDate_3);
                } else {
                    _tmpBurned = null;
                }
                final Status _tmpRewhisper;
                if (!(_cursor.isNull(_cursorIndexOfStatus_3) && _cursor.isNull(_cursorIndexOfDate_4))) {
                    _tmpRewhisper = new Status();
                    final int _tmp_3;
                    _tmp_3 = _cursor.getInt(_cursorIndexOfStatus_3);
                    _tmpRewhisper.status = _tmp_3 != 0;
                    _tmpRewhisper.date = _cursor.getString(_cursorIndexOfDate_4);
                } else {
                    _tmpRewhisper = null;
                }
                final ReceivedRw _tmpReceived_rw;
                // received_rw comes back if either its own name or its user's name is non-NULL.
                // For example, a received_rw with name "a" and a user whose name is null returns
                // as received_rw with name "a" and user null, not with an empty user.
                if (!(_cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfName_3))) {
                    final rwUserInfo _tmpReceived_rwRwUserInfo;
                    // The nested user is rebuilt only from received_rw_rwUserInfo_name, the one
                    // user column stored.
                    if (!(_cursor.isNull(_cursorIndexOfName_3))) {
                        _tmpReceived_rwRwUserInfo = new rwUserInfo();
                        _tmpReceived_rwRwUserInfo.name = _cursor.getString(_cursorIndexOfName_3);
                    } else {
                        _tmpReceived_rwRwUserInfo = null;
                    }
                    _tmpReceived_rw = new ReceivedRw();
                    _tmpReceived_rw.name = _cursor.getString(_cursorIndexOfName_2);
                    _tmpReceived_rw.user = _tmpReceived_rwRwUserInfo;
                } else {
                    _tmpReceived_rw = null;
                }
                final Sharing _tmpSharing;
                // Sharing is rebuilt if either flag column is non-NULL; both flags are then read
                // as integers and compared with zero.
                if (!(_cursor.isNull(_cursorIndexOfRewhisper) && _cursor.isNull(_cursorIndexOfLink))) {
                    _tmpSharing = new Sharing();
                    final int _tmp_4;
                    _tmp_4 = _cursor.getInt(_cursorIndexOfRewhisper);
                    _tmpSharing.rewhisper = _tmp_4 != 0;
                    final int _tmp_5;
                    _tmp_5 = _cursor.getInt(_cursorIndexOfLink);
                    _tmpSharing.link = _tmp_5 != 0;
                } else {
                    _tmpSharing = null;
                }
                final Timestamp _tmpTimestamp;
                // Timestamp is rebuilt if any of its five columns is non-NULL. Since a stored
                // timestamp always has its started flag and two numbers, it always comes back
                // non-null, with possibly null start_on and value.
                if (!(_cursor.isNull(_cursorIndexOfStartOn) && _cursor.isNull(_cursorIndexOfValue) && _cursor.isNull(_cursorIndexOfStarted) && _cursor.isNull(_cursorIndexOfExpiresOn) && _cursor.isNull(_cursorIndexOfExpiresOnCalculated))) {
                    _tmpTimestamp = new Timestamp();
                    _tmpTimestamp.start_on = _cursor.getString(_cursorIndexOfStartOn);
                    _tmpTimestamp.value = _cursor.getString(_cursorIndexOfValue);
                    final int _tmp_6;
                    _tmp_6 = _cursor.getInt(_cursorIndexOfStarted);
                    _tmpTimestamp.started = _tmp_6 != 0;
                    // expires_on is read with getInt although it was bound with bindLong; a stored
                    // value outside the int range would not read back as it was written.
                    _tmpTimestamp.expires_on = _cursor.getInt(_cursorIndexOfExpiresOn);
                    // expires_on_calculated is read with getLong, matching how it was bound.
                    _tmpTimestamp.expires_on_calculated = _cursor.getLong(_cursorIndexOfExpiresOnCalculated);
                } else {
                    _tmpTimestamp = null;
                }
                // The top-level object is always created, even when every nested part came back
                // null.
                _item = new Whispers();
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.promotion_uid = _cursor.getString(_cursorIndexOfPromotionUid);
                final String _tmp_7;
                // img is read as one String and passed through stringToImgArray, the inverse of
                // the converter used when binding.
                _tmp_7 = _cursor.getString(_cursorIndexOfImg);
                _item.img = __roomConverters.stringToImgArray(_tmp_7);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.bubble = _cursor.getString(_cursorIndexOfBubble);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.conditions = _cursor.getString(_cursorIndexOfConditions);
                _item.date = _cursor.getString(_cursorIndexOfDate);
                _item.code = _cursor.getString(_cursorIndexOfCode);
                _item.dateWithFormat = _cursor.getString(_cursorIndexOfDateWithFormat);
                // intructionsButtonAfter is read without a null check, matching the bind side,
                // which always writes a value.
                _item.intructionsButtonAfter = _cursor.getInt(_cursorIndexOfIntructionsButtonAfter);
                final Long _tmp_8;
                // mDate is checked for NULL first so that a missing value reaches fromTimestamp as
                // null instead of as a number from getLong.
                if (_cursor.isNull(_cursorIndexOfMDate)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getLong(_cursorIndexOfMDate);
                }
                // fromTimestamp receives either null or the stored long and decides the resulting
                // mDate; its handling of null is up to the converter.
                _item.mDate = __roomConverters.fromTimestamp(_tmp_8);
                _item.brand = _tmpBrand;
                _item.location = _tmpLocation;
                _item.instructions = _tmpInstructions;
                _item.viewed = _tmpViewed;
                _item.accepted = _tmpAccepted;
                _item.burned = _tmpBurned;
                _item.rewhisper = _tmpRewhisper;
                _item.received_rw = _tmpReceived_rw;
                _item.sharing = _tmpSharing;
                _item.timestamp = _tmpTimestamp;
                // Rows are appended in the order the cursor returns them; SELECT * without ORDER
                // BY sets no particular order.
                _result.add(_item);
            }
            // Returned from inside the try, so the finally block still closes the cursor and
            // releases the query before the caller gets the list.
            return _result;
        } finally {
            // The cursor is closed and the query released whether the loop finished or a lookup
            // threw, so repeated calls do not leave cursors open.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns rows whose accepted_status is exactly 0, mapped exactly as in getWhispers. Rows
    // whose accepted record was stored as null have NULL there and are left out, as are rows with
    // 1.
    @Override
    public List<Whispers> getNonAcceptedWhispers() {
        // The filter is written into the SQL rather than applied after reading, so excluded rows
        // never reach the cursor.
        final String _sql = "SELECT * FROM whispers_table WHERE accepted_status = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs the filtered SELECT with the same query call as getWhispers; the result is still
        // read through column names, so the filter does not change the mapping.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPromotionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion_uid");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfBubble = CursorUtil.getColumnIndexOrThrow(_cursor, "bubble");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "conditions");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfDateWithFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "dateWithFormat");
            final int _cursorIndexOfIntructionsButtonAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "intructionsButtonAfter");
            final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mDate");
            final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_name");
            final int _cursorIndexOfImg_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_img");
            final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_name");
            final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
            final int _cursorIndexOfTitle_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_title");
            final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_subtitle");
            final int _cursorIndexOfImg_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_img");
            final int _cursorIndexOfBeforePressing = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_before_pressing");
            final int _cursorIndexOfAfterPressing = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_after_pressing");
            final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_expired");
            final int _cursorIndexOfBeforePressing_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_colors_before_pressing");
            final int _cursorIndexOfAfterPressing_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_colors_after_pressing");
            final int _cursorIndexOfExpired_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_colors_expired");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "viewed_status");
            final int _cursorIndexOfDate_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "viewed_date");
            final int _cursorIndexOfStatus_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted_status");
            final int _cursorIndexOfDate_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted_date");
            final int _cursorIndexOfStatus_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "burned_status");
            final int _cursorIndexOfDate_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "burned_date");
            final int _cursorIndexOfStatus_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "rewhisper_status");
            final int _cursorIndexOfDate_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "rewhisper_date");
            final int _cursorIndexOfName_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "received_rw_name");
            final int _cursorIndexOfName_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "received_rw_rwUserInfo_name");
            final int _cursorIndexOfRewhisper = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_rewhisper");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_link");
            final int _cursorIndexOfStartOn = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_start_on");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_value");
            final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_started");
            final int _cursorIndexOfExpiresOn = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_expires_on");
            final int _cursorIndexOfExpiresOnCalculated = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_expires_on_calculated");
            // The count reflects only the matching rows, so the list is sized to the filtered
            // result; no matches give an empty list.
            final List<Whispers> _result = new ArrayList<Whispers>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Whispers _item;
                final Brand _tmpBrand;
                // Brand is decided by the same all-three-NULL test as in getWhispers.
                if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImg_1))) {
                    _tmpBrand = new Brand();
                    _tmpBrand.id = _cursor.getString(_cursorIndexOfId_1);
                    _tmpBrand.name = _cursor.getString(_cursorIndexOfName);
                    _tmpBrand.img = _cursor.getString(_cursorIndexOfImg_1);
                } else {
                    _tmpBrand = null;
                }
                final Location _tmpLocation;
                if (!(_cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfId_2))) {
                    _tmpLocation = new Location();
                    _tmpLocation.name = _cursor.getString(_cursorIndexOfName_1);
                    _tmpLocation.id = _cursor.getString(_cursorIndexOfId_2);
                } else {
                    _tmpLocation = null;
                }
                final Instructions _tmpInstructions;
                // The nine-column Instructions test is repeated here; a change to which columns
                // count for instructions must be made in all three readers.
                if (!(_cursor.isNull(_cursorIndexOfTitle_1) && _cursor.isNull(_cursorIndexOfSubtitle) && _cursor.isNull(_cursorIndexOfImg_2) && _cursor.isNull(_cursorIndexOfBeforePressing) && _cursor.isNull(_cursorIndexOfAfterPressing) && _cursor.isNull(_cursorIndexOfExpired) && _cursor.isNull(_cursorIndexOfBeforePressing_1) && _cursor.isNull(_cursorIndexOfAfterPressing_1) && _cursor.isNull(_cursorIndexOfExpired_1))) {
                    final Button _tmpButton;
                    if (!(_cursor.isNull(_cursorIndexOfBeforePressing) && _cursor.isNull(_cursorIndexOfAfterPressing) && _cursor.isNull(_cursorIndexOfExpired))) {
                        _tmpButton = new Button();
                        _tmpButton.before_pressing = _cursor.getString(_cursorIndexOfBeforePressing);
                        _tmpButton.after_pressing = _cursor.getString(_cursorIndexOfAfterPressing);
                        _tmpButton.expired = _cursor.getString(_cursorIndexOfExpired);
                    } else {
                        _tmpButton = null;
                    }
                    final ButtonColors _tmpButtonColors;
                    if (!(_cursor.isNull(_cursorIndexOfBeforePressing_1) && _cursor.isNull(_cursorIndexOfAfterPressing_1) && _cursor.isNull(_cursorIndexOfExpired_1))) {
                        _tmpButtonColors = new ButtonColors();
                        _tmpButtonColors.before_pressing = _cursor.getString(_cursorIndexOfBeforePressing_1);
                        _tmpButtonColors.after_pressing = _cursor.getString(_cursorIndexOfAfterPressing_1);
                        _tmpButtonColors.expired = _cursor.getString(_cursorIndexOfExpired_1);
                    } else {
                        _tmpButtonColors = null;
                    }
                    _tmpInstructions = new Instructions();
                    _tmpInstructions.title = _cursor.getString(_cursorIndexOfTitle_1);
                    _tmpInstructions.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                    _tmpInstructions.img = _cursor.getString(_cursorIndexOfImg_2);
                    _tmpInstructions.button = _tmpButton;
                    _tmpInstructions.button_colors = _tmpButtonColors;
                } else {
                    _tmpInstructions = null;
                }
                final Status _tmpViewed;
                if (!(_cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfDate_1))) {
                    _tmpViewed = new Status();
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfStatus);
                    _tmpViewed.status = _tmp != 0;
                    _tmpViewed.date = _cursor.getString(_cursorIndexOfDate_1);
                } else {
                    _tmpViewed = null;
                }
                final Status _tmpAccepted;
                // Every row reaching this point has accepted_status 0, so accepted is always
                // rebuilt here, with status false and whatever date was stored.
                if (!(_cursor.isNull(_cursorIndexOfStatus_1) && _cursor.isNull(_cursorIndexOfDate_2))) {
                    _tmpAccepted = new Status();
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfStatus_1);
                    _tmpAccepted.status = _tmp_1 != 0;
                    _tmpAccepted.date = _cursor.getString(_cursorIndexOfDate_2);
                } else {
                    _tmpAccepted = null;
                }
                final Status _tmpBurned;
                if (!(_cursor.isNull(_cursorIndexOfStatus_2) && _cursor.isNull(_cursorIndexOfDate_3))) {
                    _tmpBurned = new Status();
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfStatus_2);
                    _tmpBurned.status = _tmp_2 != 0;
                    _tmpBurned.date = _cursor.getString(_cursorIndexOfDate_3);
                } else {
                    _tmpBurned = null;
                }
                final Status _tmpRewhisper;
                if (!(_cursor.isNull(_cursorIndexOfStatus_3) && _cursor.isNull(_cursorIndexOfDate_4))) {
                    _tmpRewhisper = new Status();
                    final int _tmp_3;
                    _tmp_3 = _cursor.getInt(_cursorIndexOfStatus_3);
                    _tmpRewhisper.status = _tmp_3 != 0;
                    _tmpRewhisper.date = _cursor.getString(_cursorIndexOfDate_4);
                } else {
                    _tmpRewhisper = null;
                }
                final ReceivedRw _tmpReceived_rw;
                if (!(_cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfName_3))) {
                    final rwUserInfo _tmpReceived_rwRwUserInfo;
                    if (!(_cursor.isNull(_cursorIndexOfName_3))) {
                        _tmpReceived_rwRwUserInfo = new rwUserInfo();
                        _tmpReceived_rwRwUserInfo.name = _cursor.getString(_cursorIndexOfName_3);
                    } else {
                        _tmpReceived_rwRwUserInfo = null;
                    }
                    _tmpReceived_rw = new ReceivedRw();
                    _tmpReceived_rw.name = _cursor.getString(_cursorIndexOfName_2);
                    _tmpReceived_rw.user = _tmpReceived_rwRwUserInfo;
                } else {
                    _tmpReceived_rw = null;
                }
                final Sharing _tmpSharing;
                if (!(_cursor.isNull(_cursorIndexOfRewhisper) && _cursor.isNull(_cursorIndexOfLink))) {
                    _tmpSharing = new Sharing();
                    final int _tmp_4;
                    _tmp_4 = _cursor.getInt(_cursorIndexOfRewhisper);
                    _tmpSharing.rewhisper = _tmp_4 != 0;
                    final int _tmp_5;
                    _tmp_5 = _cursor.getInt(_cursorIndexOfLink);
                    _tmpSharing.link = _tmp_5 != 0;
                } else {
                    _tmpSharing = null;
                }
                final Timestamp _tmpTimestamp;
                // The five-column Timestamp test is unchanged from getWhispers.
                if (!(_cursor.isNull(_cursorIndexOfStartOn) && _cursor.isNull(_cursorIndexOfValue) && _cursor.isNull(_cursorIndexOfStarted) && _cursor.isNull(_cursorIndexOfExpiresOn) && _cursor.isNull(_cursorIndexOfExpiresOnCalculated))) {
                    _tmpTimestamp = new Timestamp();
                    _tmpTimestamp.start_on = _cursor.getString(_cursorIndexOfStartOn);
                    _tmpTimestamp.value = _cursor.getString(_cursorIndexOfValue);
                    final int _tmp_6;
                    _tmp_6 = _cursor.getInt(_cursorIndexOfStarted);
                    _tmpTimestamp.started = _tmp_6 != 0;
                    _tmpTimestamp.expires_on = _cursor.getInt(_cursorIndexOfExpiresOn);
                    _tmpTimestamp.expires_on_calculated = _cursor.getLong(_cursorIndexOfExpiresOnCalculated);
                } else {
                    _tmpTimestamp = null;
                }
                _item = new Whispers();
                // Top-level String columns are copied directly; a NULL column becomes a null
                // field.
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.promotion_uid = _cursor.getString(_cursorIndexOfPromotionUid);
                final String _tmp_7;
                _tmp_7 = _cursor.getString(_cursorIndexOfImg);
                _item.img = __roomConverters.stringToImgArray(_tmp_7);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.bubble = _cursor.getString(_cursorIndexOfBubble);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.conditions = _cursor.getString(_cursorIndexOfConditions);
                _item.date = _cursor.getString(_cursorIndexOfDate);
                _item.code = _cursor.getString(_cursorIndexOfCode);
                _item.dateWithFormat = _cursor.getString(_cursorIndexOfDateWithFormat);
                _item.intructionsButtonAfter = _cursor.getInt(_cursorIndexOfIntructionsButtonAfter);
                final Long _tmp_8;
                if (_cursor.isNull(_cursorIndexOfMDate)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getLong(_cursorIndexOfMDate);
                }
                // mDate goes through the same NULL check and fromTimestamp call as in getWhispers.
                _item.mDate = __roomConverters.fromTimestamp(_tmp_8);
                _item.brand = _tmpBrand;
                _item.location = _tmpLocation;
                _item.instructions = _tmpInstructions;
                _item.viewed = _tmpViewed;
                _item.accepted = _tmpAccepted;
                _item.burned = _tmpBurned;
                _item.rewhisper = _tmpRewhisper;
                _item.received_rw = _tmpReceived_rw;
                _item.sharing = _tmpSharing;
                _item.timestamp = _tmpTimestamp;
                _result.add(_item);
            }
            // The finally block below still runs before the caller receives this list.
            return _result;
        } finally {
            // Closing the cursor and releasing the query happen on both normal return and
            // exception, as in the other readers.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns rows whose accepted_status is exactly 1, with the same mapping as getWhispers.
    // Together with getNonAcceptedWhispers it covers every row except those whose accepted_status
    // is NULL.
    @Override
    public List<Whispers> getAcceptedWhispers() {
        // Uses the same predicate as deleteAcceptedWhispers, so this method returns exactly the
        // rows that call would remove.
        final String _sql = "SELECT * FROM whispers_table WHERE accepted_status = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPromotionUid = CursorUtil.getColumnIndexOrThrow(_cursor, "promotion_uid");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfBubble = CursorUtil.getColumnIndexOrThrow(_cursor, "bubble");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "conditions");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfDateWithFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "dateWithFormat");
            final int _cursorIndexOfIntructionsButtonAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "intructionsButtonAfter");
            final int _cursorIndexOfMDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mDate");
            final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_name");
            final int _cursorIndexOfImg_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "brand_img");
            final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_name");
            final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
            final int _cursorIndexOfTitle_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_title");
            final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_subtitle");
            final int _cursorIndexOfImg_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_img");
            final int _cursorIndexOfBeforePressing = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_before_pressing");
            final int _cursorIndexOfAfterPressing = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_after_pressing");
            final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_expired");
            final int _cursorIndexOfBeforePressing_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_colors_before_pressing");
            final int _cursorIndexOfAfterPressing_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_colors_after_pressing");
            final int _cursorIndexOfExpired_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "instructions_button_colors_expired");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "viewed_status");
            final int _cursorIndexOfDate_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "viewed_date");
            final int _cursorIndexOfStatus_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted_status");
            final int _cursorIndexOfDate_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "accepted_date");
            final int _cursorIndexOfStatus_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "burned_status");
            final int _cursorIndexOfDate_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "burned_date");
            final int _cursorIndexOfStatus_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "rewhisper_status");
            final int _cursorIndexOfDate_4 = CursorUtil.getColumnIndexOrThrow(_cursor, "rewhisper_date");
            final int _cursorIndexOfName_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "received_rw_name");
            final int _cursorIndexOfName_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "received_rw_rwUserInfo_name");
            final int _cursorIndexOfRewhisper = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_rewhisper");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_link");
            final int _cursorIndexOfStartOn = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_start_on");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_value");
            final int _cursorIndexOfStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_started");
            final int _cursorIndexOfExpiresOn = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_expires_on");
            final int _cursorIndexOfExpiresOnCalculated = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_expires_on_calculated");
            // Sized to the number of accepted rows; no accepted rows give an empty list.
            final List<Whispers> _result = new ArrayList<Whispers>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Whispers _item;
                final Brand _tmpBrand;
                if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImg_1))) {
                    _tmpBrand = new Brand();
                    _tmpBrand.id = _cursor.getString(_cursorIndexOfId_1);
                    _tmpBrand.name = _cursor.getString(_cursorIndexOfName);
                    _tmpBrand.img = _cursor.getString(_cursorIndexOfImg_1);
                } else {
                    _tmpBrand = null;
                }
                final Location _tmpLocation;
                if (!(_cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfId_2))) {
                    _tmpLocation = new Location();
                    _tmpLocation.name = _cursor.getString(_cursorIndexOfName_1);
                    _tmpLocation.id = _cursor.getString(_cursorIndexOfId_2);
                } else {
                    _tmpLocation = null;
                }
                final Instructions _tmpInstructions;
                if (!(_cursor.isNull(_cursorIndexOfTitle_1) && _cursor.isNull(_cursorIndexOfSubtitle) && _cursor.isNull(_cursorIndexOfImg_2) && _cursor.isNull(_cursorIndexOfBeforePressing) && _cursor.isNull(_cursorIndexOfAfterPressing) && _cursor.isNull(_cursorIndexOfExpired) && _cursor.isNull(_cursorIndexOfBeforePressing_1) && _cursor.isNull(_cursorIndexOfAfterPressing_1) && _cursor.isNull(_cursorIndexOfExpired_1))) {
                    final Button _tmpButton;
                    if (!(_cursor.isNull(_cursorIndexOfBeforePressing) && _cursor.isNull(_cursorIndexOfAfterPressing) && _cursor.isNull(_cursorIndexOfExpired))) {
                        _tmpButton = new Button();
                        _tmpButton.before_pressing = _cursor.getString(_cursorIndexOfBeforePressing);
                        _tmpButton.after_pressing = _cursor.getString(_cursorIndexOfAfterPressing);
                        _tmpButton.expired = _cursor.getString(_cursorIndexOfExpired);
                    } else {
                        _tmpButton = null;
                    }
                    final ButtonColors _tmpButtonColors;
                    if (!(_cursor.isNull(_cursorIndexOfBeforePressing_1) && _cursor.isNull(_cursorIndexOfAfterPressing_1) && _cursor.isNull(_cursorIndexOfExpired_1))) {
                        _tmpButtonColors = new ButtonColors();
                        _tmpButtonColors.before_pressing = _cursor.getString(_cursorIndexOfBeforePressing_1);
                        _tmpButtonColors.after_pressing = _cursor.getString(_cursorIndexOfAfterPressing_1);
                        _tmpButtonColors.expired = _cursor.getString(_cursorIndexOfExpired_1);
                    } else {
                        _tmpButtonColors = null;
                    }
                    _tmpInstructions = new Instructions();
                    _tmpInstructions.title = _cursor.getString(_cursorIndexOfTitle_1);
                    _tmpInstructions.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                    _tmpInstructions.img = _cursor.getString(_cursorIndexOfImg_2);
                    _tmpInstructions.button = _tmpButton;
                    _tmpInstructions.button_colors = _tmpButtonColors;
                } else {
                    _tmpInstructions = null;
                }
                final Status _tmpViewed;
                if (!(_cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfDate_1))) {
                    _tmpViewed = new Status();
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfStatus);
                    _tmpViewed.status = _tmp != 0;
                    _tmpViewed.date = _cursor.getString(_cursorIndexOfDate_1);
                } else {
                    _tmpViewed = null;
                }
                final Status _tmpAccepted;
                // Every row reaching this point has accepted_status 1, so accepted is always
                // rebuilt with status true, including rows flagged by markWhisperAsAccepted whose
                // accepted_date stayed NULL.
                if (!(_cursor.isNull(_cursorIndexOfStatus_1) && _cursor.isNull(_cursorIndexOfDate_2))) {
                    _tmpAccepted = new Status();
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfStatus_1);
                    _tmpAccepted.status = _tmp_1 != 0;
                    _tmpAccepted.date = _cursor.getString(_cursorIndexOfDate_2);
                } else {
                    _tmpAccepted = null;
                }
                final Status _tmpBurned;
                if (!(_cursor.isNull(_cursorIndexOfStatus_2) && _cursor.isNull(_cursorIndexOfDate_3))) {
                    _tmpBurned = new Status();
                    final int _tmp_2;
                    _tmp_2 = _cursor.getInt(_cursorIndexOfStatus_2);
                    _tmpBurned.status = _tmp_2 != 0;
                    _tmpBurned.date = _cursor.getString(_cursorIndexOfDate_3);
                } else {
                    _tmpBurned = null;
                }
                final Status _tmpRewhisper;
                if (!(_cursor.isNull(_cursorIndexOfStatus_3) && _cursor.isNull(_cursorIndexOfDate_4))) {
                    _tmpRewhisper = new Status();
                    final int _tmp_3;
                    _tmp_3 = _cursor.getInt(_cursorIndexOfStatus_3);
                    _tmpRewhisper.status = _tmp_3 != 0;
                    _tmpRewhisper.date = _cursor.getString(_cursorIndexOfDate_4);
                } else {
                    _tmpRewhisper = null;
                }
                final ReceivedRw _tmpReceived_rw;
                // The received_rw rule is the same here: the outer object needs either name
                // column, while its user needs the user-name column.
                if (!(_cursor.isNull(_cursorIndexOfName_2) && _cursor.isNull(_cursorIndexOfName_3))) {
                    final rwUserInfo _tmpReceived_rwRwUserInfo;
                    if (!(_cursor.isNull(_cursorIndexOfName_3))) {
                        _tmpReceived_rwRwUserInfo = new rwUserInfo();
                        _tmpReceived_rwRwUserInfo.name = _cursor.getString(_cursorIndexOfName_3);
                    } else {
                        _tmpReceived_rwRwUserInfo = null;
                    }
                    _tmpReceived_rw = new ReceivedRw();
                    _tmpReceived_rw.name = _cursor.getString(_cursorIndexOfName_2);
                    _tmpReceived_rw.user = _tmpReceived_rwRwUserInfo;
                } else {
                    _tmpReceived_rw = null;
                }
                final Sharing _tmpSharing;
                if (!(_cursor.isNull(_cursorIndexOfRewhisper) && _cursor.isNull(_cursorIndexOfLink))) {
                    _tmpSharing = new Sharing();
                    final int _tmp_4;
                    _tmp_4 = _cursor.getInt(_cursorIndexOfRewhisper);
                    _tmpSharing.rewhisper = _tmp_4 != 0;
                    final int _tmp_5;
                    _tmp_5 = _cursor.getInt(_cursorIndexOfLink);
                    _tmpSharing.link = _tmp_5 != 0;
                } else {
                    _tmpSharing = null;
                }
                final Timestamp _tmpTimestamp;
                // A row that kept all five timestamp columns NULL, meaning it was inserted without
                // a timestamp, yields timestamp null here.
                if (!(_cursor.isNull(_cursorIndexOfStartOn) && _cursor.isNull(_cursorIndexOfValue) && _cursor.isNull(_cursorIndexOfStarted) && _cursor.isNull(_cursorIndexOfExpiresOn) && _cursor.isNull(_cursorIndexOfExpiresOnCalculated))) {
                    _tmpTimestamp = new Timestamp();
                    _tmpTimestamp.start_on = _cursor.getString(_cursorIndexOfStartOn);
                    _tmpTimestamp.value = _cursor.getString(_cursorIndexOfValue);
                    final int _tmp_6;
                    _tmp_6 = _cursor.getInt(_cursorIndexOfStarted);
                    _tmpTimestamp.started = _tmp_6 != 0;
                    _tmpTimestamp.expires_on = _cursor.getInt(_cursorIndexOfExpiresOn);
                    _tmpTimestamp.expires_on_calculated = _cursor.getLong(_cursorIndexOfExpiresOnCalculated);
                } else {
                    _tmpTimestamp = null;
                }
                // Assembly order matches the other readers: nested parts first, then the top-level
                // Whispers with direct columns, converted img and mDate, then every nested part
                // attached.
                _item = new Whispers();
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.promotion_uid = _cursor.getString(_cursorIndexOfPromotionUid);
                final String _tmp_7;
                _tmp_7 = _cursor.getString(_cursorIndexOfImg);
                _item.img = __roomConverters.stringToImgArray(_tmp_7);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _item.bubble = _cursor.getString(_cursorIndexOfBubble);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.conditions = _cursor.getString(_cursorIndexOfConditions);
                _item.date = _cursor.getString(_cursorIndexOfDate);
                _item.code = _cursor.getString(_cursorIndexOfCode);
                _item.dateWithFormat = _cursor.getString(_cursorIndexOfDateWithFormat);
                _item.intructionsButtonAfter = _cursor.getInt(_cursorIndexOfIntructionsButtonAfter);
                final Long _tmp_8;
                if (_cursor.isNull(_cursorIndexOfMDate)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getLong(_cursorIndexOfMDate);
                }
                _item.mDate = __roomConverters.fromTimestamp(_tmp_8);
                _item.brand = _tmpBrand;
                _item.location = _tmpLocation;
                _item.instructions = _tmpInstructions;
                _item.viewed = _tmpViewed;
                _item.accepted = _tmpAccepted;
                _item.burned = _tmpBurned;
                _item.rewhisper = _tmpRewhisper;
                _item.received_rw = _tmpReceived_rw;
                _item.sharing = _tmpSharing;
                _item.timestamp = _tmpTimestamp;
                _result.add(_item);
            }
            // The finally block runs before this return completes, so the list is handed back only
            // after the cursor is closed.
            return _result;
        } finally {
            // Releases the cursor and the query together on every path, as the other two readers
            // do.
            _cursor.close();
            _statement.release();
        }
    }
}
