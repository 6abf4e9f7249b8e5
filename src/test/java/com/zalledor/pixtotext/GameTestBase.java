/*
 * Helpers shared by the game tests. Before each test the database-file system property points at
 * the sample JSON, and launch goes through Start.launch, which opens the splash and then
 * MainActivity. Tiles are the letter choices and slots are the answer cells. type taps one free
 * tile per letter, tap sends raw touch events, click uses performClick, and idle runs the main
 * looper's posted work.
 */
package com.zalledor.pixtotext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dimostudio.catchwords.R;
import com.zalledor.pixtotext.customview.BoundTextViewFrame;
import com.zalledor.pixtotext.customview.CharactorChoise;
import com.zalledor.pixtotext.customview.ChoiseLayout;
import com.zalledor.pixtotext.customview.ResultLayout;
import com.zalledor.pixtotext.helpers.PrefsManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Launches the game as the start does, with the server's sample data, and drives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    @Before
    public void useSampleServer() {
        // This is set before every test, so a test that switches the property partway through
        // still starts from the sample data.
        System.setProperty("firebase.database.file", "stubs/firebase-sample.json");
    }

    static PrefsManager prefs() {
        return PrefsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    static MainActivity launch() {
        // An empty Intent adds no extras to the launcher intent.
        return Start.launch(new Intent());
    }

    static List<CharactorChoise> tiles(Activity a) {
        return ((ChoiseLayout) a.findViewById(R.id.choise_words_layout)).getCharactorViews();
    }

    static List<BoundTextViewFrame> slots(Activity a) {
        return ((ResultLayout) a.findViewById(R.id.result_words_layout)).getCharactorResultViews();
    }

    /** A free tile with this letter. */
    static CharactorChoise tile(List<CharactorChoise> ts, String c) {
        // Only tiles not yet chosen match, so typing a repeated letter picks a different tile each
        // time. When no free tile matches it returns null, and tap would then throw.
        for (CharactorChoise t : ts) if (!t.isChosen() && t.getCharactor().equals(c)) return t;
        return null;
    }

    static void type(Activity a, String s) {
        for (char c : s.toCharArray()) tap(tile(tiles(a), "" + c));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs what is due on the main looper after the given time. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's tap: down, then up. */
    static void tap(View view) {
        // dispatchTouchEvent runs the view's touch handling at once, without the looper.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A click, after the debounce time of the previous one. */
    static void click(View view) {
        // Under Robolectric's paused looper, SystemClock.sleep moves the clock forward a second
        // instead of blocking. The click therefore lands outside the debounce window, and idle(0)
        // then runs what the click posted.
        SystemClock.sleep(1000);
        view.performClick();
        idle(0);
    }
}
