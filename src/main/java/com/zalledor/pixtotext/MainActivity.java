/*
 * Runs the picture-to-word puzzle screen: a picture is shown above a row of letter tiles, and the
 * player fills the answer slots by tapping tiles or by buying hints with coins kept in
 * preferences. Questions live in Realm. They are seeded from bundled resources on first run and
 * extended through DataManager when the player reaches the last stored one, and the zero-based
 * level in preferences selects the question whose index is level + 1. Solving a question raises
 * the level, pays coins and shows the congratulation overlay, and after a delay a tap loads the
 * next question. Around this the activity drives banner and full-screen ads, in-app purchases,
 * sound, a level-0 tutorial, two daily reminder alarms and a daily-coin claim flagged by a
 * broadcast.
 */
package com.zalledor.pixtotext;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dimostudio.catchwords.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.zalledor.pixtotext.ads.AdManager;
import com.zalledor.pixtotext.data.DataManager;
import com.zalledor.pixtotext.helpers.FontCache;
import com.zalledor.pixtotext.helpers.GameConstants;
import com.zalledor.pixtotext.helpers.ImmersiveMode;
import com.zalledor.pixtotext.helpers.PrefsManager;
import com.zalledor.pixtotext.helpers.SoundManager;
import com.zalledor.pixtotext.helpers.UiHelper;
import com.zalledor.pixtotext.customview.BoundTextViewFrame;
import com.zalledor.pixtotext.customview.CharactorChoise;
import com.zalledor.pixtotext.customview.ChoiseLayout;
import com.zalledor.pixtotext.customview.ResultLayout;
import com.zalledor.pixtotext.model.Question;
import com.zalledor.pixtotext.model.QuestionFireBase;
import com.zalledor.pixtotext.task.AlarmReceiver;
import com.zalledor.pixtotext.task.ScreenshotTask;
import com.zalledor.pixtotext.util.BillingClient;
import com.zalledor.pixtotext.util.BillingResult;
import com.zalledor.pixtotext.util.Purchase;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for its own buttons and as the UiHelper.ClickStartListener passed
 * to UiHelper.setDebouncedClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, UiHelper.ClickStartListener {

    private FirebaseAnalytics analytics;
    private AdView adView;
    /**
     * Opened in onCreate and closed in onDestroy; every query and transaction in this activity
     * goes through it, so nothing may use it after onDestroy.
     */
    Realm realm;
    private ChoiseLayout choiseLayout;
    private ResultLayout resultLayout;
    private View congratLayout;
    private View finishContentLayout;
    private TextView passLevelTextView;
    private TextView coinTextView;
    private TextView levelTextView;
    private ProgressDialog progressDialog2;
    private TextView tapContinueTextView;
    private ImageView questionImageView;
    /**
     * Set when a question is solved; both touch listeners ignore input while it is true, and
     * loadCurrentQuestion clears it only after a stored question was found.
     */
    private boolean inputLocked = false;
    /**
     * Gates the tap-to-continue text: unlockTapRunnable sets it 1200 ms after a solve, so a tap
     * while the overlay is still appearing is dropped.
     */
    private boolean canContinue = false;
    /**
     * True once the banner reported a load; loadAd clears it before each new request and
     * showAdIfReady shows the banner only while it is set.
     */
    private boolean adLoaded = false;
    private View hintLayout;
    private View buyCoinLayout;
    private View buy50CoinLayout;
    private TextView hintTextView;
    private TextView askFriendTextView;
    private ImageView soundImageView;
    private View askImageView;
    private View rootView;
    private View shadowView;
    /**
     * Posts the congratulation and unlock runnables; onDestroy sets it to null, and the solve
     * listener checks for null before posting the unlock.
     */
    private Handler handler;
    private Runnable congratRunnable;
    private Runnable unlockTapRunnable;
    private View frameImage;
    private ImageView arrowTutorialButton;
    /**
     * Number of letters placed by tile taps, persisted as the tutorial index; on level 0 it is the
     * index of the tile the arrow points at and the only tile that accepts a tap.
     */
    private int answerProgress = 0;
    private DrawerLayout drawerLayout;
    private FragmentMenuUser menuFragment;
    private View menuFrameLayout;
    private AddcoinBroadcastReceiver addCoinReceiver;
    /**
     * Coins carried by the launch intent extra, held until onStart adds them to the stored
     * balance.
     */
    private int pendingCoins = 0;

    /**
     * Implements UiHelper.ClickStartListener with an empty body, so nothing runs for this
     * callback; button handling happens in onClick.
     */
    @Override
    public void OnStart(View view) {

    }

    /**
     * Replays hints: every position stored under the suggestion key is passed to autoAnswer, which
     * puts the answer's correct letter into that slot again. An empty set returns at once; each
     * entry must parse as an int and be a valid slot index of the current question.
     */
    private void restoreChosenPositions() {
        HashSet<String> positions = (HashSet<String>) PrefsManager.getInstance(getApplicationContext()).getStringSet(GameConstants.currentSuggestionKey);
        if (positions.isEmpty()) return;

        for (String position : positions) {
            autoAnswer(Integer.parseInt(position));
            Log.e("Position", position);

        }
    }

    /**
     * The stored level is zero-based, so level 0 is shown as "LVL 1"; coins fall back to
     * GameConstants.initialCoins when none were ever stored.
     */
    private void updateStats() {
        int currentCoin = PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentUserCoinKey, GameConstants.initialCoins);
        int currentLevel = PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentLevelKey, 0);

        int playerLevel = currentLevel + 1;

        coinTextView.setText(currentCoin + "");
        levelTextView.setText("LVL " + playerLevel);
    }

    private boolean applyHint() {
        // A next index of -1 means the result layout offers no slot to hint; the false result
        // tells onClick not to charge the hint price.
        int nextIndex = resultLayout.getNextIndex();
        if (nextIndex == -1) {
            return false;
        }
        autoAnswer(nextIndex);
        return true;
    }

    private void clearSavedState() {
        // Stores an empty slot-to-letter map and an empty hint-position set, so restoreResultWords
        // and restoreChosenPositions find nothing for the next question.
        HashMap<String, String> emptyMap = new HashMap<>();

        PrefsManager.getInstance(getApplicationContext()).setStringMap(GameConstants.currentUserChoiceKey, emptyMap);
        HashSet<String> emptySet = new HashSet<>();
        PrefsManager.getInstance(getApplicationContext()).setStringSet(GameConstants.currentSuggestionKey, emptySet);
    }


    /**
     * Shown when no stored question matches the level. Yes starts checkQuestionUpdate, No only
     * closes. Both branches build the same dialog, the Lollipop one with the Material
     * no-action-bar theme, and dismissal re-applies immersive mode on KitKat and later so the
     * full-screen state returns after the dialog.
     */
    private void showNeedInternetDialog() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            new android.support.v7.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_NoActionBar)
                    .setTitle("Out of question")
                    .setMessage("Turn on your internet connection and get more question?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkQuestionUpdate();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                ImmersiveMode.hideSystemUi(MainActivity.this);
                            }

                        }
                    }).show();
        } else {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Out of question")
                    .setMessage("Turn on your internet connection and get more question?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkQuestionUpdate();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                ImmersiveMode.hideSystemUi(MainActivity.this);
                            }

                        }
                    }).show();
        }

    }

    /**
     * Requests a new banner, except on level 0 (the tutorial) and after the ad-free purchase. The
     * banner is hidden and adLoaded cleared first, so nothing shows until the new banner has
     * loaded.
     */
    private void loadAd() {
        if (getLevel() == 0) return;
        if (PrefsManager.getInstance(getApplicationContext()).getBoolean(GameConstants.freeAdsKey, false))
            return;
        adLoaded = false;
        adView.setVisibility(View.GONE);

        // The request carries a test device id; the banner becomes visible only from the listener
        // below.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("C4DC6F502CAC16E5F0F51123DEDAD1D1")
                .build();
        adView.loadAd(adRequest);

        // On load the flag is set and the banner shown; showAdIfReady then checks the ad-free flag
        // and shows it again only when that flag is not set.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                adView.setVisibility(View.VISIBLE);

                showAdIfReady();

            }
        });
    }

    /**
     * Asks DataManager for the total question count. If it exceeds the zero-based level, a
     * question past the player's position exists and downloadQuestions runs; otherwise the
     * updating dialog asks the player to come back later. Example: level 50 with a count of 50
     * shows the dialog, a count of 51 downloads. A failure opens the error dialog, whose button
     * runs this same check again.
     */
    private void checkQuestionUpdate() {
        DataManager.getInstance(getApplicationContext()).loadTotalQuestion(new DataManager.TotalQuestionListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int count) {
                if (count > getLevel()) {
                    downloadQuestions();
                } else {
                    showUpdatingDialog();
                }

            }

            @Override
            public void onError() {
                try {
                    showErrorDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkQuestionUpdate();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches questions from the current level on, with the progress dialog shown while loading;
     * on success they are stored and the current question is loaded, and on error the progress is
     * closed and a retry calls this method again.
     */
    private void downloadQuestions() {
        DataManager.getInstance(getApplicationContext()).loadQuestions(getLevel(), new DataManager.QuestionsListener() {

            @Override
            public void onStart() {
                try {
                    showProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(ArrayList<QuestionFireBase> questionFireBases) {
                try {
                    // All new questions are written in one Realm transaction; a question whose
                    // index is already stored is skipped, so a download overlapping stored
                    // questions adds no duplicates.
                    realm.beginTransaction();
                    for (int i = 0; i < questionFireBases.size(); i++) {
                        if (realm.where(Question.class).equalTo("index", questionFireBases.get(i).getIndex()).count() == 0) {
                            Question question = realm.createObject(Question.class);
                            question.fillFrom(questionFireBases.get(i));

                            // The image is loaded through ImageLoader with callbacks that do
                            // nothing, so the bitmap is fetched without being shown;
                            // loadCurrentQuestion later displays the same URL.
                            ImageLoader.getInstance().loadImage(question.getImageUrl(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                        }

                    }
                    // After the commit the progress dialog closes and loadCurrentQuestion runs
                    // again, this time with more stored questions than the level.
                    realm.commitTransaction();
                    dismissProgress();
                    loadCurrentQuestion();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    dismissProgress();
                    showErrorDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            downloadQuestions();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Schedules two daily repeating alarms to AlarmReceiver, at 20:00:10 and 12:00:10 local time.
     * Each time is set on today's date and moved a day ahead if it has passed: at 10:00 both first
     * fire today, at 21:00 both first fire tomorrow. Request codes 101 and 102 keep the two
     * PendingIntents apart, and because setRepeating replaces an alarm for an equal PendingIntent,
     * running this on every onCreate does not stack alarms.
     */
    private void scheduleDailyAlarms() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 10);
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_YEAR, 1);


        Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(getBaseContext(), 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // RTC_WAKEUP fires by wall-clock time and wakes the device; INTERVAL_DAY repeats every 24
        // hours from the first trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent1);


        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.HOUR_OF_DAY, 12);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 10);
        if (calendar2.getTimeInMillis() < System.currentTimeMillis())
            calendar2.add(Calendar.DAY_OF_YEAR, 1);
        Intent intent2 = new Intent(getBaseContext(), AlarmReceiver.class);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getBaseContext(), 102, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am2 = (AlarmManager) getSystemService(ALARM_SERVICE);
        am2.setRepeating(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent2);
    }


    /**
     * Shows the menu dot and stops the fragment's countdown while a daily coin waiting to be
     * claimed is flagged under coinDailyKey; otherwise hides the dot and starts the countdown. The
     * fragment calls are skipped while the fragment is null or not attached.
     */
    private void updateMenuVisibility() {
        if (PrefsManager.getInstance(getApplicationContext()).getBoolean(GameConstants.coinDailyKey, false)) {
            dotMenuImageView.setVisibility(View.VISIBLE);
            if (menuFragment != null && menuFragment.isAdded()) {
                menuFragment.stopCountdown();
            }

        } else {
            dotMenuImageView.setVisibility(View.GONE);
            if (menuFragment != null && menuFragment.isAdded()) {
                menuFragment.startCountdown();
            }

        }
    }

    /**
     * Menu indicator, visible while a daily coin can be claimed.
     */
    private View dotMenuImageView;

    /**
     * Places the correct letter into slot position: the slot is emptied, the answer character at
     * that position becomes the target, and the first unchosen tile showing it is marked chosen,
     * put in the slot and the answer checked. Example: answer "CAT", position 1 targets "A". If no
     * free tile carries the letter, resultLayout.selectCharactor(target) is asked to release one;
     * on true the search runs again, on false nothing is placed.
     */
    private void autoAnswer(int position) {
        resultLayout.getCharactorResultViews().get(position).clearChoice();

        String target = String.valueOf(currentQuestion.getAnswer().charAt(position));
        boolean chosen = false;
        for (int i = 0; i < choiseLayout.getCharactorViews().size(); i++) {
            CharactorChoise charactorChoise = choiseLayout.getCharactorViews().get(i);
            if (charactorChoise.isChosen()) continue;
            if (charactorChoise.getCharactor().equals(target)) {
                charactorChoise.setChosenState(true, false);
                resultLayout.setUserCharactorAt(charactorChoise, position);
                resultLayout.checkAnswer();
                chosen = true;
                break;
            }
        }
        if (chosen) return;
        if (resultLayout.selectCharactor(target)) {
            autoAnswer(position);
        }

    }

    /**
     * Zero-based level from preferences, 0 before any question is solved; the current question's
     * index is this value plus one.
     */
    public int getLevel() {
        return PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentLevelKey, 0);
    }

    /**
     * Tutorial progress, the count of tiles placed so far; defaults to 0, and a value of -1 makes
     * showFirstLevelTutorial return at once.
     */
    public int getAnswerIndex() {
        return PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.tutorialIndexKey, 0);
    }

    /**
     * Drives the level-0 tutorial: a shadow covers the screen, the picture, tiles and slots are
     * raised above it, and the animated arrow points at the tile with index answerProgress, the
     * only tile the tap listener accepts on level 0. It returns at once on other levels or when
     * the index is -1, and hides the shadow once the index equals the answer length, meaning every
     * letter is placed.
     */
    private void showFirstLevelTutorial() {

        if (getAnswerIndex() == -1 || getLevel() != 0) {
            return;
        }

        if (getAnswerIndex() == currentQuestion.getAnswer().length()) {
            shadowView.setVisibility(View.GONE);
            return;
        }

        // Posted so it runs after layout, when the tile's window location and the arrow's measured
        // size are known.
        arrowTutorialButton.post(new Runnable() {
            @Override
            public void run() {
                int[] position = new int[2];
                choiseLayout.getCharactorViews().get(answerProgress).getLocationInWindow(position);
                choiseLayout.getCharactorViews().get(answerProgress).setDrawingCacheEnabled(true);


                // Puts the arrow right above the tile and centred on it: y is the tile top minus
                // the arrow height, x moves left by half the width difference. Example: a tile at
                // (300, 900), 80 px wide, with a 120 x 150 arrow gives the arrow (280, 750). The
                // width of tile 0 is used for every tile.
                int x = position[0];
                int y = position[1];
                int h = arrowTutorialButton.getMeasuredHeight();
                y -= h;
                x -= ((arrowTutorialButton.getMeasuredWidth()) - choiseLayout.getCharactorViews().get(0).getMeasuredWidth()) / 2;

                arrowTutorialButton.setX(x);
                arrowTutorialButton.setY(y);
            }
        });


        // Fades the shadow in over 4 seconds; the start callback sets alpha to 0 and the end
        // callback to 1, while a cancelled run keeps the alpha it reached.
        ViewCompat.animate(shadowView).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                view.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(View view) {
                view.setAlpha(1);
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        }).alpha(1.0F).setDuration(4000L).start();

        shadowView.setVisibility(View.VISIBLE);

        // An elevation of 100 draws these three views above the shadow, so the picture, tiles and
        // slots stay visible through it.
        ViewCompat.setElevation(choiseLayout, 100.0F);
        ViewCompat.setElevation(frameImage, 100.0F);
        ViewCompat.setElevation(resultLayout, 100.0F);

    }

    /**
     * Registers the four sounds played in this activity with SoundManager and loads them; the
     * loaded callback is empty and a load exception is printed.
     */
    private void loadSounds() {
        SoundManager.init();
        List<Integer> soundIds = new ArrayList<>();
        soundIds.add(R.raw.ic_chosen_word);
        soundIds.add(R.raw.pass_level_sound);
        soundIds.add(R.raw.button_click);
        soundIds.add(R.raw.return_answer);

        SoundManager.getInstance().setSoundIds(soundIds);

        try {
            SoundManager.getInstance().load(this, new SoundManager.OnSoundsLoadedListener() {
                @Override
                public void onLoaded() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Plays the level-passed sound and shows the congratulation overlay, growing its content from
     * half size and transparent to full size and opaque in 200 ms.
     */
    private void showCongratAnimation() {
        SoundManager.getInstance().play(R.raw.pass_level_sound);
        congratLayout.setVisibility(View.VISIBLE);
        finishContentLayout.setAlpha(0.0f);
        finishContentLayout.setScaleX(0.5f);
        finishContentLayout.setScaleY(0.5f);

        ViewCompat.animate(finishContentLayout).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {

            }

            @Override
            public void onAnimationEnd(View view) {
                // End and cancel both set the final values, so an interrupted animation still
                // leaves the content fully shown.
                finishContentLayout.setAlpha(1.0f);
                finishContentLayout.setScaleX(1.0f);
                finishContentLayout.setScaleY(1.0f);
            }

            @Override
            public void onAnimationCancel(View view) {
                finishContentLayout.setAlpha(1.0f);
                finishContentLayout.setScaleX(1.0f);
                finishContentLayout.setScaleY(1.0f);
            }
        }).setDuration(200L).start();
    }


    /**
     * Fills an empty Realm from resource arrays: answer i gets index i + 1 and an image URL in
     * ImageLoader's drawable scheme built from the image resource id, matching the index lookup in
     * loadCurrentQuestion. The image array must hold at least as many entries as the answer array.
     * The first question uses fillCharactersUnshuffled and the rest generateCharacters, and the
     * level-0 tutorial accepts tiles in index order 0, 1, 2. When questions already exist only the
     * count is logged.
     */
    private void seedQuestions() {

        long totalQuestion = realm.where(Question.class).count();

        if (totalQuestion == 0) {
            String[] questionRes = getResources().getStringArray(R.array.question_answers);

            TypedArray images = getResources().obtainTypedArray(R.array.question_images);
            int[] questionImageRes = new int[images.length()];

            for (int i = 0; i < questionImageRes.length; i++) {
                questionImageRes[i] = images.getResourceId(i, 0);
            }
            images.recycle();

            TypedArray choiseResources = getResources().obtainTypedArray(R.array.question_choise_res);

            int[] choiseRes = new int[choiseResources.length()];

            for (int i = 0; i < choiseRes.length; i++) {
                choiseRes[i] = choiseResources.getResourceId(i, 0);
            }
            choiseResources.recycle();

            realm.beginTransaction();
            for (int i = 0; i < questionRes.length; i++) {
                Question question = realm.createObject(Question.class);
                question.setIndex(i + 1);
                question.setImageUrl("drawable://" + questionImageRes[i]);
                question.setAnswer(questionRes[i]);
                if (i == 0) {
                    question.fillCharactersUnshuffled();
                } else {
                    question.generateCharacters();
                }
            }


            realm.commitTransaction();
        } else {
            Log.e("ACTIVITY", "DATA Count" + totalQuestion);
        }

    }

    /**
     * Question on screen, read in loadCurrentQuestion; autoAnswer and the tutorial read its
     * answer, so they must run only after a successful load.
     */
    private Question currentQuestion;

    /**
     * Shows the question for the stored level or asks for more questions, then wires the tile and
     * slot touch listeners and the solve listener, and finally unlocks input.
     */
    private void loadCurrentQuestion() {
        final int currentLevel = PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentLevelKey, 0);

        long totalQuestion = realm.where(Question.class).count();

        // Level L shows index L + 1, so L may be at most count - 1: with 50 stored questions level
        // 49 shows question 50 and level 50 opens the need-internet dialog.
        if (currentLevel <= totalQuestion - 1) {
            resultLayout.setVisibility(View.VISIBLE);
            choiseLayout.setVisibility(View.VISIBLE);

            // findFirst gives null when no question has this index; then nothing is displayed or
            // wired, but input is still unlocked below.
            currentQuestion = realm.where(Question.class).equalTo("index", currentLevel + 1).findFirst();

            if (currentQuestion != null) {

                ImageLoader.getInstance().displayImage(currentQuestion.getImageUrl(), questionImageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });


                // The listeners below are attached to the views returned by getCharactorViews and
                // getCharactorResultViews, so these calls must come first.
                choiseLayout.setQuestion(currentQuestion);
                resultLayout.setQuestion(currentQuestion);

                for (int i = 0; i < choiseLayout.getCharactorViews().size(); i++) {
                    // No action filter here, so every event of a gesture arrives; once the first
                    // event marks the tile chosen, the isChosen check turns the rest of the
                    // gesture into no-ops. Every event is consumed.
                    choiseLayout.getCharactorViews().get(i).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (inputLocked) return true;
                            int index = choiseLayout.getCharactorViews().indexOf(v);
                            // On level 0 only the tile whose index equals the saved tutorial index
                            // responds.
                            if (getLevel() == 0) {
                                if (index != getAnswerIndex()) {
                                    return true;
                                }
                            }

                            if (v instanceof CharactorChoise) {
                                CharactorChoise charactorChoise = (CharactorChoise) v;
                                // A chosen tile or a full answer ignores the tap; otherwise
                                // isChosen is false, so setChosen receives true, the tile is
                                // appended to the answer, and the counter advances.
                                if (charactorChoise.isChosen() || resultLayout.isComplete()) {
                                    return true;
                                } else {

                                    charactorChoise.setChosen(!charactorChoise.isChosen());
                                    resultLayout.addCharactor(charactorChoise);
                                    SoundManager.getInstance().play(R.raw.ic_chosen_word);
                                    answerProgress++;
                                    // The counter is saved as the tutorial index on every level;
                                    // onCreate reads it back into answerProgress.
                                    PrefsManager.getInstance(MainActivity.this).setInt(GameConstants.tutorialIndexKey, answerProgress);
                                    showFirstLevelTutorial();
                                }
                            }
                            return true;
                        }
                    });
                }

                // Slot listeners react only to ACTION_DOWN, and level 0 forbids removing letters.
                // A locked slot returns false so the event is not consumed; a filled unlocked slot
                // is cleared, the answer rechecked and the return sound played.
                for (int i = 0; i < resultLayout.getCharactorResultViews().size(); i++) {
                    resultLayout.getCharactorResultViews().get(i).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (inputLocked) return true;
                                if (getLevel() == 0) return true;
                                if (v instanceof BoundTextViewFrame) {
                                    BoundTextViewFrame charResult = (BoundTextViewFrame) v;
                                    if (charResult.isLocked()) return false;
                                    if (!TextUtils.isEmpty(charResult.getText())) {
                                        charResult.clearChoice();
                                        resultLayout.checkAnswer();

                                        SoundManager.getInstance().play(R.raw.return_answer);
                                    }
                                }
                            }

                            return true;
                        }
                    });
                }


                // Runs when the result layout reports the right answer. Saved progress is cleared
                // and input locked before the level rises, so nothing from the solved question is
                // restored or typed into the next one. The level rises by one, coinPerLevel coins
                // are added, the congratulation runs after 500 ms with any earlier pending one
                // removed, and tap-to-continue unlocks after 1200 ms.
                resultLayout.setOnResultRightListener(new ResultLayout.OnResultRightListener() {
                    @Override
                    public void onResultRight() {

                        clearSavedState();
                        inputLocked = true;
                        shadowView.setVisibility(View.GONE);
                        PrefsManager.getInstance(getApplicationContext()).setInt(GameConstants.currentLevelKey, currentLevel + 1);
                        int userCoin = PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentUserCoinKey, GameConstants.initialCoins);
                        PrefsManager.getInstance(getApplicationContext()).setInt(GameConstants.currentUserCoinKey, userCoin + GameConstants.coinPerLevel);
                        handler.removeCallbacks(congratRunnable);
                        handler.postDelayed(congratRunnable, 500);

                        // The event carries the level read back after the increment, so solving
                        // level 0 logs 1.
                        Bundle bundle = new Bundle();
                        bundle.putInt("level", PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentLevelKey, 0));
                        analytics.logEvent("level_up", bundle);

                        if (handler != null) {
                            canContinue = false;
                            handler.postDelayed(unlockTapRunnable, 1200);

                        } else {
                            canContinue = true;
                        }

                        // The OneSignal "level" tag is replaced with the new zero-based level.
                        OneSignal.deleteTag("level");
                        OneSignal.sendTag("level", getLevel() + "");
                    }
                });
            }

        } else {
            // No question for this level: the layouts are hidden and the dialog offers to fetch
            // more. The return skips the unlock at the end, so inputLocked keeps the value it had,
            // true after a solve.
            resultLayout.setVisibility(View.INVISIBLE);
            choiseLayout.setVisibility(View.INVISIBLE);
            showNeedInternetDialog();
            return;
        }
        // Prepared for the overlay shown when this question is solved: level L reads "passed level
        // L + 1", so level 0 reads 1.
        passLevelTextView.setText("You have just passed level " + (currentLevel + 1));
        inputLocked = false;
    }

    /**
     * Puts back the letters the player had placed, stored as slot index to letter. Locked slots
     * are skipped. For each saved letter the first unchosen tile showing it is marked chosen and
     * put in that slot with setCharactorAt, and the scan stops once the answer is full. Each key
     * must parse as an int and be a valid slot index; an empty map returns at once.
     */
    private void restoreResultWords() {
        HashMap<String, String> positions = PrefsManager.getInstance(getApplicationContext()).getStringMap(GameConstants.currentUserChoiceKey);
        if (positions.isEmpty()) return;

        Iterator<String> iterator = positions.keySet().iterator();
        while (iterator.hasNext()) {
            String position = iterator.next();
            int key = Integer.parseInt(position);

            BoundTextViewFrame charResult = resultLayout.getCharactorResultViews().get(key);
            if (charResult.isLocked()) continue;

            String value = positions.get(position);
            for (int i = 0; i < choiseLayout.getCharactorViews().size(); i++) {
                CharactorChoise charactorChoise = choiseLayout.getCharactorViews().get(i);
                if (charactorChoise.isChosen()) continue;
                if (charactorChoise.getCharactor().equals(value)) {
                    if (resultLayout.isComplete()) {
                        break;
                    }
                    // isChosen is false here, so the tile becomes chosen.
                    charactorChoise.setChosenState(!charactorChoise.isChosen(), false);
                    resultLayout.setCharactorAt(charactorChoise, key);
                    break;
                }
            }
        }
    }

    /**
     * Builds the screen in order: full-screen window flags, layout, view lookup, Realm, runnables
     * and listeners, then the data steps. Questions are seeded before loadCurrentQuestion so a
     * first run has one to show, and the question is loaded before either restore, since both
     * restore methods work on the tiles and slots of that question.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().setMainActivityClosed(false);
        // requestWindowFeature must be called before setContentView, which would otherwise make it
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersiveMode.hideSystemUi(MainActivity.this);
        }
        setContentView(R.layout.activity_main_2);


        analytics = FirebaseAnalytics.getInstance(this);
        adView = findViewById(R.id.adView);
        choiseLayout = findViewById(R.id.choise_words_layout);
        resultLayout = findViewById(R.id.result_words_layout);
        congratLayout = findViewById(R.id.layout_congrat);
        finishContentLayout = findViewById(R.id.finish_content_layout);
        passLevelTextView = findViewById(R.id.passLevelTextView);
        coinTextView = findViewById(R.id.coin_textview);
        levelTextView = findViewById(R.id.level_TV);
        tapContinueTextView = findViewById(R.id.tap_continue_textView);
        questionImageView = findViewById(R.id.question_iv);
        hintLayout = findViewById(R.id.hint_layout);
        buyCoinLayout = findViewById(R.id.buy_coin_layout);
        hintTextView = findViewById(R.id.hintTV);
        askFriendTextView = findViewById(R.id.ask_friend_tv);
        soundImageView = findViewById(R.id.soundImageView);
        askImageView = findViewById(R.id.askImageView);
        rootView = findViewById(R.id.rootView);
        shadowView = findViewById(R.id.shadowView);
        frameImage = findViewById(R.id.frame_image);
        arrowTutorialButton = findViewById(R.id.arrow_tutor_btn);
        drawerLayout = findViewById(R.id.drawer_layout);
        freeAdsImageView = findViewById(R.id.free_ads_imageView);
        dotMenuImageView = findViewById(R.id.dot_menu_imageView);
        buy50CoinLayout = findViewById(R.id.buy50coinLayout);
        menuFrameLayout = findViewById(R.id.menu_framlayout);


        // Realm.init must run before getDefaultInstance.
        Realm.init(this);
        realm = Realm.getDefaultInstance();

        progressDialog2 = new ProgressDialog(this);
        progressDialog2.setMessage("Wait a second...");
        handler = new Handler();
        congratRunnable = new Runnable() {
            @Override
            public void run() {
                showCongratAnimation();
                // getLevel() already returns the raised level, so the second ad shows after every
                // other solve: solving level 1 reaches 2 and shows it, solving level 2 reaches 3
                // and does not.
                if (getLevel() % 2 == 0)
                    AdManager.getInstance(MainActivity.this).showSecondAd();

            }
        };
        unlockTapRunnable = new Runnable() {
            @Override
            public void run() {
                canContinue = true;
            }
        };

        tapContinueTextView.setOnClickListener(this);
        UiHelper.setDebouncedClick(hintLayout, this, this);
        UiHelper.setDebouncedClick(buyCoinLayout, this, this);
        UiHelper.setDebouncedClick(askImageView, this, this);
        UiHelper.setDebouncedClick(soundImageView, this, this);
        UiHelper.setDebouncedClick(freeAdsImageView, this, this);
        UiHelper.setDebouncedClick(menuFrameLayout, this, this);
        UiHelper.setDebouncedClick(buy50CoinLayout, this, this);


        levelTextView.setTypeface(FontCache.getTypeface(this, Typeface.NORMAL));
        hintTextView.setTypeface(FontCache.getTypeface(this, Typeface.NORMAL));
        coinTextView.setTypeface(FontCache.getTypeface(this, Typeface.NORMAL));
        askFriendTextView.setTypeface(FontCache.getTypeface(this, Typeface.NORMAL));


        seedQuestions();


        loadCurrentQuestion();

        // The user's letters first: placing a hint letter saves the slots over the stored entries.
        restoreResultWords();
        restoreChosenPositions();

        updateStats();

        loadSounds();
        updateSoundIcon();

        loadAd();
        AdManager.getInstance(this).showFirstAd();

        // A recreated activity has a non-null saved state and keeps pendingCoins at 0, so the
        // intent's coins are not added a second time.
        if (savedInstanceState == null)
            pendingCoins = getIntent().getIntExtra(GameConstants.intentCoinExtra, 0);


        // On level 0 the saved tutorial index becomes answerProgress before the tutorial is drawn,
        // so the arrow resumes at the next tile.
        if (getLevel() == 0) {
            answerProgress = getAnswerIndex();
            showFirstLevelTutorial();
        }
        // The tutorial arrow shows an animated raw resource loaded with Glide.
        Glide.with(this).load(Integer.valueOf(R.raw.giphy)).into(arrowTutorialButton);

        // Set on every level too, since tile taps keep counting from the saved index.
        answerProgress = getAnswerIndex();

        showMenuFragment();

        DataManager.getInstance(getApplicationContext()).checkConnection();

        // The ad-free button stays hidden once the ad-free purchase flag is stored.
        freeAdsImageView.setVisibility(PrefsManager.getInstance(getApplicationContext()).getBoolean(GameConstants.freeAdsKey, false) ? View.GONE : View.VISIBLE);

        scheduleDailyAlarms();

        // Created once here, registered in onStart and unregistered in onStop.
        addCoinReceiver = new AddcoinBroadcastReceiver();
    }

    /**
     * Removes the pending congratulation, clears the handler, closes Realm, tells the application
     * the screen is closed and prepares the ad manager; realm must not be used after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(congratRunnable);
        handler = null;
        realm.close();
        MainApplication.getInstance().setMainActivityClosed(true);
        AdManager.getInstance(this).prepare();
    }

    /**
     * Re-applies immersive mode and refreshes the daily-coin indicator, which may have changed
     * while the screen was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersiveMode.hideSystemUi(this);
        }

        updateMenuVisibility();
    }

    /**
     * Adds the coins from the launch intent to the stored balance and shows the reward dialog,
     * then listens for the "coin" broadcast. A daily coin flagged while the receiver was
     * unregistered is caught by the flag check at the end.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (pendingCoins != 0) {
            int playerCoin = PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentUserCoinKey, GameConstants.initialCoins);
            PrefsManager.getInstance(getApplicationContext()).setInt(GameConstants.currentUserCoinKey, playerCoin + pendingCoins);
            updateStats();
            showCoinReward(pendingCoins);
            // the coins from the launch intent are granted only once
            pendingCoins = 0;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("coin");
        registerReceiver(addCoinReceiver, filter);

        if (PrefsManager.getInstance(getApplicationContext()).getBoolean(GameConstants.coinDailyKey, false)) {
            onCoinAdded();
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered; that exception is swallowed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(addCoinReceiver);
        } catch (Exception e) {
        }


    }

    private View freeAdsImageView;

    /**
     * Handles every button; on level 0 all clicks are ignored, so the tutorial is the only thing
     * the player can do.
     */
    @Override
    public void onClick(final View view) {

        if (getLevel() == 0) return;

        // Loads the question for the already-raised level, refreshes stats and hides the overlay;
        // canContinue is reset so further taps do nothing until the next solve.
        if (view == tapContinueTextView) {
            if (!canContinue) return;

            loadCurrentQuestion();
            updateStats();
            congratLayout.setVisibility(View.GONE);
            canContinue = false;

            // A new banner is requested on arriving at level 1 and at every multiple of three: 1,
            // 3, 6, 9 and so on.
            if (getLevel() % 3 == 0 || getLevel() == 1)
                loadAd();

            // The rate dialog appears on levels 11, 31, 51 and so on while the rating state is
            // still 0.
            if (getLevel() % 20 == 11 && PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.ratingStateKey, 0) == 0) {
                UiHelper.showRateDialog(this);
            }


        } else if (view == hintLayout) {
            Bundle bundle = new Bundle();
            bundle.putString("level", PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentLevelKey, 0) + "");
            analytics.logEvent("hint", bundle);

            // A hint costs GameConstants.hintCount coins, taken only when applyHint placed a
            // letter, so a hint with no slot left costs nothing.
            int userCoin = PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentUserCoinKey, GameConstants.initialCoins);
            if (userCoin < GameConstants.hintCount) {
                Toast.makeText(this, "Not enough coin.", Toast.LENGTH_SHORT).show();
                return;
            } else if (applyHint()) {
                PrefsManager.getInstance(getApplicationContext()).setInt(GameConstants.currentUserCoinKey, userCoin - GameConstants.hintCount);
                updateStats();
            }
        } else if (view == askImageView) {
            // ScreenshotTask takes the screenshot; shareImage below sends a picture file through a
            // share chooser.
            new ScreenshotTask(this).execute();
        } else if (view == soundImageView) {
            // The sound setting is flipped and stored, then updateSoundIcon applies it to
            // SoundManager and the icon.
            boolean soundOff = PrefsManager.getInstance(getApplicationContext()).getBoolean(GameConstants.soundOffKey, false);
            soundOff = !soundOff;
            PrefsManager.getInstance(getApplicationContext()).setBoolean(GameConstants.soundOffKey, soundOff);
            updateSoundIcon();
        } else if (view == buyCoinLayout) {
            showPurchasePopup();
        } else if (view == freeAdsImageView) {
            // After a successful ad-free purchase the flag that loadAd and showAdIfReady check is
            // stored, and the button and banner are hidden at once.
            UiHelper.showFreeAdsPurchase(this, iabHelper, new BillingClient.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, BillingResult result) {
                    if (result.isSuccess()) {
                        PrefsManager.getInstance(getApplicationContext()).setBoolean(GameConstants.freeAdsKey, true);
                        freeAdsImageView.setVisibility(View.GONE);
                        hideAd();
                    } else {
                        Toast.makeText(MainActivity.this, "OPPS , something went wrong ," + result, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (view == menuFrameLayout) {
            try {
                // Opens the right-hand menu drawer; any exception from it is swallowed.
                drawerLayout.openDrawer(Gravity.RIGHT);

            } catch (Exception e) {
            }
        } else if (view == buy50CoinLayout) {
            // A successful small-coin purchase adds 50 coins to the stored balance.
            UiHelper.showSmallCoinPurchase(this, iabHelper, new BillingClient.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, BillingResult result) {
                    if (result.isSuccess()) {
                        int playerCoin = PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentUserCoinKey, GameConstants.initialCoins);
                        playerCoin += 50;
                        PrefsManager.getInstance(getApplicationContext()).setInt(GameConstants.currentUserCoinKey, playerCoin);
                        updateStats();
                    } else {
                        Toast.makeText(MainActivity.this, "OPPS , something went wrong ," + result, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Opens the coin-purchase popup anchored to the buy-coin view; on dismiss the coin count is
     * refreshed, as a purchase may have changed it, and immersive mode is restored.
     */
    public void showPurchasePopup() {
        UiHelper.showPurchasePopup(this, iabHelper, buyCoinLayout, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                updateStats();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    ImmersiveMode.hideSystemUi(MainActivity.this);
                }
            }
        });
    }

    /**
     * SoundManager is enabled when sound is not switched off, and the icon shows mute or volume to
     * match.
     */
    public void updateSoundIcon() {
        boolean soundOff = PrefsManager.getInstance(getApplicationContext()).getBoolean(GameConstants.soundOffKey, false);
        SoundManager.getInstance().setSoundEnabled(!soundOff);
        int soundRes = soundOff ? R.drawable.ic_mute : R.drawable.ic_volume;
        soundImageView.setImageResource(soundRes);
    }

    /**
     * Shows the banner only when one has loaded and the ad-free flag is not set.
     */
    public void showAdIfReady() {
        if (PrefsManager.getInstance(getApplicationContext()).getBoolean(GameConstants.freeAdsKey, false))
            return;
        if (adLoaded) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public void hideAd() {
        adView.setVisibility(View.GONE);
    }

    /**
     * Network error dialog with one button that runs the caller's listener; checkQuestionUpdate
     * and downloadQuestions pass listeners that call themselves again.
     */
    public void showErrorDialog(final DialogInterface.OnClickListener onClickListener) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            new android.support.v7.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_NoActionBar)
                    .setTitle("ERROR")
                    .setMessage("Something wrong happened.Please check your internet connection!!!").setPositiveButton(android.R.string.yes, onClickListener)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                ImmersiveMode.hideSystemUi(MainActivity.this);
                            }

                        }
                    }).show();
        } else {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("ERROR")
                    .setMessage("Something wrong happened.Please check your internet connection!!!").setPositiveButton(android.R.string.yes, onClickListener)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                ImmersiveMode.hideSystemUi(MainActivity.this);
                            }

                        }
                    }).show();
        }

    }

    /**
     * Shares a picture file through a chooser titled "Ask your friend", with text naming the
     * one-based level and the app name; any exception is swallowed.
     */
    public void shareImage(File imageFile) {
        try {
            Uri imageUri = Uri.fromFile(imageFile);
            Intent intent = new Intent();
            int level = PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentLevelKey, 0);
            level++;
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Help me at level " + level + " " + UiHelper.getAppName(this));
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, "Ask your friend"));

        } catch (Exception e) {
        }

    }


    /**
     * Results of the purchase flow go to the billing helper first; only results it does not handle
     * reach the default handling, and with a null helper the method returns without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the billing helper for handling
        Log.d("TrivialDrive", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null) {
            return;
        }

        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("TrivialDrive", "onActivityResult handled by IABUtil.");
        }
    }


    /**
     * Creates a new menu fragment and adds it to the menu frame; onCreate calls it once per
     * activity instance.
     */
    public void showMenuFragment() {
        menuFragment = FragmentMenuUser.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.frame_menu, menuFragment).commit();
    }

    /**
     * Closes the right-hand menu drawer.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Called by the receiver and by onStart when a daily coin is flagged; refreshes the menu
     * indicator.
     */
    public void onCoinAdded() {
        updateMenuVisibility();
    }

    /**
     * Grants GameConstants.coinDaily coins unless the stored times show a clock change near the
     * alarm. With a stored change time, the claim is refused when it lies within 10 s of the alarm
     * time or later than 10 minutes (INTERVAL_HOUR / 6) before it. Example: alarm at 20:00:00 and
     * a change at 19:55 is refused, a change at 19:40 is granted. Without a stored change time the
     * coins are granted.
     */
    public void claimDailyCoin() {
        long userTime = PrefsManager.getInstance(getApplicationContext()).getLong(GameConstants.userChangeTimeKey, 0);
        if (userTime != 0) {
            long alarmTime = PrefsManager.getInstance(getApplicationContext()).getLong(GameConstants.alarmFireTimeKey, 0);
            if (Math.abs(userTime - alarmTime) < 10000 // 10 second error rate
                    || userTime > alarmTime - AlarmManager.INTERVAL_HOUR / 6) {
                showTimeErrorDialog();
            } else {
                int userCoin = PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentUserCoinKey, GameConstants.initialCoins);
                userCoin += GameConstants.coinDaily;
                PrefsManager.getInstance(getApplicationContext()).setInt(GameConstants.currentUserCoinKey, userCoin);
                showCoinReward(GameConstants.coinDaily);


            }
        } else {
            int userCoin = PrefsManager.getInstance(getApplicationContext()).getInt(GameConstants.currentUserCoinKey, GameConstants.initialCoins);
            userCoin += GameConstants.coinDaily;
            PrefsManager.getInstance(getApplicationContext()).setInt(GameConstants.currentUserCoinKey, userCoin);
            showCoinReward(GameConstants.coinDaily);
        }

        // Whatever the outcome, the flag and both stored times are reset, so a refused claim is
        // used up and the indicator goes away.
        PrefsManager.getInstance(getApplicationContext()).setBoolean(GameConstants.coinDailyKey, false);
        updateMenuVisibility();
        PrefsManager.getInstance(getApplicationContext()).setLong(GameConstants.userChangeTimeKey, 0);
        PrefsManager.getInstance(getApplicationContext()).setLong(GameConstants.alarmFireTimeKey, 0);
    }

    /**
     * Receiver for the "coin" broadcast: it stores the daily-coin flag and, when the context it
     * runs in is this activity, updates the menu indicator at once; otherwise onStart picks the
     * flag up. Being static, it keeps no implicit reference to an activity.
     */
    public static class AddcoinBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("coin")) {
                PrefsManager.getInstance(context.getApplicationContext()).setBoolean(GameConstants.coinDailyKey, true);
                if (context instanceof MainActivity) {
                    ((MainActivity) context).onCoinAdded();
                }
            }
        }
    }

    /**
     * Shows the reward amount and refreshes the coin display; it does not change the balance, so
     * callers store the new balance first.
     */
    public void showCoinReward(int reward) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            new android.support.v7.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_NoActionBar)
                    .setTitle("Daily Coin")
                    .setMessage("Congratulation.You have received " + reward + " coins!!!").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                ImmersiveMode.hideSystemUi(MainActivity.this);
                            }

                        }
                    }).show();
        } else {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Daily Coin")
                    .setMessage("Congratulation.You have received " + reward + " coins!!!").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                ImmersiveMode.hideSystemUi(MainActivity.this);
                            }

                        }
                    }).show();
        }
        updateStats();
    }

    /**
     * Shown by claimDailyCoin when a claim is refused.
     */
    public void showTimeErrorDialog() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            new android.support.v7.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_NoActionBar)
                    .setTitle("Daily Coin")
                    .setMessage("Sorry. Something went wrong. May be you has changed your time...").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                ImmersiveMode.hideSystemUi(MainActivity.this);
                            }

                        }
                    }).show();
        } else {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Daily Coin")
                    .setMessage("Sorry. Something went wrong. May be you has changed your time...").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                ImmersiveMode.hideSystemUi(MainActivity.this);
                            }

                        }
                    }).show();
        }

    }

    /**
     * Shown when the total question count does not exceed the level, so no download can supply the
     * next question.
     */
    public void showUpdatingDialog() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            new android.support.v7.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_NoActionBar)
                    .setTitle("Sorry")
                    .setMessage("We are updating questions.Please visit app later. Thank you so much!!").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                ImmersiveMode.hideSystemUi(MainActivity.this);
                            }

                        }
                    }).show();
        } else {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Sorry")
                    .setMessage("We are updating questions.Please visit app later. Thank you so much!!").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                ImmersiveMode.hideSystemUi(MainActivity.this);
                            }

                        }
                    }).show();
        }
    }

}
