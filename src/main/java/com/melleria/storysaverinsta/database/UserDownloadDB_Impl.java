/*
 * Implements the UserDownloadDB Room database with two tables, userDownloads keyed by
 * downloadedFile and User keyed by userName, all of their columns non-null TEXT. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, validates and opens the schema at version
 * 1, then hands it to the configured open-helper factory. On open it records the database and
 * starts the invalidation tracker for both tables before running registered callbacks. The two DAO
 * accessors each create their DAO lazily, once, and return that instance to every later caller.
 */
package com.melleria.storysaverinsta.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class UserDownloadDB_Impl extends UserDownloadDB {
    /**
     * volatile so the unsynchronized first read in the accessors sees a fully built DAO; writes
     * happen only inside synchronized(this).
     */
    private volatile UserDao _userDao;
    private volatile UserDownloadsDao _userDownloadsDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version. RoomOpenHelper compares the first hash string with the one
        // stored in room_master_table to detect a schema that differs from this code.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `userDownloads` (`downloadedFile` TEXT NOT NULL, `parentFileLocation` TEXT NOT NULL, `fileLocation` TEXT NOT NULL, `userInfo` TEXT NOT NULL, PRIMARY KEY(`downloadedFile`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`userName` TEXT NOT NULL, `profileUrl` TEXT NOT NULL, `userDownloadList` TEXT NOT NULL, PRIMARY KEY(`userName`))");
                // room_master_table keeps the identity hash that later opens check; the string
                // inserted here must equal the first hash passed to RoomOpenHelper below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ad6335550eb8acbceb26185ba4773622')");
            }

            // Drops both data tables, then tells each registered callback about the destructive
            // migration; room_master_table is left in place.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `userDownloads`");
                _db.execSQL("DROP TABLE IF EXISTS `User`");
                if (UserDownloadDB_Impl.this.mCallbacks != null) {
                    int _size = UserDownloadDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        UserDownloadDB_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            protected void onCreate(SupportSQLiteDatabase _db) {
                if (UserDownloadDB_Impl.this.mCallbacks != null) {
                    int _size = UserDownloadDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        UserDownloadDB_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // mDatabase is set and the invalidation tracker initialized before the callbacks run,
            // so a callback already sees a usable database.
            public void onOpen(SupportSQLiteDatabase _db) {
                UserDownloadDB_Impl.this.mDatabase = _db;
                UserDownloadDB_Impl.this.internalInitInvalidationTracker(_db);
                if (UserDownloadDB_Impl.this.mCallbacks != null) {
                    int _size = UserDownloadDB_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        UserDownloadDB_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Drops any FTS sync triggers before a migration runs.
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected columns for each table and compares them with what
            // TableInfo.read finds on disk: TEXT, not null, primary-key position 1 for the key and
            // 0 for the rest. A mismatch in userDownloads returns at once, so User is checked only
            // when userDownloads matches. The failure text lists both the Expected and the Found
            // layouts.
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsUserDownloads = new HashMap<>(4);
                _columnsUserDownloads.put("downloadedFile", new TableInfo.Column("downloadedFile", "TEXT", true, 1, null, 1));
                _columnsUserDownloads.put("parentFileLocation", new TableInfo.Column("parentFileLocation", "TEXT", true, 0, null, 1));
                _columnsUserDownloads.put("fileLocation", new TableInfo.Column("fileLocation", "TEXT", true, 0, null, 1));
                _columnsUserDownloads.put("userInfo", new TableInfo.Column("userInfo", "TEXT", true, 0, null, 1));
                // The two empty sets mean no foreign keys and no indices are expected.
                TableInfo _infoUserDownloads = new TableInfo("userDownloads", _columnsUserDownloads, new HashSet(0), new HashSet(0));
                TableInfo _existingUserDownloads = TableInfo.read(_db, "userDownloads");
                if (!_infoUserDownloads.equals(_existingUserDownloads)) {
                    return new RoomOpenHelper.ValidationResult(false, "userDownloads(com.melleria.storysaverinsta.database.UserDownloads).\n Expected:\n" + _infoUserDownloads + "\n Found:\n" + _existingUserDownloads);
                }
                HashMap<String, TableInfo.Column> _columnsUser = new HashMap<>(3);
                _columnsUser.put("userName", new TableInfo.Column("userName", "TEXT", true, 1, null, 1));
                _columnsUser.put("profileUrl", new TableInfo.Column("profileUrl", "TEXT", true, 0, null, 1));
                _columnsUser.put("userDownloadList", new TableInfo.Column("userDownloadList", "TEXT", true, 0, null, 1));
                TableInfo _infoUser = new TableInfo("User", _columnsUser, new HashSet(0), new HashSet(0));
                TableInfo _existingUser = TableInfo.read(_db, "User");
                if (_infoUser.equals(_existingUser)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "User(com.melleria.storysaverinsta.database.User).\n Expected:\n" + _infoUser + "\n Found:\n" + _existingUser);
            }
        }, "ad6335550eb8acbceb26185ba4773622", "5636c3c02b079e8f786b655684f72856");
        // Builds the open-helper configuration from the Room configuration's name, with the
        // RoomOpenHelper as callback, so creation, validation and onOpen run when the factory's
        // helper opens the file.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(_openHelper);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no shadow tables and no views; only the two named tables are watched
        // for changes.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "userDownloads", "User");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Refuses to run on the main thread.
        assertNotMainThread();
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            // Both tables are emptied in one transaction, so a failure rolls back and leaves
            // neither half cleared.
            beginTransaction();
            _db.execSQL("DELETE FROM `userDownloads`");
            _db.execSQL("DELETE FROM `User`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // After the transaction ends, a full WAL checkpoint is forced. VACUUM runs only when
            // no outer transaction is still open, because SQLite rejects VACUUM inside a
            // transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadDB
    public UserDownloadsDao userDownloadDao() {
        UserDownloadsDao userDownloadsDao;
        if (this._userDownloadsDao != null) {
            return this._userDownloadsDao;
        }
        synchronized (this) {
            if (this._userDownloadsDao == null) {
                this._userDownloadsDao = new UserDownloadsDao_Impl(this);
            }
            userDownloadsDao = this._userDownloadsDao;
        }
        return userDownloadsDao;
    }

    @Override // com.melleria.storysaverinsta.database.UserDownloadDB
    public UserDao user() {
        UserDao userDao;
        if (this._userDao != null) {
            return this._userDao;
        }
        synchronized (this) {
            if (this._userDao == null) {
                this._userDao = new UserDao_Impl(this);
            }
            userDao = this._userDao;
        }
        return userDao;
    }
}
