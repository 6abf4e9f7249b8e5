/*
 * Gathers the preference keys, coin amounts, alphabet and store product ids that PrefsManager,
 * UiHelper and AdManager read by name.
 */
package com.zalledor.pixtotext.helpers;

/**
 * Preference keys, intent extras and the game's numbers, shared by every screen.
 */
public class GameConstants {

    /**
     * Keys into the PrefsManager file; renaming one leaves the value saved under the old name
     * unread.
     */
    public static final String coinDailyKey = "coin_daily";
    public static final String currentLevelKey = "current_level";
    public static final String currentUserCoinKey = "current_user_coin";
    public static final String currentUserChoiceKey = "current_user_choice";
    public static final String currentSuggestionKey = "current_suggestion";
    public static final String tutorialIndexKey = "tutorial_index";
    public static final String freeAdsKey = "free_ads";
    public static final String soundOffKey = "sound_off";
    public static final String ratingStateKey = "rating_state";
    public static final String userChangeTimeKey = "user_change_time";
    public static final String alarmFireTimeKey = "alarm_fire_time";

    public static final String intentCoinExtra = "intent_coin";

    public static final String supportEmail = "support@mail.example";

    /**
     * initialCoins is also the balance assumed when none is saved, as the coin popup in UiHelper
     * does when adding a pack.
     */
    public static final int initialCoins = 50;
    public static final int coinPerLevel = 5;
    public static final int hintCount = 10;
    public static final int coinDaily = 8;

    public static final String[] alphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    // Play Store products; the request code marks the purchase flow's activity result.
    public static final String freeAdsSku = "remove_ads";
    public static final String smallCoinSku = "coin_50";
    /**
     * Parallel to coinPackCoins: index i pairs a product with its coins, so both arrays need the
     * same length and order; index 1 gives coin_400 with 400 coins.
     */
    public static final String[] coinPackSkus = {"coin_150", "coin_400"};
    public static final int[] coinPackCoins = {150, 400};
    public static final int purchaseRequestCode = 10001;
}
