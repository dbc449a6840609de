/*
 * Tests the tour card the app opens after a check-in: the details it shows for a tourist, the
 * screens and dial intent its rows start, the push token registered with the server, and what
 * happens once the server forgets the check-in. started and opened take entries off Robolectric's
 * queues of started services and activities, so each call sees only what came after the previous
 * one. The third test changes the server's tourist data through AppHost.server() and restores it
 * in a finally block, so later tests find the original phone number.
 */
package com.privobex.android.activity.sign;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdInitProvider;
import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.main.MainActivity;
import com.privobex.android.activity.map.LocationActivity;
import com.privobex.android.activity.sign.lottery.LotteryActivity;
import com.privobex.android.activity.sign.talk.TalkActivity;
import com.privobex.android.activity.sign.talk.talkutil.TalkContentDaoUtls;
import com.privobex.android.service.PrivobexFirebaseInstanceIDService;
import com.privobex.android.service.local.LocationService;
import com.privobex.android.util.DeviceIdUtil;
import com.privobex.android.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SingAfterActivityTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Whether the app has started this service. */
    private static boolean started(Class<?> service) {
        // Takes services off the queue until one matches; those before it are discarded, and with
        // no match the queue ends empty.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    private static String opened() {
        // Only the class name is read, so extras of the started intent are not checked.
        return AppHost.nextIntent().getComponent().getClassName();
    }

    @Test
    public void tourCardShowsTourGuideAndActivityAndOpensItsDoors() {
        SingAfterActivity card = CheckIn.tourCard(AppHost.home(), "91234567");
        // Checked first, since started drains the service queue up to the match.
        assertTrue(started(LocationService.class));
        assertEquals("HK3D101", text(card, R.id.tourId));
        // The leading tab characters are part of the expected name as the card shows it.
        assertEquals("\t\t香港主題樂園三天遊", text(card, R.id.tourName));
        assertEquals("Peter Chan", text(card, R.id.guideName));
        assertEquals("98765432", text(card, R.id.guidePhone));
        assertEquals("91234567", text(card, R.id.touristTel));
        assertEquals("主題樂園三天遊相冊", text(card, R.id.activity_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.activity_layout).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.camera_layout).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.lottery_layout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.sing_news_tip).getVisibility());

        // Each row click is checked right after it, because nextIntent and opened take one intent
        // at a time in order.
        card.findViewById(R.id.call_phone_layout).performClick();
        Intent dial = AppHost.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the guide's phone shown above, behind the tel: scheme.
        assertEquals("tel:98765432", dial.getDataString());
        card.findViewById(R.id.map_layout).performClick();
        assertEquals(LocationActivity.class.getName(), opened());
        card.findViewById(R.id.news_layout).performClick();
        assertEquals(TalkActivity.class.getName(), opened());
        card.findViewById(R.id.lottery_layout).performClick();
        assertEquals(LotteryActivity.class.getName(), opened());
    }

    /**
     * Uses another phone than the first test and brings up Firebase's instance-id provider only
     * after the first card has opened, so it is the reopened card that sends the token.
     */
    @Test
    public void pushTokenIsSentWithUpdateRegistrationIdAndStored() throws Exception {
        MainActivity main = AppHost.home();
        SingAfterActivity card = CheckIn.tourCard(main, "91234568");

        // the push stand-in comes up after the check-in and hands out its token: the app's service gets it
        Robolectric.setupContentProvider(FirebaseInstanceIdInitProvider.class);
        Intent event = null;
        // Setting up the provider can queue several service starts; the loop keeps the last one
        // with the INSTANCE_ID_EVENT action.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if ("com.google.firebase.INSTANCE_ID_EVENT".equals(i.getAction())) event = i;
        }
        // Starting the app's service with that intent, start id 1 and flags 0, is what leads to
        // the token being stored.
        Robolectric.buildService(PrivobexFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The stored value must equal the token Firebase now hands out.
        assertEquals(token, DeviceIdUtil.getJPushDeviceId(app()));

        // the tour card, opened again, sends it
        card.findViewById(R.id.news_head_btn_left).performClick();
        CheckIn.openSignIn(main);
        CheckIn.next(SingAfterActivity.class);
        // The getJPushCanable flag turning true is awaited as the sign that the token went out.
        assertTrue(AppHost.waitFor(() -> SharedPreferencesUtils.getJPushCanable(app())));
        // The server is asked by device id with an empty phone, so a match proves it holds this
        // token for passenger 457.
        JSONObject byToken = new JSONObject(AppHost.get("/punchapi/gettourInfo?phone=&deviceId=" + token)).getJSONArray("data").getJSONObject(0);
        assertEquals("457", byToken.getString("passengerId"));
    }

    @Test
    public void checkInTheServerNoLongerKnowsIsClearedWithItsChatAndTheNextStartsAfresh() {
        MainActivity main = AppHost.home();
        SingAfterActivity card = CheckIn.tourCard(main, "91234567");
        // The chat is opened before the server change, so there is chat content for the clearing
        // to remove.
        chatRows(card, 2);
        card.findViewById(R.id.news_head_btn_left).performClick();

        // the server no longer has this check-in: the tour card clears it and closes
        String phone = AppHost.server().setData("tourist", 0, "phone", "90000001");
        try {
            CheckIn.openSignIn(main);
            SingAfterActivity gone = CheckIn.next(SingAfterActivity.class).get();
            // The card closes itself once the server's reply arrives, which this awaits.
            assertTrue(AppHost.waitFor(gone::isFinishing));
            // Clearing leaves the stored push-card data as the empty string and the local chat
            // store with zero rows.
            assertEquals("", SingActivity.getPushCardData(app()));
            assertEquals(0, TalkContentDaoUtls.getCount(app()));
        } finally {
            AppHost.server().setData("tourist", 0, "phone", phone);
        }

        // checked in again: the chat starts from the beginning
        chatRows(CheckIn.tourCard(main, "91234567"), 2);
    }

    /** Opens the chat from the tour card, waits for this many messages in it and closes it. */
    private static void chatRows(SingAfterActivity card, int rows) {
        // The chat must be the next started screen; launching it through CheckIn.next keeps its
        // controller for the lifecycle calls below.
        card.findViewById(R.id.news_layout).performClick();
        ActivityController<TalkActivity> chat = CheckIn.next(TalkActivity.class);
        RecyclerView list = (RecyclerView) chat.get().findViewById(R.id.message_recycler_view);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows));
        // Back press, then pause, stop and destroy, closes the chat as Android would, so its exit
        // work runs before the caller's next step.
        chat.get().onBackPressed();
        chat.pause().stop().destroy();
    }
}
