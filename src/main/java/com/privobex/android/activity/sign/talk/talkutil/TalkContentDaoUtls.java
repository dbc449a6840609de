/*
 * Static helpers over the TalkNewsDao taken from the UILApplication's DaoSession: insert, update,
 * count, delete and query chat messages. Two separate flags are kept per row. isRead is a read
 * receipt that only matters for our own sent messages (NewsType 0). hasSee records whether a
 * received message (NewsType 1) has been viewed locally. Every query helper returns a non-null
 * list, so callers can check size() directly. Every method needs a Context whose application
 * context is a UILApplication, or the cast throws ClassCastException.
 */
package com.privobex.android.activity.sign.talk.talkutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralnoto.privobex.TalkNewsDao;
import com.ralnoto.privobex.bean.TalkNews;
import com.privobex.android.activity.sign.SingAfterActivity;
import com.privobex.android.activity.sign.talk.TalkActivity;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.UILApplication;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.List;

public class TalkContentDaoUtls {

    /**
     * 获取GreenDao的操作类
     *
     * @param activity activity
     * @return GreenDao的操作类
     */
    public static TalkNewsDao getNoteDao(Context activity) {
        // The DAO comes from the application-wide DaoSession, so all helpers share one session and
        // its database.
        return ((UILApplication) activity.getApplicationContext())
                .getDaoSession().getTalkNewsDao();
    }

    /**
     * 获得当前数据库
     *
     * @param activity activity
     * @return 当前数据库
     */
    public static SQLiteDatabase getDb(Context activity) {
        return ((UILApplication) activity.getApplicationContext()).getDb();
    }


    /**
     * 添加聊天消息
     *
     * @param activity
     * @param newsId        消息id
     * @param newContent    消息内容
     * @param isSendSuccess 发送状态
     * @param hasSee        是否已经查看
     * @param sendTime      消息发送的时间戳
     * @param sendTimeStr   消息发送的时间字符串
     * @param newsType      1 表示收到的消息 0 表示自己发送的
     * @param sender        发送人
     * @param sendName      发送人的名字
     * @param isRead        0 未读 1 已读
     * @param msgType       消息类型
     */
    public static void addPassenger(Context activity, String newsId, String newContent, int isSendSuccess
            , boolean hasSee, long sendTime, String sendTimeStr, int newsType, String sender, String sendName,
                                    int isRead, int msgType) {
        TalkNews notes = new TalkNews(null, newsId, newContent, isSendSuccess, hasSee, sendTime
                , sendTimeStr, newsType, sender, sendName, isRead, msgType);
        // insert does not check for an existing NewsId; getTalkMessage calls querySqlByMsgId first
        // to avoid duplicates.
        getNoteDao(activity).insert(notes);
    }

    public static void addPassenger(Context activity, TalkNews talkNewses) {
        // A new TalkNews is built with a null first field and inserted, so the object the caller
        // passed in is not the one handed to the DAO.
        TalkNews notes = new TalkNews(null, talkNewses.getNewsId(), talkNewses.getNewsContent()
                , talkNewses.getIsSendSuccess(), talkNewses.getHasSee(), talkNewses.getSendTime()
                , talkNewses.getSendTimeStr(), talkNewses.getNewsType(),
                talkNewses.getSender(), talkNewses.getSendName(), talkNewses.getIsRead(), talkNewses.getMsgType());
        getNoteDao(activity).insert(notes);
    }

    // 获取数据总条数
    public static long getCount(Context context) {
        // Counts every row, sent and received alike.
        long book_count = getNoteDao(context).queryBuilder().count();
        return book_count;
    }

    /**
     * 清空所有数据 谨慎使用
     *
     * @param activity activity
     */
    public static void deleteAll(Context activity) {
        getNoteDao(activity).deleteAll();
        // The saved last message id is reset to "0" together with the table, so the next fetch's
        // lastMsgId matches the now-empty store.
        TalkActivity.setLastMsgId(activity, "0");
    }

    /**
     * 修改消息
     *
     * @param activity     activity
     * @param talkNewses talkNewses
     */
    public static void upDataPassenger(Context activity, TalkNews talkNewses) {
        // update writes back an entity the DAO already knows, such as a row returned by one of the
        // queries below.
        getNoteDao(activity).update(talkNewses);
    }


    /**
     * 按发送时间升序查询全部消息
     *
     * @param context   上下文
     * @return 全部消息
     */
    public static List<TalkNews> querySql(Context context) {
        Query<TalkNews> query = getNoteDao(context).queryBuilder().orderAsc(TalkNewsDao.
                Properties.SendTime).build();
        List<TalkNews> notes = query.list();
        // If the query returns no rows, a fresh ArrayList is substituted so callers never receive
        // null. The other query helpers use the same pattern.
        if (notes.size() <= 0) {
            notes = new ArrayList<>();
        }
        return notes;
    }

    /**
     * 按发送时间降序分页查询，每页20项
     *
     * @return 当前页数据  页数从0开始
     */
    public static List<TalkNews> querySqlLimit(Context context, int indexPage) {
        // Page n skips n*20 rows of the newest-first ordering. Page 0 holds the 20 newest
        // messages; page 2 holds rows 40 to 59.
        Query<TalkNews> query = getNoteDao(context).queryBuilder()
                .offset(indexPage * 20).limit(20).orderDesc(TalkNewsDao.Properties.SendTime).build();
        List<TalkNews> notes = query.list();
        if (notes.size() <= 0) {
            notes = new ArrayList<>();
        }
        return notes;
    }

    /**
     * 查询发送时间等于key的数据
     *
     * @param context 上下文
     * @param key     发送时间戳
     * @return 查询数据库对应当前key的结果
     */
    public static List<TalkNews> querySqlByKey(Context context, long key) {
        // This is an exact timestamp match, so several messages sharing one SendTime are all
        // returned.
        Query<TalkNews> query = getNoteDao(context).queryBuilder().where(TalkNewsDao
                .Properties.SendTime.eq(key)).orderAsc(TalkNewsDao.Properties.SendTime).build();
        List<TalkNews> notes = query.list();
        if (notes.size() <= 0) {
            notes = new ArrayList<>();
        }
        return notes;
    }

    /**
     * 通过消息id查找聊天记录的具体消息内容
     *
     * @param context 上下文
     * @param msgId   消息id
     * @return 对应消息id的消息
     */
    public static List<TalkNews> querySqlByMsgId(Context context, String msgId) {
        Query<TalkNews> query = getNoteDao(context).queryBuilder().where(TalkNewsDao
                .Properties.NewsId.eq(msgId)).build();
        List<TalkNews> notes = query.list();
        if (notes.size() <= 0) {
            notes = new ArrayList<>();
        }
        return notes;
    }

    /**
     * 查询自己发送的消息中对应已读状态的数据
     *
     * @param context 上下文
     * @param key     数据库对应查询的当状态
     * @return 查询数据库对应当状态的结果
     */
    public static List<TalkNews> querySqlByIsRead(Context context, int key) {
        // The NewsType 0 condition is fixed, so only our own sent messages are ever returned,
        // whatever key is passed.
        Query<TalkNews> query = getNoteDao(context).queryBuilder().where(TalkNewsDao
                        .Properties.IsRead.eq(key),
                TalkNewsDao.Properties.NewsType.eq(0)).build();
        List<TalkNews> notes = query.list();
        if (notes.size() <= 0) {
            notes = new ArrayList<>();
        }
        return notes;
    }

    /**
     * 将当前数据库所有消息id小于等于lastMsgId的未读数据设为已读状态
     *
     * @param context   上下文
     * @param lastMsgId 对方最后已读的消息id
     */
    public static void setNewsIsRead(Context context, String lastMsgId) {
        List<TalkNews> notes = querySqlByIsRead(context, 0);
        for (int i = 0; i < notes.size(); i++) {
            TalkNews news = notes.get(i);
            try {
                // Ids are compared as ints, not strings. With lastMsgId "42", unread rows with ids
                // 40 and 42 become read and 43 stays unread. A non-numeric or null id throws
                // inside the try, so that row is skipped and the loop continues.
                int current = Integer.parseInt(news.getNewsId());
                int yiduId = Integer.parseInt(lastMsgId);
                //消息id不大于lastMsgId的未读消息修改为已读状态
                if (current > yiduId) {
                    continue;
                } else {
                    news.setIsRead(1);
                    // Each row is updated separately as it is marked, not in one batch.
                    TalkContentDaoUtls.upDataPassenger(context, news);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // hasSee false 未查看 true 已查看
    // type 1 表示收到的消息 0 表示自己发送的
    //查询所有未查看的收到消息
    public static List<TalkNews> querySqlNoLook(Context context) {
        // Returns received messages whose hasSee flag is still false; this set drives the unseen
        // count and setLookAll.
        Query<TalkNews> query = getNoteDao(context).queryBuilder().where(TalkNewsDao.Properties
                        .HasSee.eq(false),
                TalkNewsDao.Properties.NewsType.eq(1)).build();
        List<TalkNews> notes = query.list();
        if (notes.size() <= 0) {
            notes = new ArrayList<>();
        }
        return notes;
    }

    //未读消息个数
    public static int querySqlNoLookCount(Context context) {
        List<TalkNews> notes = querySqlNoLook(context);
        int count;
        if (notes.size() > 0) {
            // The count is simply the list size, 0 when nothing is unseen.
            count = notes.size();
        } else {
            count = 0;
        }
        return count;
    }


    /**
     * 设置全部已查看状态
     *
     * @param context
     */
    public static void setLookAll(Context context) {
        List<TalkNews> list = querySqlNoLook(context);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TalkNews notes = list.get(i);
                // Each unseen received row is flagged seen and written back, which brings
                // querySqlNoLookCount to 0.
                notes.setHasSee(true);
                upDataPassenger(context, notes);
            }
        }
        // The message tip on SingAfterActivity is refreshed only while its static instance
        // reference is set.
        if (SingAfterActivity.singAfterActivity != null) {
            SingAfterActivity.setNewsTips();
        }
    }

    //查询最新一条收到的消息
    public static List<TalkNews> querySqlPushNotificationTalkMessage(Context context) {

        // Orders received messages newest first by SendTime and keeps one, so the list holds the
        // latest received message or is empty.
        Query<TalkNews> query = getNoteDao(context).queryBuilder().offset(0).limit(1)
                .where(TalkNewsDao.Properties.NewsType.eq(1))
                .orderDesc(TalkNewsDao.Properties.SendTime).build();
        List<TalkNews> notes = query.list();
        if (notes.size() <= 0) {
            LogUtils.setLog("用户的为存储", "xxxxxx");
            notes = new ArrayList<>();
        }
        return notes;
    }


}
