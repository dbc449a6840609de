/*
 * Drives the tourist–guide chat screen under Robolectric, starting from a tour card and checking
 * both the local TALK_NEWS store and the shown list. The first test covers several steps: guide
 * messages arrive and are stored, an own message is stored as pending and then marked sent under
 * the server's id, and read receipts move both ways when the screen is reopened. The second test
 * covers an empty send, a failed send and paging older messages on pull-down. The helpers share
 * one pattern: openChat and close bracket each visit, row scrolls to a position and waits for it
 * to be laid out, and stored and items read the local store and the server's record.
 */
package com.privobex.android.activity.sign.talk;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.sign.CheckIn;
import com.privobex.android.activity.sign.SingAfterActivity;
import com.privobex.android.activity.sign.talk.talkutil.TalkContentDaoUtls;
import com.privobex.android.util.DateUtils;
import com.ralnoto.privobex.bean.TalkNews;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

    /**
     * Both the DAO calls and the activity use this application context, so queries here read the
     * same database the screen writes to.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clicking the card's news layout is what starts the chat, and CheckIn.next is then asked for
     * the TalkActivity that the click launched.
     */
    private static ActivityController<TalkActivity> openChat(SingAfterActivity card) {
        card.findViewById(R.id.news_layout).performClick();
        return CheckIn.next(TalkActivity.class);
    }

    /** Back, and the screen is gone (its list and adapter are kept in static fields until then). */
    private static void close(ActivityController<TalkActivity> chat) {
        // Back is pressed first so the activity handles it itself, and the controller then runs
        // pause, stop and destroy in Android's lifecycle order.
        chat.get().onBackPressed();
        chat.pause().stop().destroy();
    }

    private static RecyclerView list(TalkActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.message_recycler_view);
    }

    private static int rows(TalkActivity chat) {
        RecyclerView list = list(chat);
        // A list with no adapter yet counts as zero rows, so the waits on rows() can poll before
        // the first load without a NullPointerException.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row view at this position, laid out. */
    private static View row(TalkActivity chat, int position) {
        RecyclerView list = list(chat);
        // RecyclerView only builds holders near the viewport, so a far position has no holder
        // until it is scrolled to and a layout pass runs; the wait covers that pass.
        list.scrollToPosition(position);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A message under a time label shows its whole text, own messages in the right half, the guide's in the left. */
    private static void assertWholeAt(TalkActivity chat, View row, boolean own) {
        TextView message = (TextView) row.findViewById(R.id.item_message_tv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_time_tv).getVisibility());
        // This is the width the text needs on one line: its measured width plus the total left and
        // right padding.
        float text = message.getPaint().measureText(message.getText().toString()) + message.getTotalPaddingLeft() + message.getTotalPaddingRight();
        // The bubble must fit the whole text, or half the list when the text is longer and wraps;
        // for a 300 px list, a long message needs at least 150 px.
        assertTrue(message.getWidth() >= Math.min(text, list(chat).getWidth() / 2));
        int[] at = new int[2];
        // The x position of the bubble's left edge in the window, compared with the list's
        // midpoint: own messages start right of it, the guide's start left of it.
        message.getLocationInWindow(at);
        int middle = list(chat).getWidth() / 2;
        assertTrue(own ? at[0] > middle : at[0] < middle);
    }

    private static TalkNews stored(String content) {
        // Scans every stored row and returns the first whose content matches, or null, so callers
        // that dereference the result expect the message to exist.
        for (TalkNews n : TalkContentDaoUtls.querySql(app())) if (content.equals(n.getNewsContent())) return n;
        return null;
    }

    @Test
    public void guideMessagesAreStoredAndReadAndOwnMessageIsSent() throws Exception {
        // The phone number picks the tourist, and the two messages expected below are the ones the
        // server holds for this one.
        SingAfterActivity card = CheckIn.tourCard(AppHost.home(), "91234567");
        ActivityController<TalkActivity> open = openChat(card);
        TalkActivity chat = open.get();
        assertEquals("導遊：Peter Chan", ((TextView) chat.findViewById(R.id.name_tv)).getText().toString());

        // the guide's messages, stored in TALK_NEWS and shown oldest first with the time they were sent
        assertTrue(AppHost.waitFor(() -> rows(chat) == 2));
        List<TalkNews> news = TalkContentDaoUtls.querySql(app());
        assertEquals(2, news.size());
        assertEquals("100", news.get(0).getNewsId());
        assertEquals(1, (int) news.get(0).getNewsType());
        assertEquals("大家好，我是導遊 Peter，明早八點在酒店大堂集合。", text(row(chat, 0), R.id.item_message_tv));
        assertEquals("陳先生，你的門票已放在前台。", text(row(chat, 1), R.id.item_message_tv));
        // The time label is the stored send time parsed by stringToLong2 and reformatted by
        // formatLongTime1, so the check follows the app's own formatting rather than a fixed
        // string.
        assertEquals(DateUtils.formatLongTime1(DateUtils.stringToLong2(news.get(1).getSendTimeStr())), text(row(chat, 1), R.id.item_time_tv));

        // sending: stored at once as pending, then sent with the server's id, which keeps it
        ((EditText) chat.findViewById(R.id.message_et)).setText("我在酒店大堂等你");
        chat.findViewById(R.id.send_message).performClick();
        // This is read straight after the click with no wait, so the row has to be written as
        // pending (0) before the request returns; 1 is only seen once the send succeeds.
        assertEquals(0, (int) stored("我在酒店大堂等你").getIsSendSuccess());
        assertTrue(AppHost.waitFor(() -> stored("我在酒店大堂等你").getIsSendSuccess() == 1));
        // The id is read only after success, so it is the one the server assigned.
        String id = stored("我在酒店大堂等你").getNewsId();
        // One tick means the message was sent; the second tick stays hidden until the guide has
        // read it.
        assertEquals(View.VISIBLE, row(chat, 2).findViewById(R.id.gou1).getVisibility());
        assertEquals(View.INVISIBLE, row(chat, 2).findViewById(R.id.gou2).getVisibility());
        assertWholeAt(chat, row(chat, 0), false);
        assertWholeAt(chat, row(chat, 2), true);
        // Sender 456 to receiver G01 is the tourist-to-guide direction, and its first item must
        // carry the same id as the local row.
        JSONObject toGuide = items("456", "G01").getJSONObject(0);
        assertEquals(id, toGuide.getString("msgId"));
        assertEquals("我在酒店大堂等你", toGuide.getString("content"));

        // the guide reads it; on the next visit the app reports the guide's messages read and shows the second tick
        AppHost.post("/SendInfomationApi_Lv/ModifyIsRead", "tourId=5001&sender=456&receiver=G01&lastMsgId=" + id);
        close(open);
        ActivityController<TalkActivity> reopen = openChat(card);
        TalkActivity again = reopen.get();
        assertTrue(AppHost.waitFor(() -> stored("我在酒店大堂等你").getIsRead() == 1));
        assertTrue(AppHost.waitFor(() -> rows(again) == 3 && row(again, 2).findViewById(R.id.gou2).getVisibility() == View.VISIBLE));
        assertTrue(AppHost.waitFor(() -> {
            try {
                // Index 1 is the guide's second message in the guide-to-tourist direction; any
                // exception, such as too few items yet, counts as not yet read so the wait keeps
                // polling.
                return items("G01", "456").getJSONObject(1).getInt("isRead") == 1;
            } catch (Exception e) {
                return false;
            }
        }));
        close(reopen);
    }

    @Test
    public void failedSendEmptyTextAndOlderMessagesOnPullDown() throws Exception {
        // A different tourist whose server data holds 21 waiting messages.
        SingAfterActivity card = CheckIn.tourCard(AppHost.home(), "92345678");
        ActivityController<TalkActivity> open = openChat(card);
        TalkActivity chat = open.get();
        // 21 messages wait for this tourist: one page of 20 comes
        assertTrue(AppHost.waitFor(() -> rows(chat) == 20));

        EditText input = (EditText) chat.findViewById(R.id.message_et);
        // Sending with the input still empty stores nothing, so the count stays at the 20 loaded
        // rows.
        chat.findViewById(R.id.send_message).performClick();
        assertEquals(20, TalkContentDaoUtls.getCount(app()));

        String server = System.getProperty("privobex.server");
        // The app's requests go to the host in privobex.server, so pointing it at a local address
        // with nothing answering makes the send fail; finally restores it for later tests.
        System.setProperty("privobex.server", "http://127.0.0.1:9");
        try {
            input.setText("收到");
            chat.findViewById(R.id.send_message).performClick();
            // A send state of 2 marks the stored message as failed.
            assertTrue(AppHost.waitFor(() -> stored("收到").getIsSendSuccess() == 2));
        } finally {
            System.setProperty("privobex.server", server);
        }
        assertEquals("消息發送失敗，請檢測網絡!", ShadowToast.getTextOfLatestToast());
        // The failed message is the last row shown and carries the send-failure mark.
        assertEquals(View.VISIBLE, row(chat, 19).findViewById(R.id.send_fail).getVisibility());

        // the newest 20 of 21 are shown; pulling down brings the oldest
        assertEquals(20, rows(chat));
        ((BGARefreshLayout) chat.findViewById(R.id.bga)).beginRefreshing();
        // The row count is checked straight after beginRefreshing with no wait, so the older page
        // must be added at once, putting the oldest message at row 0 and the own message last.
        assertEquals(21, rows(chat));
        assertEquals("黃小姐，第1站的集合時間已更新。", text(row(chat, 0), R.id.item_message_tv));
        assertEquals("收到", text(row(chat, 20), R.id.item_message_tv));
        close(open);
    }

    /** Messages from sender to receiver, as the stand-in keeps them. */
    private static JSONArray items(String sender, String receiver) throws Exception {
        // lastMsgId=0 asks for the whole history, and the messages sit under data[0].Items.
        return new JSONObject(AppHost.get("/SendInfomationApi_Lv/GetInfomation?tourId=5001&lastMsgId=0&sender=" + sender + "&receiver=" + receiver))
                .getJSONArray("data").getJSONObject(0).getJSONArray("Items");
    }
}
