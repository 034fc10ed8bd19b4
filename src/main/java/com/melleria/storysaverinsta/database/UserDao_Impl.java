/*
 * Implements UserDao over the User table, whose userName column is the primary key, by pairing
 * each method with a prepared SQL statement. Writes go through insertion, deletion and update
 * adapters or shared statements built once in the constructor. Reads acquire a pooled
 * RoomSQLiteQuery, turn cursor rows into User objects and release the query in finally. The
 * userDownloadList column holds text from Converters, so writes encode the list to a string and
 * reads parse it back with userJsonToList. Every method asserts it is not inside a suspending
 * transaction before touching the database.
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

public final class UserDao_Impl implements UserDao {
    private final RoomDatabase __db;
    private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;
    private final EntityInsertionAdapter<User> __insertionAdapterOfUser;
    private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;
    /**
     * One Converters instance serves two paths: it encodes userDownloadList on insert and update,
     * and decodes it in downloadList and findUserName.
     */
    private final Converters __converters = new Converters();
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllUsers;
    private final SharedSQLiteStatement __preparedStmtOfDeleteSelectedUser;

    public UserDao_Impl(RoomDatabase database) {
        this.__db = database;
        // INSERT OR IGNORE means inserting a User whose userName already exists leaves the stored
        // row as it was and throws nothing, so changing a row needs updateUser. Under IGNORE,
        // SQLite also skips a row that breaks a NOT NULL column.
        this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(database) {
            public String createQuery() {
                return "INSERT OR IGNORE INTO `User` (`userName`,`profileUrl`,`userDownloadList`) VALUES (?,?,?)";
            }

            // Bind positions follow the column list in createQuery: 1 userName, 2 profileUrl, 3
            // the encoded download list. A null field is bound as SQL NULL.
            public void bind(SupportSQLiteStatement statement, User value) {
                if (value.getUserName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getUserName());
                }
                if (value.getProfileUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getProfileUrl());
                }
                // The whole list becomes one string; a null from the converter is bound as NULL
                // like the other fields.
                String _tmp = UserDao_Impl.this.__converters.convertUserDownloadList(value.getUserDownloadList());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
            }
        };
        // Matches on the key alone, so any User carrying the right userName removes the row
        // whatever its other fields hold.
        this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(database) {
            public String createQuery() {
                return "DELETE FROM `User` WHERE `userName` = ?";
            }

            public void bind(SupportSQLiteStatement statement, User value) {
                if (value.getUserName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getUserName());
                }
            }
        };
        // Rewrites all three columns of the row matched by parameter 4. A User whose name matches
        // no row changes nothing. OR ABORT makes a constraint failure, such as a null profileUrl,
        // abort the statement with an exception.
        this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(database) {
            public String createQuery() {
                return "UPDATE OR ABORT `User` SET `userName` = ?,`profileUrl` = ?,`userDownloadList` = ? WHERE `userName` = ?";
            }

            public void bind(SupportSQLiteStatement statement, User value) {
                if (value.getUserName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getUserName());
                }
                if (value.getProfileUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getProfileUrl());
                }
                String _tmp = UserDao_Impl.this.__converters.convertUserDownloadList(value.getUserDownloadList());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
                // The WHERE key is bound from the same getUserName as parameter 1, so this update
                // can never rename a row.
                if (value.getUserName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getUserName());
                }
            }
        };
        // Shared statements are compiled once and lent out through acquire and release. Each
        // caller must release so the next call can reuse the statement.
        this.__preparedStmtOfDeleteAllUsers = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM User";
            }
        };
        // Same effect as the deletion adapter, but it takes a bare name instead of a User.
        this.__preparedStmtOfDeleteSelectedUser = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "Delete From User WHERE userName == ?";
            }
        };
    }

    @Override // com.melleria.storysaverinsta.database.UserDao
    public void insertUser(User user) {
        // Each write wraps its single statement in a transaction. If the adapter throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the change back.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfUser.insert(user);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDao
    public void deleteUser(User user) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The affected-row count is discarded, so deleting a user that is not stored is
            // silent.
            this.__deletionAdapterOfUser.handle(user);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDao
    public void updateUser(User user) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfUser.handle(user);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDao
    public void deleteAllUsers() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back to the pool even if the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllUsers.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllUsers.release(_stmt);
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDao
    public void deleteSelectedUser(String userName) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteSelectedUser.acquire();
        // A null name binds NULL. Since userName == NULL is never true in SQL, that call deletes
        // nothing.
        if (userName == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userName);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteSelectedUser.release(_stmt);
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDao
    public List<User> downloadList() {
        // The 0 is the bind-argument count. The pooled query is returned through release in the
        // finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM User ORDER BY userName ASC", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column indices are looked up by name once, before the loop; a missing column throws
            // instead of reading the wrong field.
            int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
            int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profileUrl");
            int _cursorIndexOfUserDownloadList = CursorUtil.getColumnIndexOrThrow(_cursor, "userDownloadList");
            // Presized to the row count; an empty table yields an empty list, not null.
            List<User> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                String _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
                // Each row's download-list text is decoded back into a list by the same Converters
                // used on write.
                _result.add(new User(_tmpUserName, _tmpProfileUrl, this.__converters.userJsonToList(_cursor.getString(_cursorIndexOfUserDownloadList))));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDao
    public User findUserName(String userName) {
        User _result;
        // Returns the first matching row, or null when none matches. At most one row can match
        // because userName is the primary key. A null argument never matches, since == NULL is
        // never true, so it yields null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM User WHERE userName == ?", 1);
        if (userName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userName);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
            int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profileUrl");
            int _cursorIndexOfUserDownloadList = CursorUtil.getColumnIndexOrThrow(_cursor, "userDownloadList");
            if (_cursor.moveToFirst()) {
                String _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                String _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
                _result = new User(_tmpUserName, _tmpProfileUrl, this.__converters.userJsonToList(_cursor.getString(_cursorIndexOfUserDownloadList)));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDao
    public boolean isPresent(String userName) {
        // EXISTS returns one row holding 0 or 1, and a nonzero column 0 means a row with that name
        // is stored. The moveToFirst false branch returns false as a guard.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT * FROM User WHERE userName == ?)", 1);
        if (userName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userName);
        }
        this.__db.assertNotSuspendingTransaction();
        boolean _result = false;
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                if (_cursor.getInt(0) != 0) {
                    _result = true;
                }
                return _result;
            }
            return false;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
