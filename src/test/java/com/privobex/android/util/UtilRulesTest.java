/*
 * Exercises RequestDataTool's GET and POST calls against the local server, including its rewriting
 * of request URLs to the host named in the server property. It also covers smaller helpers:
 * two-digit and grouped number formatting, the phone check, date parsing, the TalkNews DAO and
 * finishing every open activity. request() turns the callback API into a blocking call that
 * returns the success body and the failure message as a pair.
 */
package com.privobex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.privobex.android.AppHost;
import com.privobex.android.activity.sign.talk.talkutil.TalkContentDaoUtls;
import com.privobex.android.activity.welcome.WelcomeActivity;
import com.privobex.android.net.HttpsUrl;
import com.ralnoto.privobex.bean.TalkNews;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A null form means GET, otherwise POST. The callbacks may run on another thread, so their
     * results go into atomic references, and the method waits until either one is set.
     */
    private String[] request(String url, Map<String, String> form) {
        AtomicReference<String> ok = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        if (form == null) {
            RequestDataTool.getInstance(context).requestDataUseGet(url, ok::set, failed::set);
        } else {
            RequestDataTool.getInstance(context).requestDataUsePOST(url, form, ok::set, failed::set);
        }
        assertTrue(AppHost.waitFor(() -> ok.get() != null || failed.get() != null));
        // The result is {success body, failure message}, and only one of the two is expected to be
        // filled.
        return new String[] {ok.get(), failed.get()};
    }

    @Test
    public void requestsGoToTheServerNamedByPrivobexServerAndFailuresReachFailUrl() {
        // The server is started first, so the property names a host that answers.
        AppHost.server();
        // GET: the menu the splash loads, from a host that only resolves through privobex.server
        String[] menu = request(HttpsUrl.url03, null);
        assertTrue(menu[0], menu[0].contains("\"categoryID\""));
        // POST: form fields arrive, the push list answers with status 1
        Map<String, String> form = new HashMap<>();
        form.put("action", "GetPushList");
        String[] push = request("https://api.travel.example/Device_Lv/Getpushlist", form);
        assertTrue(push[0], push[0].contains("\"status\":1"));
        // a path the server does not know: onFail, not onSuccess
        String[] missing = request("http://apps.tourbooking.example/api/NoSuchPage.php", null);
        assertEquals(null, missing[0]);
        assertTrue(missing[1], missing[1].contains("404"));
        // nothing listening: onFail
        String saved = System.getProperty(RequestDataTool.SERVER_PROPERTY);
        // Port 1 on localhost has nothing listening, so the request fails with a connection error.
        System.setProperty(RequestDataTool.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            assertTrue(request(HttpsUrl.url03, null)[1] != null);
        } finally {
            System.setProperty(RequestDataTool.SERVER_PROPERTY, saved);
        }
        assertEquals("http://127.0.0.1:8/api/a.php?x=1",
                withServer("http://127.0.0.1:8", "https://gh.tourguide.example/api/a.php?x=1"));
    }

    private static String withServer(String server, String url) {
        String saved = System.getProperty(RequestDataTool.SERVER_PROPERTY);
        System.setProperty(RequestDataTool.SERVER_PROPERTY, server);
        try {
            return RequestDataTool.serverUrl(url);
        } finally {
            // A missing property is restored as an empty string, because System.setProperty throws
            // on a null value.
            System.setProperty(RequestDataTool.SERVER_PROPERTY, saved == null ? "" : saved);
        }
    }

    @Test
    public void numberFormatsAndPhoneCheck() {
        // Single-digit values get a leading zero.
        assertEquals("03", StaticUtils.format(3));
        assertEquals("12", StaticUtils.format(12));
        // Thousands are grouped with a comma, a whole number drops its .0, and 12.5 keeps its
        // fraction.
        assertEquals("1,950", StaticUtils.getDoubleToFormatString(1950.0));
        assertEquals("12.5", StaticUtils.getDoubleToFormatString(12.5));
        // Eight-digit and eleven-digit numbers pass, while seven digits, a letter or null are
        // rejected.
        assertTrue(StaticUtils.checkPhone("91234567"));
        assertTrue(StaticUtils.checkPhone("13812345678"));
        assertFalse(StaticUtils.checkPhone("1234567"));
        assertFalse(StaticUtils.checkPhone("9123456a"));
        assertFalse(StaticUtils.checkPhone(null));
    }

    @Test
    public void serverDatesParseAndFormat() throws ParseException {
        // stringToLong2 reads a date and time, and getTime prints it back to the minute.
        long t = DateUtils.stringToLong2("2026-12-16 10:20:30");
        assertEquals("2026-12-16 10:20", DateUtils.getTime(t));
        // A date with no time parses the same through both methods.
        assertEquals(DateUtils.stringToLong("2026-12-16"), DateUtils.stringToLong2("2026-12-16"));
        // An unexpected format makes stringToLong2 return 0, whereas stringToLong throws, and an
        // impossible month or day is rejected rather than rolled over.
        assertEquals(0, DateUtils.stringToLong2("16/12/2026"));
        try {
            DateUtils.stringToLong("2026-13-45");
            fail("a bad date must throw");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void talkNewsAreStoredAndMarkedReadThroughGreenDao() {
        TalkContentDaoUtls.addPassenger(context, "103", "hello", 1, false, 1L, "t", 0, "me", "Me", 0, 0);
        TalkContentDaoUtls.addPassenger(context, "107", "later", 1, false, 2L, "t", 0, "me", "Me", 0, 0);
        // Id 105 is not stored, yet afterwards only 107 is unread, so 103, which is below 105, is
        // marked read as well.
        TalkContentDaoUtls.setNewsIsRead(context, "105");
        List<TalkNews> unread = TalkContentDaoUtls.querySqlByIsRead(context, 0);
        assertEquals(1, unread.size());
        assertEquals("107", unread.get(0).getNewsId());
        // Marking messages read keeps both rows.
        assertEquals(2, TalkContentDaoUtls.getCount(context));
    }

    @Test
    public void exitFinishesEveryOpenActivity() {
        // Both activities are only created, never finished, so it is exit() that finishes each of
        // them.
        Activity first = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        Activity second = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        ManageApplication.getInstance().exit();
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
