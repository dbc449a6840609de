package com.ralnoto.privobex;

import android.database.sqlite.SQLiteDatabase;

import com.ralnoto.privobex.bean.TalkNews;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig talkNewsDaoConfig;

    private final TalkNewsDao talkNewsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that this session owns its identity scope. Other sessions built
        // from the same config map keep separate caches of TalkNews objects.
        talkNewsDaoConfig = daoConfigMap.get(TalkNewsDao.class).clone();
        talkNewsDaoConfig.initIdentityScope(type);

        talkNewsDao = new TalkNewsDao(talkNewsDaoConfig, this);

        registerDao(TalkNews.class, talkNewsDao);
    }
    
    public void clear() {
        // Empties only the cached entities. Rows in the database are left as they are.
        talkNewsDaoConfig.getIdentityScope().clear();
    }

    public TalkNewsDao getTalkNewsDao() {
        return talkNewsDao;
    }

}
