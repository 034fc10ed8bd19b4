/*
 * Stores and reads download records in the `userDownloads` Room table, each row holding a
 * downloaded file name, two location strings and a user-info value kept as text. Writes (`insert`,
 * `delete`, `deleteAll`, `deleteUser`) each run one SQL statement inside their own transaction.
 * Reads (`getDownloadList`, `findName`, `hasItem`) use a pooled query and a cursor. The insert
 * side and both row readers share one `Converters` instance, which turns `UserInfo` into a string
 * and back. Every method checks that it is not called inside a suspending transaction.
 */
package com.melleria.storysaverinsta.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups and deletes match rows on `downloadedFile` alone, so that column acts as the record's
 * identity here.
 */
public final class UserDownloadsDao_Impl implements UserDownloadsDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UserDownloads> __insertionAdapterOfUserDownloads;
    private final EntityDeletionOrUpdateAdapter<UserDownloads> __deletionAdapterOfUserDownloads;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteUser;
    /**
     * One converter instance serves both directions: it is used when binding inserts and when
     * building results from cursor rows.
     */
    private final Converters __converters = new Converters();

    /**
     * All statements are built once, here, against the given database. `SharedSQLiteStatement`
     * lets a compiled statement be reused between calls instead of being recompiled each time.
     */
    public UserDownloadsDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfUserDownloads = new EntityInsertionAdapter<UserDownloads>(database) {
            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                // `OR IGNORE` makes a row that breaks a table constraint get skipped with no
                // error, so the existing row stays unchanged and is not overwritten.
                return "INSERT OR IGNORE INTO `userDownloads` (`downloadedFile`,`parentFileLocation`,`fileLocation`,`userInfo`) VALUES (?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, UserDownloads value) {
                // Each null property is bound as SQL NULL. Placeholders 1 to 4 follow the column
                // order in the INSERT text above.
                if (value.getDownloadedFile() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getDownloadedFile());
                }
                if (value.getParentFileLocation() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getParentFileLocation());
                }
                if (value.getFileLocation() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getFileLocation());
                }
                // userInfo is stored as the string this converter returns. getDownloadList and
                // findName read it back through convertToUserInfo, so the two conversions must
                // stay in step.
                String _tmp = UserDownloadsDao_Impl.this.__converters.convertUserInfo(value.getUserInfo());
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp);
                }
            }
        };
        this.__deletionAdapterOfUserDownloads = new EntityDeletionOrUpdateAdapter<UserDownloads>(database) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public String createQuery() {
                // Only the `downloadedFile` value of the passed object is used. Its other fields
                // play no part in choosing which rows are deleted.
                return "DELETE FROM `userDownloads` WHERE `downloadedFile` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement statement, UserDownloads value) {
                if (value.getDownloadedFile() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getDownloadedFile());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM userDownloads";
            }
        };
        this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // In SQLite, `==` is the same equality test as `=`. A row whose `downloadedFile`
                // is NULL never matches, because comparing with NULL is never true.
                return "Delete From userDownloads WHERE downloadedFile == ?";
            }
        };
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public void insert(UserDownloads userDownloads) {
        // Room raises an error here if the caller is inside a suspending transaction, before any
        // database work starts.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // `endTransaction` in `finally` commits only if `setTransactionSuccessful` was
            // reached. If the insert throws, the transaction is rolled back.
            this.__insertionAdapterOfUserDownloads.insert(userDownloads);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public void delete(UserDownloads userDownloads) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // `handle` binds the object's `downloadedFile` and runs the DELETE, removing every row
            // with that name.
            this.__deletionAdapterOfUserDownloads.handle(userDownloads);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is taken before the transaction begins and handed back in `finally`
        // after it ends, so the next caller can reuse it even if the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // With no WHERE clause, every row in the table is removed in one statement.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public void deleteUser(String name) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteUser.acquire();
        // A null name is bound as NULL. Because of how `==` treats NULL, that call deletes
        // nothing.
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteUser.release(_stmt);
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public List<UserDownloads> getDownloadList() {
        // Rows are sorted by the `downloadedFile` text. For example, "a.jpg" comes before "b.mp4".
        String _sql = "SELECT * FROM userDownloads ORDER BY downloadedFile ASC";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // `false` asks Room not to copy the cursor, and no cancellation signal is passed. The
        // cursor stays open until the `finally` block.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Each column index is looked up once before the loop. A missing column throws instead
            // of reading the wrong field.
            int _cursorIndexOfDownloadedFile = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedFile");
            int _cursorIndexOfParentFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "parentFileLocation");
            int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLocation");
            int _cursorIndexOfUserInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfo");
            // The list is sized to the row count up front. An empty table gives an empty list, not
            // null.
            List<UserDownloads> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _tmpDownloadedFile = _cursor.getString(_cursorIndexOfDownloadedFile);
                String _tmpParentFileLocation = _cursor.getString(_cursorIndexOfParentFileLocation);
                String _tmpFileLocation = _cursor.getString(_cursorIndexOfFileLocation);
                // The stored text goes back through the converter. A NULL column value is passed
                // to it as a Java null.
                UserInfo _tmpUserInfo = this.__converters.convertToUserInfo(_cursor.getString(_cursorIndexOfUserInfo));
                _result.add(new UserDownloads(_tmpDownloadedFile, _tmpParentFileLocation, _tmpFileLocation, _tmpUserInfo));
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing puts the query object back into Room's pool, so it must happen after the
            // cursor is closed and only once.
            _statement.release();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public UserDownloads findName(String name) {
        // One placeholder is reserved for the name. Binding null here makes the WHERE clause match
        // nothing.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM userDownloads WHERE downloadedFile == ?", 1);
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        this.__db.assertNotSuspendingTransaction();
        UserDownloads _result = null;
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfDownloadedFile = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedFile");
            int _cursorIndexOfParentFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "parentFileLocation");
            int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLocation");
            int _cursorIndexOfUserInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfo");
            // Only the first matching row is read. The result is null when nothing matches,
            // including when name is null.
            if (_cursor.moveToFirst()) {
                _result = new UserDownloads(_cursor.getString(_cursorIndexOfDownloadedFile), _cursor.getString(_cursorIndexOfParentFileLocation), _cursor.getString(_cursorIndexOfFileLocation), this.__converters.convertToUserInfo(_cursor.getString(_cursorIndexOfUserInfo)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public boolean hasItem(String name) {
        // `EXISTS` stops at the first match, so it only tests for presence and never builds full
        // row objects.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT * FROM userDownloads WHERE downloadedFile == ?)", 1);
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // EXISTS yields a single row holding 0 or 1. The method returns false when no row
            // matches or when name is null.
            return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
