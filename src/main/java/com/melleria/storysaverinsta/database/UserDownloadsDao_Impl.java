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
 * Room data access for the userDownloads table. The delete, lookup and exists queries all match
 * rows by downloadedFile.
 */
public final class UserDownloadsDao_Impl implements UserDownloadsDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UserDownloads> __insertionAdapterOfUserDownloads;
    private final EntityDeletionOrUpdateAdapter<UserDownloads> __deletionAdapterOfUserDownloads;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteUser;
    private final Converters __converters = new Converters();

    public UserDownloadsDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfUserDownloads = new EntityInsertionAdapter<UserDownloads>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                // INSERT OR IGNORE skips a row that breaks a key or unique constraint instead of
                // replacing it. Inserting the same file twice therefore keeps the first row's
                // locations and userInfo.
                return "INSERT OR IGNORE INTO `userDownloads` (`downloadedFile`,`parentFileLocation`,`fileLocation`,`userInfo`) VALUES (?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, UserDownloads userDownloads) {
                // Placeholders are 1-based and must follow the column order of the INSERT above. A
                // null field is bound as SQL NULL instead of being passed to bindString.
                if (userDownloads.getDownloadedFile() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, userDownloads.getDownloadedFile());
                }
                if (userDownloads.getParentFileLocation() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, userDownloads.getParentFileLocation());
                }
                if (userDownloads.getFileLocation() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, userDownloads.getFileLocation());
                }
                // userInfo is stored as the string this converter returns. getDownloadList and
                // findName read it back through convertTotUserInfo, so the two conversions must
                // stay in step.
                String convertUserInfo = UserDownloadsDao_Impl.this.__converters.convertUserInfo(userDownloads.getUserInfo());
                if (convertUserInfo == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, convertUserInfo);
                }
            }
        };
        this.__deletionAdapterOfUserDownloads = new EntityDeletionOrUpdateAdapter<UserDownloads>(roomDatabase) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public String createQuery() {
                // With a null downloadedFile this binds NULL, and "= NULL" never matches in SQL,
                // so nothing is deleted.
                return "DELETE FROM `userDownloads` WHERE `downloadedFile` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, UserDownloads userDownloads) {
                if (userDownloads.getDownloadedFile() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, userDownloads.getDownloadedFile());
                }
            }
        };
        // Shared statements are compiled once and reused. Every acquire must be paired with a
        // release, which the methods below do in finally.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM userDownloads";
            }
        };
        this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "Delete From userDownloads WHERE downloadedFile == ?";
            }
        };
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public void insert(UserDownloads userDownloads) {
        // Runs synchronously on the caller's thread in its own transaction. If the insert throws
        // before setTransactionSuccessful, endTransaction in finally rolls it back.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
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
            this.__deletionAdapterOfUserDownloads.handle(userDownloads);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is released after endTransaction in finally, so it is returned even when
        // the delete throws.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(acquire);
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public void deleteUser(String str) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteUser.acquire();
        // A null key binds SQL NULL, which equals nothing, so no row is deleted.
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteUser.release(acquire);
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public List<UserDownloads> getDownloadList() {
        String str = "SELECT * FROM userDownloads ORDER BY downloadedFile ASC";
        // The query takes zero bind arguments. It is released only after the cursor is closed.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(str, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // Columns are looked up by name because SELECT * gives no fixed order. A missing
            // column throws instead of reading the wrong data.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "downloadedFile");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "parentFileLocation");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "fileLocation");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "userInfo");
            // The list is sized from the row count. An empty table gives an empty list, never
            // null.
            ArrayList<UserDownloads> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String string = query.getString(columnIndexOrThrow);
                String string2 = query.getString(columnIndexOrThrow2);
                String string3 = query.getString(columnIndexOrThrow3);
                UserInfo convertTotUserInfo = this.__converters.convertTotUserInfo(query.getString(columnIndexOrThrow4));
                arrayList.add(new UserDownloads(string, string2, string3, convertTotUserInfo));
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public UserDownloads findName(String str) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM userDownloads WHERE downloadedFile == ?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        UserDownloads userDownloads = null;
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "downloadedFile");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "parentFileLocation");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "fileLocation");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "userInfo");
            // Only the first matching row is read. The result is null when nothing matches,
            // including when str is null.
            if (query.moveToFirst()) {
                userDownloads = new UserDownloads(query.getString(columnIndexOrThrow), query.getString(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), this.__converters.convertTotUserInfo(query.getString(columnIndexOrThrow4)));
            }
            return userDownloads;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadsDao
    public boolean hasItem(String str) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT * FROM userDownloads WHERE downloadedFile == ?)", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // EXISTS yields a single row holding 0 or 1. The method returns false when no row
            // matches or when str is null.
            return query.moveToFirst() && query.getInt(0) != 0;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
