package com.zalledor.pixtotext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.dimostudio.catchwords.R;
import com.zalledor.pixtotext.customview.BoundTextViewFrame;
import com.zalledor.pixtotext.customview.CharactorChoise;
import com.zalledor.pixtotext.customview.ChoiseLayout;
import com.zalledor.pixtotext.customview.ResultLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric plays the device. It installs the Play Store's billing stand-in, points
 * the database stand-in at the sample data, launches SplashActivity as the launcher does, follows
 * it into MainActivity and prints what the screen shows.
 * Run from the project's root: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** Installs the Play Store stand-in on this device and returns it. */
    public static PlayStoreStandIn installPlayStore() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(BILLING_BIND));
        PlayStoreStandIn binder = new PlayStoreStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_BIND).setPackage("com.android.vending"), store, binder);
        return binder;
    }

    /** Launches the app as the launcher does, with these extras, and returns the game screen. */
    public static MainActivity launch(Intent extras) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    @Test
    public void start() {
        if (System.getProperty("firebase.database.file") == null) {
            System.setProperty("firebase.database.file", "stubs/firebase-sample.json");
        }
        installPlayStore();
        MainActivity game = launch(new Intent());

        StringBuilder slots = new StringBuilder();
        for (BoundTextViewFrame slot : ((ResultLayout) game.findViewById(R.id.result_words_layout)).getCharactorResultViews()) {
            slots.append(slot.getText().isEmpty() ? "_" : slot.getText()).append(' ');
        }
        StringBuilder tiles = new StringBuilder();
        for (CharactorChoise tile : ((ChoiseLayout) game.findViewById(R.id.choise_words_layout)).getCharactorViews()) {
            tiles.append(tile.getCharactor()).append(' ');
        }
        System.out.println("Catch Words: " + ((TextView) game.findViewById(R.id.level_TV)).getText()
                + ", coins " + ((TextView) game.findViewById(R.id.coin_textview)).getText());
        System.out.println("Answer: " + slots);
        System.out.println("Tiles:  " + tiles);
    }
}
