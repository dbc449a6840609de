package com.ralnoto.privobex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 数据库入口：注册 TalkNewsDao，建表/删表，并创建 DaoSession
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates every table of the schema (only TALK_NEWS).
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        TalkNewsDao.createTable(db, ifNotExists);
    }

    /**
     * Drops every table of the schema (only TALK_NEWS).
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        TalkNewsDao.dropTable(db, ifExists);
    }

    /**
     * Opens the database at SCHEMA_VERSION and creates the tables on first use. Subclasses decide
     * what an upgrade does.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }

    /**
     * Upgrades by dropping and recreating the tables, so stored rows are lost on a version change.
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TalkNewsDao.class);
    }

    /**
     * A session with an identity scope: loading the same row twice returns the same object.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
