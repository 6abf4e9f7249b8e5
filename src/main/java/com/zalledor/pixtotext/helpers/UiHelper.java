/*
 * Static helpers the screens call directly. setDebouncedClick wraps a click handler with a 500 ms
 * guard, the button sound and a pre-click callback. Every purchase helper goes through
 * purchaseAndConsume, which buys with BillingClient and then consumes, handing the last result to
 * the caller's listener; showPurchasePopup uses it to add bought coins to the balance in
 * PrefsManager.
 */
package com.zalledor.pixtotext.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dimostudio.catchwords.R;
import com.zalledor.pixtotext.util.BillingClient;
import com.zalledor.pixtotext.util.BillingResult;
import com.zalledor.pixtotext.util.Purchase;

/**
 * UI helpers shared by the screens: debounced clicks with the button sound, the rate dialog, the
 * in-app purchases and the coin pack popup, and screen measures.
 */
public class UiHelper {
    private static final long CLICK_INTERVAL = 500;

    public interface ClickStartListener {
        void OnStart(View view);
    }

    /** Clicks on the view play the button sound, then call clickStart and onClick; a repeat within 500 ms is dropped. */
    public static void setDebouncedClick(View view, final View.OnClickListener onClick, final ClickStartListener clickStart) {
        view.setOnClickListener(new View.OnClickListener() {
            // Starts at minus the interval so the first click passes: at now 0, 0 - (-500) = 500
            // is not below 500. Each wrapped view keeps its own time.
            private long lastClickTime = -CLICK_INTERVAL;

            @Override
            public void onClick(View v) {
                // Time since boot, which does not jump when the user changes the clock.
                long now = SystemClock.elapsedRealtime();
                // A click 300 ms after the last accepted one is dropped; one 500 ms or more later
                // passes and becomes the new reference.
                if (now - lastClickTime < CLICK_INTERVAL) return;
                lastClickTime = now;
                // SoundManager.init must have run before any click, as getInstance only returns
                // the stored instance.
                SoundManager.getInstance().play(R.raw.button_click);
                // clickStart is called without a null check, so every caller passes one.
                clickStart.OnStart(v);
                onClick.onClick(v);
            }
        });
    }

    public static void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + getAppName(activity))
                .setMessage("Enjoying the game? Please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rated once, never asked again
                        PrefsManager.getInstance(activity.getApplicationContext()).setInt(GameConstants.ratingStateKey, 1);
                        try {
                            // The market: link opens this package's store page; if no app handles
                            // it, the exception is swallowed and the dialog just closes.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * Goes through the same buy-then-consume path as the coin items.
     */
    public static void showFreeAdsPurchase(Activity activity, BillingClient helper, BillingClient.OnConsumeFinishedListener listener) {
        purchaseAndConsume(activity, helper, GameConstants.freeAdsSku, listener);
    }

    public static void showSmallCoinPurchase(Activity activity, BillingClient helper, BillingClient.OnConsumeFinishedListener listener) {
        purchaseAndConsume(activity, helper, GameConstants.smallCoinSku, listener);
    }

    /** Buys the item, then consumes it; the listener gets the consume's result, or the purchase's failure. */
    private static void purchaseAndConsume(Activity activity, final BillingClient helper, String sku, final BillingClient.OnConsumeFinishedListener listener) {
        helper.launchPurchaseFlow(activity, sku, GameConstants.purchaseRequestCode, new BillingClient.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                // Every failing path in BillingClient passes a null purchase, so the listener here
                // gets null too.
                if (result.isFailure()) {
                    listener.onConsumeFinished(purchase, result);
                    return;
                }
                try {
                    // consumeAsync throws while another async billing call runs; that case becomes
                    // a failed result below instead of escaping.
                    helper.consumeAsync(purchase, listener);
                } catch (BillingClient.BillingException e) {
                    // Reported with code 6 and the exception's message, so the listener treats it
                    // as any other failed consume.
                    listener.onConsumeFinished(purchase, new BillingResult(6, e.getMessage()));
                }
            }
        });
    }

    /** A popup at the anchor with one button per coin pack; a bought pack adds its coins and closes it. */
    public static void showPurchasePopup(final Activity activity, final BillingClient helper, View anchor, PopupWindow.OnDismissListener onDismissListener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) dpToPx(activity, 12.0F);
        content.setPadding(padding, padding, padding, padding);
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Reads coinPackCoins at the same index as coinPackSkus; with the two packs this makes two
        // buttons, +150 coins and +400 coins.
        for (int i = 0; i < GameConstants.coinPackSkus.length; i++) {
            final String sku = GameConstants.coinPackSkus[i];
            final int coins = GameConstants.coinPackCoins[i];
            Button packButton = new Button(activity);
            packButton.setText("+" + coins + " coins");
            packButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchaseAndConsume(activity, helper, sku, new BillingClient.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, BillingResult result) {
                            if (result.isSuccess()) {
                                PrefsManager prefs = PrefsManager.getInstance(activity.getApplicationContext());
                                // Adds to the saved balance, starting from initialCoins when none
                                // is saved: with nothing saved, the 150 pack stores 200.
                                prefs.setInt(GameConstants.currentUserCoinKey, prefs.getInt(GameConstants.currentUserCoinKey, GameConstants.initialCoins) + coins);
                                // Only success closes the popup; after a failure it stays open for
                                // another try.
                                popup.dismiss();
                            } else {
                                Toast.makeText(activity, "OPPS , something went wrong ," + result, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            content.addView(packButton);
        }

        // A background lets a touch outside or back close the popup
        popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.popup_bg)));
        // The caller's listener runs on every close: after a purchase, on back, or on a touch
        // outside.
        popup.setOnDismissListener(onDismissListener);
        popup.showAsDropDown(anchor);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Scales by display density: 12 dp at density 2.0 is 24.0 px; callers cast to int, dropping
     * any fraction.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
