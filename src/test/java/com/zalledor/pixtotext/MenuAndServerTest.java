/*
 * Tests the side menu, the daily coin, launch coins, the rate dialog, question downloads and
 * DataManager, mostly by launching MainActivity and reading the latest dialog. The database-file
 * system property decides what the server returns. db writes a JSON string to a temp file and
 * points the property at it, and a path that does not exist makes loads fail. dlg reads dialog
 * text by view id, yes presses the positive button, and drawer clicks a view and then steps the
 * drawer animation to its end.
 */
package com.zalledor.pixtotext;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.VISIBLE;
import static com.zalledor.pixtotext.helpers.GameConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dimostudio.catchwords.R;
import com.zalledor.pixtotext.data.DataManager;
import com.zalledor.pixtotext.model.Question;
import com.zalledor.pixtotext.model.QuestionFireBase;
import com.zalledor.pixtotext.task.AlarmReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The side menu, the daily coin, the launch coins, the rate dialog and the questions from the server. */
@Config(instrumentedPackages = "com.zalledor.pixtotext")
public class MenuAndServerTest extends GameTestBase {
    static final String DB = "firebase.database.file";
    /**
     * T and M are the title and message view ids inside an AlertDialog, passed to dlg.
     */
    static final int T = android.support.v7.appcompat.R.id.alertTitle, M = android.R.id.message;
    final Application app = RuntimeEnvironment.getApplication();

    static String dlg(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        // Idling after the press runs what the button posted, such as the next dialog.
        idle(0);
    }

    static void db(String json) throws Exception {
        File f = File.createTempFile("dbf", ".json");
        // The file is deleted when the JVM exits. The property keeps pointing at it until it is
        // set again.
        f.deleteOnExit();
        Files.write(f.toPath(), json.getBytes());
        System.setProperty(DB, f.getPath());
    }

    static void drawer(MainActivity a, View v, boolean open) {
        click(v);
        DrawerLayout d = a.findViewById(R.id.drawer_layout);
        // Five 200 ms steps, each followed by computeScroll, carry the drawer animation through
        // before its open state is read.
        for (int i = 0; i < 5; i++) {
            idle(200);
            d.computeScroll();
        }
        assertEquals(open, d.isDrawerOpen(Gravity.RIGHT));
    }

    /** Out of questions; updating, error with retry, and download from the server. */
    @Test
    public void outOfQuestions() throws Exception {
        // With a total of 5 and stored level 5, launching opens the out-of-questions dialog, and
        // confirming it shows the updating message.
        db("{\"total_question\":5}");
        prefs().setInt(currentLevelKey, 5);
        launch();
        assertEquals("Out of question", dlg(T));
        yes();
        assertEquals("We are updating questions.Please visit app later. Thank you so much!!", dlg(M));
        // The missing file makes the download fail with the ERROR dialog. Its positive button
        // retries, and by then the property points at the sample data again. Three more questions
        // arrive, making 8 in Realm, and LVL 6 shows a six-letter answer.
        System.setProperty(DB, "missing.json");
        MainActivity a = launch();
        yes();
        assertEquals("ERROR", dlg(T));
        System.setProperty(DB, "stubs/firebase-sample.json");
        yes();
        assertEquals(8, a.realm.where(Question.class).count());
        assertEquals(6, slots(a).size());
        assertEquals("LVL 6", text(a, R.id.level_TV));
    }

    /** The side menu opens, each entry closes it; rate, feedback and buy coin. */
    @Test
    public void sideMenu() {
        prefs().setInt(currentLevelKey, 1);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "x";
        ri.activityInfo.name = "x.A";
        // Resolve entries for the store page and the support mail address give startActivity a
        // handler for each. The started intents are then compared with filterEquals.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dimostudio.catchwords"));
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, ri);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, ri);
        MainActivity a = launch();
        View m = a.findViewById(R.id.frame_menu), open = a.findViewById(R.id.menu_framlayout);
        drawer(a, open, true);
        drawer(a, m.findViewById(R.id.close_framelayout), false);
        drawer(a, open, true);
        drawer(a, m.findViewById(R.id.rate_layout), false);
        // Each menu entry closes the drawer. Rate starts the market intent, feedback starts the
        // mail intent, and buy coin shows a popup window.
        assertTrue(shadowOf(a).getNextStartedActivity().filterEquals(market));
        drawer(a, open, true);
        drawer(a, m.findViewById(R.id.feedback_layout), false);
        assertTrue(shadowOf(a).getNextStartedActivity().filterEquals(mail));
        drawer(a, open, true);
        drawer(a, m.findViewById(R.id.buy_coin_layout), false);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** The alarm makes the daily coin available; the menu shows it and claiming adds 8. */
    @Test
    public void dailyCoin() {
        MainActivity a = launch();
        assertEquals(2, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // The receiver saves the clock at receipt, so setting it to 5,000,000 ms makes the stored
        // alarm time checkable.
        SystemClock.setCurrentTimeMillis(5_000_000);
        new AlarmReceiver().onReceive(app, new Intent());
        assertTrue(prefs().getBoolean(coinDailyKey, false));
        assertEquals(5_000_000, prefs().getLong(alarmFireTimeKey, 0));
        // Android hands a receiver its registering activity; Robolectric its ContextImpl.
        new MainActivity.AddcoinBroadcastReceiver().onReceive(a, shadowOf(app).getBroadcastIntents().get(0));
        // The receiver above is called by hand with the activity and the first broadcast the alarm
        // sent, so it can reach the menu dot and the get-coin text.
        assertEquals(VISIBLE, a.findViewById(R.id.dot_menu_imageView).getVisibility());
        assertEquals(VISIBLE, a.findViewById(R.id.getcoin_textview).getVisibility());
        // The alarm also posted a notification, and its content intent opens SplashActivity.
        Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        click(a.findViewById(R.id.free_coin_layout));
        assertEquals(initialCoins + coinDaily + "", text(a, R.id.coin_textview));
        assertEquals("Daily Coin", dlg(T));
        assertEquals(View.GONE, a.findViewById(R.id.dot_menu_imageView).getVisibility());
    }

    /** The rate dialog on continuing into level 11 while not rated, not once rated. */
    @Test
    public void rateDialog() throws Exception {
        // Questions q11 to q16 all have the one-letter answer A and the same local image, and the
        // total is 16.
        StringBuilder j = new StringBuilder("{\"total_question\":16,\"questions\":{");
        for (int i = 11; i < 17; i++) {
            j.append(i > 11 ? "," : "").append("\"q").append(i).append("\":{\"index\":").append(i)
                    .append(",\"imageUrl\":\"file://stubs/images/gray.png\",\"result\":\"A\"}");
        }
        db(j + "}}");
        for (int k = 0; k < 2; k++) {
            // Level 10 is set again before each launch, because the right answer in the first
            // round raises it. In the first round, continuing into level 11 asks for a rating and
            // yes rates the game. The second round then gets the out-of-questions dialog instead.
            prefs().setInt(currentLevelKey, 10);
            MainActivity a = launch();
            if (k == 0) yes();
            type(a, "A");
            idle(1300);
            a.findViewById(R.id.tap_continue_textView).performClick();
            idle(0);
            assertEquals(k == 0 ? "Rate Catch Words" : "Out of question", dlg(T));
            if (k == 0) yes();
        }
    }

    /** Coins from the launch intent are granted once, with the reward dialog. */
    @Test
    public void launchCoins() {
        // A launch intent carrying 30 coins raises the shown balance to 80 and opens the reward
        // dialog.
        MainActivity a = Start.launch(new Intent().putExtra(intentCoinExtra, 30));
        assertEquals("80", text(a, R.id.coin_textview));
        assertEquals("Congratulation.You have received 30 coins!!!", dlg(M));
        // Stopping and restarting the activity must not grant the coins again, so the saved
        // balance stays 80.
        a.onStop();
        a.onStart();
        assertEquals(80, prefs().getInt(currentUserCoinKey, 0));
    }

    /** FragmentMenuUser: countdown to 12:00:10, 20:00:10 or 12:00:10 tomorrow, one tick per second. */
    @Test
    public void countdown() {
        prefs().setInt(currentLevelKey, 1);
        // Milliseconds are cleared so the countdowns fall on whole seconds. From 10:49:50 the
        // target is 12:00:10, giving 1:10:20. From 21:50:00 it is 12:00:10 the next day, giving
        // 14:10:10. From 19:30:00 it is 20:00:10, giving 30:10, with the hours left out.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        int[][] t = {{10, 49, 50}, {21, 50, 0}, {19, 30, 0}};
        String[] want = {"1:10:20", "14:10:10", "30:10"};
        MainActivity a = null;
        for (int k = 0; k < 3; k++) {
            c.set(2030, 0, 15 + k, t[k][0], t[k][1], t[k][2]);
            SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
            a = launch();
            idle(1000);
            assertEquals(want[k], text(a, R.id.countdown_textview));
        }
        idle(1000);
        assertEquals("30:09", text(a, R.id.countdown_textview));
        // Paused for five minutes, it goes on from the clock.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        // Five minutes and half a second pass while the activity is paused. On resume the
        // countdown is worked out from the clock: 1809 s minus 300.5 s is 1508.5 s, and one more
        // tick shows 25:07.
        SystemClock.sleep(300_500);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        idle(0);
        idle(1000);
        assertEquals("25:07", text(a, R.id.countdown_textview));
    }

    /** claimDailyCoin: a clock change long before the alarm grants 8, one near it shows the time error. */
    @Test
    public void dailyCoinTimeCheck() {
        MainActivity a = launch();
        int[] before = {3_600_000, 300_000};
        for (int k = 0; k < 2; k++) {
            // Each round reports a clock change and then lets time pass before the alarm: an hour
            // in the first round, five minutes in the second. The balance is initialCoins plus
            // coinDaily after both rounds, so only the first round grants coins. The second ends
            // in the time-error dialog.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            idle(0);
            SystemClock.sleep(before[k]);
            new AlarmReceiver().onReceive(a, new Intent());
            idle(0);
            click(a.findViewById(R.id.free_coin_layout));
            assertEquals(initialCoins + coinDaily, prefs().getInt(currentUserCoinKey, 0));
            // Both keys default to 1, so a sum of 0 shows that each was stored as zero.
            assertEquals(0, prefs().getLong(userChangeTimeKey, 1) + prefs().getLong(alarmFireTimeKey, 1));
            assertFalse(prefs().getBoolean(coinDailyKey, true));
        }
        assertEquals("Sorry. Something went wrong. May be you has changed your time...", dlg(M));
    }

    /** DataManager: questions after the level; offline gives one error per call. */
    @Test
    public void dataManager() {
        // The listener records downloaded question indices and counts errors. err[0] counts failed
        // question loads and err[1] failed totals. A total that succeeded would add 10 there and
        // fail the check.
        DataManager dm = DataManager.getInstance(app);
        final List<Integer> got = new ArrayList<>();
        final int[] err = new int[2];
        DataManager.QuestionsListener ql = new DataManager.QuestionsListener() {
            public void onStart() {
            }

            public void onSuccess(ArrayList<QuestionFireBase> q) {
                for (QuestionFireBase f : q) got.add(f.getIndex());
            }

            public void onError() {
                err[0]++;
            }
        };
        // Loading after level 6 returns the sample questions with indices 7 and 8.
        dm.loadQuestions(6, ql);
        idle(0);
        assertEquals(Arrays.asList(7, 8), got);
        // With the file missing, each call reports exactly one error and no success, so got keeps
        // its two entries.
        System.setProperty(DB, "missing.json");
        dm.loadQuestions(6, ql);
        idle(0);
        dm.loadTotalQuestion(new DataManager.TotalQuestionListener() {
            public void onStart() {
            }

            public void onSuccess(int total) {
                err[1] += 10;
            }

            public void onError() {
                err[1]++;
            }
        });
        idle(0);
        assertArrayEquals(new int[]{1, 1}, err);
        assertEquals(2, got.size());
    }
}
