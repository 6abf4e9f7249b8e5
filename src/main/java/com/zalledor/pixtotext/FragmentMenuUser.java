/*
 * Menu fragment that counts down to the next free-coin time and forwards its menu clicks to the
 * hosting MainActivity. bindViews works out a fixed target time, and a Runnable reposted on the
 * handler every second shows the time left until it runs out. onPause removes pending ticks.
 * onResume reads the time left from the clock again and restarts the ticks, but only when the
 * daily-coin preference is off. Every click closes the drawer first, then opens the purchase
 * popup, the store page or a mail draft, or claims the daily coin.
 */
package com.zalledor.pixtotext;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dimostudio.catchwords.R;
import com.zalledor.pixtotext.helpers.GameConstants;
import com.zalledor.pixtotext.helpers.PrefsManager;

import java.util.Calendar;

public class FragmentMenuUser extends Fragment implements View.OnClickListener {

    private View closeLayout;
    private View buyCoinLayout;
    private View rateLayout;
    private View feedbackLayout;
    private View freeCoinLayout;

    private TextView countdownText;
    private TextView getCoinText;

    /**
     * Created with no looper argument, so it posts to the thread that creates the fragment, where
     * the Runnable touches views.
     */
    Handler handler = new Handler();
    Runnable updateCountdownTask;
    private long remainingMillis = 0;
    /**
     * Set once per view creation in bindViews; onResume subtracts the current time from it to get
     * remainingMillis.
     */
    private long targetMillis = 0;

    public static FragmentMenuUser newInstance() {

        return new FragmentMenuUser();
    }

    /**
     * Drops the sub-second part and pads only the seconds, e.g. 3725000 ms gives 3725 s, h=1, m=2,
     * s=5, so the result is "1:2:05"; 59000 ms gives "0:59".
     */
    private String formatTime(long millis) {
        String output = "";
        long seconds = millis / 1000;

        long h, m, s;
        h = seconds / 3600;
        m = (seconds % 3600) / 60;
        s = seconds % 60;

        // The hours part is left out entirely when it is zero.
        if (h > 0) {
            output += h + ":";
        }

        output += m + ":";

        if (s < 10) {
            output += "0";
        }

        output += s;

        return output;
    }

    private void bindViews(View v) {

        closeLayout = v.findViewById(R.id.close_framelayout);
        freeCoinLayout = v.findViewById(R.id.free_coin_layout);
        countdownText = v.findViewById(R.id.countdown_textview);
        getCoinText = v.findViewById(R.id.getcoin_textview);
        buyCoinLayout = v.findViewById(R.id.buy_coin_layout);
        rateLayout = v.findViewById(R.id.rate_layout);
        feedbackLayout = v.findViewById(R.id.feedback_layout);

        Calendar currentTimeCal = Calendar.getInstance();
        currentTimeCal.setTimeInMillis(System.currentTimeMillis());
        Calendar timeCal = Calendar.getInstance();

        // Next reward time: 12:00 or 20:00 today, else 12:00 tomorrow
        if(currentTimeCal.get(Calendar.HOUR_OF_DAY) < 12) {
            timeCal.setTimeInMillis(System.currentTimeMillis());
            timeCal.set(Calendar.HOUR_OF_DAY, 12);
        } else if(currentTimeCal.get(Calendar.HOUR_OF_DAY) < 20) {
            timeCal.setTimeInMillis(System.currentTimeMillis());
            timeCal.set(Calendar.HOUR_OF_DAY, 20);
        } else {
            timeCal.setTimeInMillis(System.currentTimeMillis());
            // The day is added before the hour is set, so Calendar carries month and year ends
            // over.
            timeCal.add(Calendar.DATE, 1);
            timeCal.set(Calendar.HOUR_OF_DAY, 12);
        }

        timeCal.set(Calendar.MINUTE, 0);
        timeCal.set(Calendar.SECOND, 10);

        // Second is set to 10, so at 13:30 the target is 20:00:10 today, and at 22:15 it is
        // 12:00:10 tomorrow.
        targetMillis = timeCal.getTimeInMillis();
        remainingMillis = targetMillis - System.currentTimeMillis();

        updateCountdownTask = new Runnable() {
            @Override
            public void run() {
                // The value drops by a fixed 1000 per tick; onResume re-reads it from the clock,
                // so time spent paused is subtracted.
                if (remainingMillis > 1000) {
                    // The text is formatted before the decrement, so each tick shows the value
                    // held at the start of that tick.
                    String remainingTime = formatTime(remainingMillis);
                    remainingMillis -= 1000;

                    countdownText.setText(remainingTime);
                    getCoinText.setVisibility(View.GONE);

                    handler.postDelayed(this, 1000);
                } else {
                    // Once 1000 ms or less remain, no new tick is posted and the get-coin text is
                    // shown instead.
                    countdownText.setText("00:00");
                    getCoinText.setVisibility(View.VISIBLE);
                }
            }
        };

        closeLayout.setOnClickListener(this);
        buyCoinLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        freeCoinLayout.setOnClickListener(this);

    }

    /**
     * Posts the first tick immediately, and any exception, for example from unbound views, is
     * swallowed.
     */
    public void startCountdown() {
        try {
            getCoinText.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);

            handler.post(updateCountdownTask);
        } catch (Exception e) {

        }
    }

    public void stopCountdown() {
        try {
            handler.removeCallbacks(updateCountdownTask);
        } catch (Exception e) {

        }

        // These visibility changes sit outside the try block, so they throw if called before
        // bindViews has run.
        getCoinText.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every click, close included, first calls closeDrawer on a hosting MainActivity before the
        // view-specific handling.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).closeDrawer();
        }

        if (v == buyCoinLayout) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showPurchasePopup();
            }

        } else if (v == rateLayout) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(
                    String.format("market://details?id=%s", "com.dimostudio.catchwords")
            ));

            // The resolveActivity check means nothing is started when no app can handle the store
            // URI, which avoids ActivityNotFoundException.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }

        } else if (v == feedbackLayout) {
            // ACTION_SENDTO with a mailto URI limits the handlers to mail apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + GameConstants.supportEmail));
            intent.putExtra(Intent.EXTRA_SUBJECT, "CatchWord feedback");
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (v == freeCoinLayout) {
            boolean isCoinDailyMode = PrefsManager
                    .getInstance(getActivity().getApplicationContext())
                    .getBoolean(GameConstants.coinDailyKey, false);

            // Outside daily-coin mode, a click on the free-coin entry only closes the drawer.
            if(isCoinDailyMode) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).claimDailyCoin();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_meu, container, false);

        // Binding again on each view creation also recomputes targetMillis from the current clock.
        bindViews(v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the Runnable breaks the repost chain, so no ticks touch the views while the
        // fragment is paused.
        try {
            handler.removeCallbacks(updateCountdownTask);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean isCoinDailyMode = PrefsManager
                .getInstance(getActivity().getApplicationContext())
                .getBoolean(GameConstants.coinDailyKey, false);

        if(!isCoinDailyMode) {
            // The countdown restarts only outside daily-coin mode, with the first tick one second
            // later and remainingMillis re-read from the clock. A tick that the activity's resume
            // has already posted is dropped, so only one chain counts down.
            handler.removeCallbacks(updateCountdownTask);
            remainingMillis = targetMillis - System.currentTimeMillis();
            handler.postDelayed(updateCountdownTask, 1000);
        }
    }

}
