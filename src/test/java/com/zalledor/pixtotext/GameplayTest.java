/*
 * Plays the game screen through its real tiles and slots and checks the answer rules. The answer
 * helper turns the slots into a string, with underscores for empty cells, and most assertions
 * compare it. Tests write PrefsManager keys such as the level and coins before launching, because
 * the activity reads them on start. The last two tests build Question, ChoiseLayout and
 * ResultLayout directly, without an activity.
 */
package com.zalledor.pixtotext;

import static com.zalledor.pixtotext.helpers.GameConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.dimostudio.catchwords.R;
import com.zalledor.pixtotext.customview.BoundTextViewFrame;
import com.zalledor.pixtotext.customview.CharactorChoise;
import com.zalledor.pixtotext.customview.ChoiseLayout;
import com.zalledor.pixtotext.customview.ResultLayout;
import com.zalledor.pixtotext.helpers.SoundManager;
import com.zalledor.pixtotext.model.Question;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.util.*;

/** The game screen played through its real views, and the answer rules. */
public class GameplayTest extends GameTestBase {

    static String answer(Activity a) {
        String r = "";
        // With nothing entered, a three-letter answer reads "___".
        for (BoundTextViewFrame f : slots(a)) r += f.getText().isEmpty() ? "_" : f.getText();
        return r;
    }

    /** The first start seeds Realm and shows level 1. */
    @Test
    public void start() throws Exception {
        MainActivity a = launch();
        // The sample data puts five questions into Realm on the first start.
        assertEquals(5, a.realm.where(Question.class).count());
        ImageView iv = a.findViewById(R.id.question_iv);
        // The image arrives asynchronously. Up to 100 real 50 ms sleeps, about five seconds, each
        // followed by a looper idle, give it time to appear.
        for (int i = 0; i < 100 && iv.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertNotNull(iv.getDrawable());
        assertEquals("___", answer(a));
        assertEquals(14, tiles(a).size());
        assertEquals("LVL 1", text(a, R.id.level_TV));
        assertEquals("" + initialCoins, text(a, R.id.coin_textview));
    }

    /** Entries, a wrong and a right answer, continue, and restore on the next start. */
    @Test
    public void playLevel() {
        // Stored level 1 shows as LVL 2, whose four-letter answer is spelled later as BLUE.
        prefs().setInt(currentLevelKey, 1);
        MainActivity a = launch();
        CharactorChoise b = tile(tiles(a), "B");
        // Tapping a free tile puts its letter in the next empty slot and hides the tile. Tapping
        // that slot gives the letter back and shows the tile again.
        tap(b);
        assertEquals("B___", answer(a));
        assertEquals(View.INVISIBLE, b.getVisibility());
        tap(slots(a).get(0));
        assertEquals("____", answer(a));
        assertEquals(View.VISIBLE, b.getVisibility());
        assertFalse(b.isChosen());
        // LBUE fills all four slots in the wrong order. After 600 ms the level is unchanged and no
        // congratulation panel shows.
        type(a, "LBUE");
        idle(600);
        assertEquals(1, prefs().getInt(currentLevelKey, 0));
        assertEquals(View.GONE, a.findViewById(R.id.layout_congrat).getVisibility());
        // Freeing slots 0 and 1 and typing BL makes BLUE. The level and coins change at once, but
        // the panel appears only after the 600 ms idle.
        tap(slots(a).get(0));
        tap(slots(a).get(1));
        type(a, "BL");
        assertEquals(2, prefs().getInt(currentLevelKey, 0));
        assertEquals(initialCoins + coinPerLevel, prefs().getInt(currentUserCoinKey, 0));
        idle(600);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_congrat).getVisibility());
        assertEquals("You have just passed level 2", text(a, R.id.passLevelTextView));
        // The logs tagged FirebaseAnalytics and OneSignal show that a level_up event and a level=2
        // tag were sent.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("level_up"));
        assertTrue(ShadowLog.getLogsForTag("OneSignal").get(1).msg.contains("sendTag level=2"));
        idle(700);
        a.findViewById(R.id.tap_continue_textView).performClick();
        assertEquals("_____", answer(a));
        assertEquals("LVL 3", text(a, R.id.level_TV));

        // With G entered, the hint adds the next right letter, R, and locks it. Relaunching
        // restores both the entries and the lock from saved state, while the typed G stays
        // unlocked.
        type(a, "G");
        click(a.findViewById(R.id.hint_layout));
        assertEquals("GR___", answer(a));
        a = launch();
        assertEquals("GR___", answer(a));
        assertTrue(slots(a).get(1).isLocked());
        assertFalse(slots(a).get(0).isLocked());
    }

    /** The tutorial lets only the next letter in and keeps slots and buttons inert. */
    @Test
    public void tutorial() {
        // With no saved level the tutorial overlay is up. Tile 1 is refused and tile 0, R, is
        // accepted, so only the next answer letter can go in. Slot taps and the hint button change
        // nothing.
        MainActivity a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.shadowView).getVisibility());
        tap(tiles(a).get(1));
        assertEquals("___", answer(a));
        tap(tiles(a).get(0));
        assertEquals("R__", answer(a));
        tap(slots(a).get(0));
        assertEquals("R__", answer(a));
        click(a.findViewById(R.id.hint_layout));
        assertEquals("R__", answer(a));
        // The default is initialCoins, so this passes only if the stored balance, if any, is still
        // the start value, meaning nothing was spent.
        assertEquals(initialCoins, prefs().getInt(currentUserCoinKey, initialCoins));
    }

    /** A hint costs hintCount coins and locks the next right letter; too few coins, a toast. */
    @Test
    public void hint() {
        prefs().setInt(currentLevelKey, 1);
        // The balance is exactly hintCount. The first hint spends all of it, so 0 shows. The
        // second finds too few coins, shows a toast, and leaves the answer and coins unchanged.
        prefs().setInt(currentUserCoinKey, hintCount);
        MainActivity a = launch();
        View h = a.findViewById(R.id.hint_layout);
        click(h);
        assertEquals("B___", answer(a));
        assertTrue(slots(a).get(0).isLocked());
        assertEquals("0", text(a, R.id.coin_textview));
        // No toast has appeared yet, so the toast checked after the second click is a new one.
        assertNull(ShadowToast.getTextOfLatestToast());
        click(h);
        assertEquals("Not enough coin.", ShadowToast.getTextOfLatestToast());
        assertEquals("B___", answer(a));
        assertEquals(0, prefs().getInt(currentUserCoinKey, 0));
    }

    /** Ask a friend shares a PNG of the game through a chooser. */
    @Test
    public void askFriend() throws Exception {
        prefs().setInt(currentLevelKey, 1);
        MainActivity a = launch();
        // AsyncTasks now run inline, so the image file exists and the chooser has started by the
        // time click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(a.findViewById(R.id.askImageView));
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Help me at level 2 Catch Words", s.getStringExtra(Intent.EXTRA_TEXT));
        Uri u = s.getParcelableExtra(Intent.EXTRA_STREAM);
        // A PNG file's signature has the ASCII letters PNG in bytes 1 to 3.
        byte[] png = new byte[4];
        try (FileInputStream in = new FileInputStream(u.getPath())) {
            in.read(png);
        }
        assertEquals("PNG", new String(png, 1, 3));
    }

    /** The sound button mutes, and the choice holds on the next start. */
    @Test
    public void sound() {
        prefs().setInt(currentLevelKey, 1);
        // The first launch starts with sound on and turns it off. The second launch finds it off
        // in the preferences and turns it back on.
        toggleSound(launch(), true);
        toggleSound(launch(), false);
    }

    static void toggleSound(MainActivity a, boolean off) {
        ImageView v = a.findViewById(R.id.soundImageView);
        assertEquals(off ? R.drawable.ic_volume : R.drawable.ic_mute, shadowOf(v.getDrawable()).getCreatedFromResId());
        click(v);
        assertEquals(off ? R.drawable.ic_mute : R.drawable.ic_volume, shadowOf(v.getDrawable()).getCreatedFromResId());
        // The default is the opposite of the expected value, so the check fails if the key was
        // never written.
        assertEquals(off, prefs().getBoolean(soundOffKey, !off));
        // SoundManager's private SoundPool field is read to check whether a tile tap played the
        // chosen-letter sound.
        SoundPool p = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        tap(tiles(a).get(off ? 0 : 1));
        assertEquals(!off, shadowOf(p).wasResourcePlayed(R.raw.ic_chosen_word));
    }

    /** ResultLayout: next index, freeing letters, saved entries, and the right answer's listener. */
    @Test
    public void resultRules() {
        // The answer tote has two Ts, so tile finds the second free T only after the first is
        // marked chosen.
        Question q = new Question();
        q.setAnswer("tote");
        q.generateCharacters();
        ChoiseLayout cl = new ChoiseLayout(RuntimeEnvironment.getApplication());
        cl.setQuestion(q);
        List<CharactorChoise> ts = cl.getCharactorViews();
        ResultLayout r = new ResultLayout(RuntimeEnvironment.getApplication());
        r.setQuestion(q);
        int[] n = {0};
        r.setOnResultRightListener(() -> n[0]++);
        CharactorChoise t = tile(ts, "T"), o = tile(ts, "O"), e = tile(ts, "E");
        assertEquals(0, r.getNextIndex());
        t.setChosen(true);
        r.setUserCharactorAt(t, 0);
        assertEquals(1, r.getNextIndex());
        t = tile(ts, "T");
        t.setChosen(true);
        // addCharactor fills from the next free index, so T, O and E go to slots 1 to 3. The
        // listener is not called, because TTOE is not the answer.
        r.addCharactor(t);
        r.addCharactor(o);
        r.addCharactor(e);
        assertEquals(0, n[0]);
        // Entries are saved as index-to-letter pairs. Index 0, placed through setUserCharactorAt,
        // is also listed under the suggestion key.
        assertEquals(Map.of("0", "T", "1", "T", "2", "O", "3", "E"), prefs().getStringMap(currentUserChoiceKey));
        assertEquals(Set.of("0"), prefs().getStringSet(currentSuggestionKey));
        assertEquals(1, r.getNextIndex());
        // selectCharactor frees the tile whose letter sits in a slot. For T it frees the second T,
        // while slot 0 keeps its T.
        assertTrue(r.selectCharactor("T"));
        assertFalse(t.isChosen());
        assertTrue(r.selectCharactor("O") && r.selectCharactor("E"));
        assertEquals("T", r.getCharactorResultViews().get(0).getText());
        r.setUserCharactorAt(o, 1);
        r.setUserCharactorAt(t, 2);
        r.setUserCharactorAt(e, 3);
        // With all slots now spelling TOTE, no free index remains, shown by -1, and checkAnswer
        // calls the listener once.
        assertEquals(-1, r.getNextIndex());
        r.checkAnswer();
        assertEquals(1, n[0]);
    }

    /** Question.generateCharacters: 14 letters holding the answer's, none added from 14 letters on. */
    @Test
    public void generateCharacters() {
        Question q = new Question();
        // green's 5 letters are padded to 14, and the 15-letter word keeps exactly its own 15.
        // Removing each upper-cased answer letter once checks that repeated letters are present as
        // often as they occur.
        for (String w : new String[] {"green", "ABCDEFGHIJKLMNO"}) {
            q.setAnswer(w);
            q.generateCharacters();
            List<String> l = new ArrayList<>(q.getCharacters());
            assertEquals(Math.max(14, w.length()), l.size());
            for (char x : w.toUpperCase().toCharArray()) assertTrue(l.remove("" + x));
        }
    }
}
