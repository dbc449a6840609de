/*
 * Tests the lottery screen reached from a checked-in tour card: a winner's prize details and
 * confirmation, and for another tourist the status in the text, in a dialog on pull, and the
 * offline notice when the server cannot be reached. openLottery checks in with a phone and taps
 * the lottery row; polled advances the main looper's clock so the screen's status polling runs;
 * pull imitates a swipe by turning on the spinner and calling onRefresh directly. The offline case
 * points the privobex.server system property at an unused port and restores it in a finally block.
 */
package com.privobex.android.activity.sign.lottery;

import static com.privobex.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.privobex.android.AppHost;
import com.privobex.android.R;
import com.privobex.android.activity.sign.CheckIn;
import com.privobex.android.activity.sign.SingAfterActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    /**
     * The phone decides the server's lottery state: 91234567 has won, 92345678 is still waiting.
     */
    private static LotteryActivity openLottery(String phone) {
        SingAfterActivity card = CheckIn.tourCard(AppHost.home(), phone);
        card.findViewById(R.id.lottery_layout).performClick();
        return CheckIn.next(LotteryActivity.class).get();
    }

    /** Lets the status polling run, a second of the screen's clock at a time, until the condition holds. */
    private static boolean polled(BooleanSupplier condition) throws InterruptedException {
        // At most 20 rounds, so up to 20 s of looper time and about 4 s of real time, before the
        // condition's last value is returned.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            // Advancing the clock lets delayed poll messages come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The real sleep gives background network work time to answer; the idle then runs what
            // it posted back to the main thread.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** A pull on the page: the layout shows its spinner and tells the screen. */
    private static void pull(LotteryActivity lottery) {
        ((SwipeRefreshLayout) lottery.findViewById(R.id.swipe_refresh_layout)).setRefreshing(true);
        // setRefreshing(true) before onRefresh makes the spinner state match a real pull, which
        // the screen later turns off.
        lottery.onRefresh();
    }

    @Test
    public void winnerSeesThePrizeAndConfirmsIt() throws Exception {
        LotteryActivity lottery = openLottery("91234567");
        assertTrue(polled(() -> lottery.findViewById(R.id.lottery_award_layout).getVisibility() == View.VISIBLE));
        assertEquals("二等獎：主題公園門票兩張", text(lottery, R.id.dialog_award_name));
        assertEquals("91234567", text(lottery, R.id.dialog_award_phone));
        assertEquals(View.VISIBLE, lottery.findViewById(R.id.sure_award).getVisibility());

        // a pull while a poll comes due: the polling goes on after it
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) lottery.findViewById(R.id.swipe_refresh_layout);
        // The spinner goes on, two seconds pass so a poll can come due, and only then does
        // onRefresh run, so refresh and poll overlap.
        swipe.setRefreshing(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        lottery.onRefresh();
        // The refresh counts as done once the spinner is off.
        assertTrue(AppHost.waitFor(() -> !swipe.isRefreshing()));

        lottery.findViewById(R.id.sure_award).performClick();
        // Confirming shows a progress dialog, whose closing marks the reply.
        assertTrue(AppHost.waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing()));
        assertTrue(polled(() -> "你已確認領獎，請到導遊處領取獎品。".equals(text(lottery, R.id.lottery_status_tv))));
        // After confirming, the award panel hides and only the status text tells the outcome.
        assertEquals(View.GONE, lottery.findViewById(R.id.lottery_award_layout).getVisibility());
    }

    @Test
    public void pullShowsOtherStatesInADialogAndTheOfflineNoticeWithoutNetwork() throws Exception {
        LotteryActivity lottery = openLottery("92345678");
        assertTrue(polled(() -> "抽獎尚未開始，請稍候。".equals(text(lottery, R.id.lottery_status_tv))));

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog(); // the home screen's ad may be up
        pull(lottery);
        // The pull's result arrives as a new dialog, told apart by reference from the one captured
        // before.
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        assertEquals("抽獎尚未開始，請稍候。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Kept so the offline pull's dialog can be told apart from this one.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        String server = System.getProperty("privobex.server");
        // Nothing is expected to answer on port 9 of the loopback address, so the pull fails to
        // connect.
        System.setProperty("privobex.server", "http://127.0.0.1:9");
        try {
            pull(lottery);
            assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first));
        } finally {
            // Restored even when the wait fails, so later requests reach the test server again.
            System.setProperty("privobex.server", server);
        }
        assertEquals("92345678\r\n網絡未能連線，請看大屏幕核對中獎名單。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The same offline text, phone first and then a CRLF, appears in both the dialog and the
        // status line.
        assertEquals("92345678\r\n網絡未能連線，請看大屏幕核對中獎名單。", text(lottery, R.id.lottery_status_tv));
    }
}
