/*
 * Opens the chat-record database once per process start and shares the writable database and a
 * single greenDAO session through the two getters.
 */
package com.privobex.android.util;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.ralnoto.privobex.DaoMaster;
import com.ralnoto.privobex.DaoSession;

/**
 * 应用入口（AndroidManifest 的 application android:name），持有导游聊天记录的 greenDAO 数据库
 */
public class UILApplication extends Application {

    /** Kept apart from OrderMgr's privobex.db. */
    private static final String TALK_DB_NAME = "talk_news.db";

    private SQLiteDatabase db;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, TALK_DB_NAME, null);
        // On first use this creates the file and its table; DevOpenHelper drops and rebuilds the
        // table when the schema version changes.
        db = helper.getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }
}
