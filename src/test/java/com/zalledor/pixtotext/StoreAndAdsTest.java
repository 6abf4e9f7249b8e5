package com.zalledor.pixtotext;

import static com.zalledor.pixtotext.helpers.GameConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.vending.billing.PlayStoreStandIn;
import com.dimostudio.catchwords.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Purchases through the billing client and the store stand-in, ads, the billing broadcast and the example screen. */
public class StoreAndAdsTest extends GameTestBase {

    /**
     * Level 1 is stored before the launch, since the level-0 launch in ads() shows that level 0
     * shows no banner.
     */
    static MainActivity storeAtLevel1() {
        prefs().setInt(currentLevelKey, 1);
        Start.installPlayStore();
        return launch();
    }

    /**
     * A refusal must leave the coins untouched both in the preferences and on screen. Reading with
     * initialCoins as the default lets an unset key pass too.
     */
    static void assertRefused(Activity a, String why) {
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("OPPS , something went wrong ,"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(why));
        assertEquals(initialCoins, prefs().getInt(currentUserCoinKey, initialCoins));
        assertEquals("" + initialCoins, text(a, R.id.coin_textview));
    }

    /**
     * Collects only the message texts for one log tag, in logged order, so tests can use indexOf,
     * contains and counts on them.
     */
    static List<String> logs(String tag) {
        List<String> l = new ArrayList<>();
        for (LogItem i : ShadowLog.getLogsForTag(tag)) l.add(i.msg);
        return l;
    }

    /** The popup offers the coin packs; a refused pack toasts; dismissing shows the coins. */
    @Test
    public void buyCoinPopup() {
        MainActivity a = storeAtLevel1();
        click(a.findViewById(R.id.buy_coin_layout));
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        ViewGroup c = (ViewGroup) p.getContentView();
        // Exactly two coin packs are expected, in this order.
        assertEquals(2, c.getChildCount());
        assertEquals("+150 coins", ((Button) c.getChildAt(0)).getText().toString());
        assertEquals("+400 coins", ((Button) c.getChildAt(1)).getText().toString());
        c.getChildAt(1).performClick();
        idle(0);
        assertRefused(a, "User canceled");
        // A refused pack leaves the popup open.
        assertTrue(p.isShowing());
        // Coins are changed behind the screen's back, so the 7 shown after dismissing proves that
        // dismissal rereads the stored count.
        prefs().setInt(currentUserCoinKey, 7);
        p.dismiss();
        assertEquals("7", text(a, R.id.coin_textview));
    }

    /** Buying 50 coins is refused by the unpaid store. */
    @Test
    public void buy50Coins() {
        MainActivity a = storeAtLevel1();
        click(a.findViewById(R.id.buy50coinLayout));
        assertRefused(a, "User canceled");
    }

    /** Remove ads, refused by the unpaid store: ads stay. */
    @Test
    public void removeAds() {
        MainActivity a = storeAtLevel1();
        click(a.findViewById(R.id.free_ads_imageView));
        assertRefused(a, "User canceled");
        assertFalse(prefs().getBoolean(freeAdsKey, false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.free_ads_imageView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
    }

    /** Banner from level 1, hidden for a screenshot, none at level 0 or once removed; the start's interstitial. */
    @Test
    public void ads() {
        prefs().setInt(currentLevelKey, 1);
        MainActivity a = launch();
        View ad = a.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(logs("Ads").get(0).startsWith("Interstitial shown"));
        // Makes AsyncTasks run inline on the calling thread instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Advances Robolectric's clock one second before the click.
        SystemClock.sleep(1000);
        a.findViewById(R.id.askImageView).performClick();
        // The banner is hidden right after the click and comes back only once queued work has run
        // at idle(0).
        assertEquals(View.GONE, ad.getVisibility());
        idle(0);
        assertEquals(View.VISIBLE, ad.getVisibility());

        prefs().setInt(currentLevelKey, 0);
        assertEquals(View.GONE, launch().findViewById(R.id.adView).getVisibility());

        prefs().setInt(currentLevelKey, 1);
        prefs().setBoolean(freeAdsKey, true);
        // Clears earlier logs so the empty check below covers only this launch.
        ShadowLog.clear();
        a = launch();
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.free_ads_imageView).getVisibility());
        // With ads removed, no interstitial is shown at launch.
        assertTrue(logs("Ads").isEmpty());
    }

    /** A purchases-updated broadcast requeries; a second one while busy is refused. */
    @Test
    public void purchasesUpdatedRequeries() {
        Start.installPlayStore();
        launch();
        ShadowLog.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        app.sendBroadcast(i);
        idle(0);
        List<String> l = logs("TrivialDrive");
        int r = l.indexOf("Received broadcast notification. Querying inventory.");
        // The inventory query must start after the broadcast is received and finish afterwards.
        assertTrue(r >= 0 && l.indexOf("Query inventory finished.") > r);
        ShadowLog.clear();
        // Two broadcasts are sent with no idle between them, so the second arrives while the first
        // query still runs. It is refused, and exactly one query finishes.
        app.sendBroadcast(i);
        app.sendBroadcast(i);
        idle(0);
        l = logs("TrivialDrive");
        assertTrue(l.contains("**** TrivialDrive Error: Error querying inventory. Another async operation in progress."));
        assertEquals(1, l.stream().filter("Query inventory finished."::equals).count());
    }

    /** The buy screen's result goes to the billing client, whose signature check refuses it. */
    @Test
    public void purchaseResultRefusedBySignature() {
        prefs().setInt(currentLevelKey, 1);
        PlayStoreStandIn s = Start.installPlayStore();
        // Makes the next buy request answer RESPONSE_CODE 0 with this intent instead of the usual
        // refusal.
        s.handOutBuyIntent(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        MainActivity a = launch();
        click(a.findViewById(R.id.buy50coinLayout));
        Intent d = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + smallCoinSku + "\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2ln");
        // A request code one off from purchaseRequestCode is not treated as a purchase, so no
        // toast appears.
        a.onActivityResult(purchaseRequestCode + 1, Activity.RESULT_OK, d);
        assertNull(ShadowToast.getTextOfLatestToast());
        // With the matching code, the data reaches the billing client and fails its signature
        // check, so no coins are added.
        a.onActivityResult(purchaseRequestCode, Activity.RESULT_OK, d);
        assertRefused(a, "Signature verification failed");
    }

    /** Billing unavailable: without a store the setup fails and a purchase is refused. */
    @Test
    public void noStore() {
        prefs().setInt(currentLevelKey, 1);
        // No store is installed here, so billing setup fails with response 3.
        MainActivity a = launch();
        assertTrue(logs("TrivialDrive").contains("**** TrivialDrive Error: Problem setting up in-app billing: BillingResult: Billing service unavailable on device. (response 3: Billing unavailable)"));
        click(a.findViewById(R.id.buy50coinLayout));
        assertRefused(a, "billing unavailable");
    }

    /** The example screen's button is raised. */
    @Test
    public void exampleButtonRaised() {
        // The button's elevation must be exactly 111, with no tolerance.
        assertEquals(111f, Robolectric.setupActivity(ExampleActivity.class).findViewById(R.id.button).getZ(), 0f);
    }
}
