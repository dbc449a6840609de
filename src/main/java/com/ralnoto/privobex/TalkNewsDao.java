package com.ralnoto.privobex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ralnoto.privobex.bean.TalkNews;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table TALK_NEWS.
*/
public class TalkNewsDao extends AbstractDao<TalkNews, Long> {

    public static final String TABLENAME = "TALK_NEWS";

    /**
     * Properties of entity TalkNews.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal must match the column's position in createTable and its cursor offset in
         * readEntity, and the bind index is the ordinal plus one. Id maps to "_id", the column
         * name Android cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NewsId = new Property(1, String.class, "NewsId", false, "NEWS_ID");
        public final static Property NewsContent = new Property(2, String.class, "NewsContent", false, "NEWS_CONTENT");
        public final static Property IsSendSuccess = new Property(3, Integer.class, "IsSendSuccess", false, "IS_SEND_SUCCESS");
        public final static Property HasSee = new Property(4, Boolean.class, "HasSee", false, "HAS_SEE");
        public final static Property SendTime = new Property(5, Long.class, "SendTime", false, "SEND_TIME");
        public final static Property SendTimeStr = new Property(6, String.class, "SendTimeStr", false, "SEND_TIME_STR");
        public final static Property NewsType = new Property(7, Integer.class, "NewsType", false, "NEWS_TYPE");
        public final static Property Sender = new Property(8, String.class, "Sender", false, "SENDER");
        public final static Property SendName = new Property(9, String.class, "SendName", false, "SEND_NAME");
        public final static Property IsRead = new Property(10, Integer.class, "IsRead", false, "IS_READ");
        public final static Property MsgType = new Property(11, Integer.class, "MsgType", false, "MSG_TYPE");
    };


    public TalkNewsDao(DaoConfig config) {
        super(config);
    }
    
    public TalkNewsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this can run on every open without failing on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here is the contract for bindValues (1-based indexes) and readEntity
        // (offset plus ordinal). Adding or moving a column means changing all three. '_id' INTEGER
        // PRIMARY KEY makes it SQLite's rowid alias.
        db.execSQL("CREATE TABLE " + constraint + "'TALK_NEWS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NEWS_ID' TEXT," + // 1: NewsId
                "'NEWS_CONTENT' TEXT," + // 2: NewsContent
                "'IS_SEND_SUCCESS' INTEGER," + // 3: IsSendSuccess
                "'HAS_SEE' INTEGER," + // 4: HasSee
                "'SEND_TIME' INTEGER," + // 5: SendTime
                "'SEND_TIME_STR' TEXT," + // 6: SendTimeStr
                "'NEWS_TYPE' INTEGER," + // 7: NewsType
                "'SENDER' TEXT," + // 8: Sender
                "'SEND_NAME' TEXT," + // 9: SendName
                "'IS_READ' INTEGER," + // 10: IsRead
                "'MSG_TYPE' INTEGER);"); // 11: MsgType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TALK_NEWS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TalkNews entity) {
        // The statement is reused across entities. A null field skips its bind, so without
        // clearing, the previous entity's value would be written instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid;
            // updateKeyAfterInsert copies it back.
            stmt.bindLong(1, id);
        }
 
        String NewsId = entity.getNewsId();
        if (NewsId != null) {
            stmt.bindString(2, NewsId);
        }
 
        String NewsContent = entity.getNewsContent();
        if (NewsContent != null) {
            stmt.bindString(3, NewsContent);
        }
 
        Integer IsSendSuccess = entity.getIsSendSuccess();
        if (IsSendSuccess != null) {
            stmt.bindLong(4, IsSendSuccess);
        }
 
        Boolean HasSee = entity.getHasSee();
        if (HasSee != null) {
            // Booleans are stored as INTEGER 1 or 0.
            stmt.bindLong(5, HasSee ? 1l: 0l);
        }
 
        Long SendTime = entity.getSendTime();
        if (SendTime != null) {
            stmt.bindLong(6, SendTime);
        }
 
        String SendTimeStr = entity.getSendTimeStr();
        if (SendTimeStr != null) {
            stmt.bindString(7, SendTimeStr);
        }
 
        Integer NewsType = entity.getNewsType();
        if (NewsType != null) {
            stmt.bindLong(8, NewsType);
        }
 
        String Sender = entity.getSender();
        if (Sender != null) {
            stmt.bindString(9, Sender);
        }
 
        String SendName = entity.getSendName();
        if (SendName != null) {
            stmt.bindString(10, SendName);
        }
 
        Integer IsRead = entity.getIsRead();
        if (IsRead != null) {
            stmt.bindLong(11, IsRead);
        }
 
        Integer MsgType = entity.getMsgType();
        if (MsgType != null) {
            stmt.bindLong(12, MsgType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity start partway through a row, for example after another
        // table's columns in a joined query. Column offset + 0 is always _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TalkNews readEntity(Cursor cursor, int offset) {
        // A NULL column becomes null rather than 0, false or an empty string. For HasSee any
        // nonzero value reads as true, so a stored 2 gives true.
        TalkNews entity = new TalkNews( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // NewsId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // NewsContent
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // IsSendSuccess
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // HasSee
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // SendTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // SendTimeStr
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // NewsType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Sender
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // SendName
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // IsRead
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // MsgType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TalkNews entity, int offset) {
        // Every field is overwritten, and NULL columns set null, so no stale values from the
        // entity survive a refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNewsId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNewsContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsSendSuccess(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setHasSee(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setSendTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSendTimeStr(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNewsType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSender(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSendName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsRead(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setMsgType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TalkNews entity, long rowId) {
        // rowId is the row SQLite wrote, either the bound id or the one it assigned. Storing it
        // lets later update and delete calls find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TalkNews entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Entities have the single _id key, so they can be updated in place.
        return true;
    }
    
}
