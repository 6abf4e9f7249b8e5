package com.zalledor.pixtotext.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.List;

/**
 * Plays the game's short raw sounds through one SoundPool. A sound is played by its raw resource
 * id, and only while sound is on.
 */
public class SoundManager {

    private static SoundManager instance;

    private List<Integer> soundIds;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> poolIds = new HashMap<>();
    private int loadedCount = 0;
    private boolean soundEnabled = true;

    public static void init() {
        instance = new SoundManager();
    }

    public static SoundManager getInstance() {
        return instance;
    }

    public void setSoundIds(List<Integer> soundIds) {
        this.soundIds = soundIds;
    }

    /**
     * Loads every raw id given to setSoundIds; the listener hears once all of them are in.
     */
    public void load(Context context, final OnSoundsLoadedListener listener) {
        soundPool = new SoundPool(soundIds.size(), AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                loadedCount++;
                if (loadedCount == soundIds.size() && listener != null) {
                    listener.onLoaded();
                }
            }
        });
        for (int i = 0; i < soundIds.size(); i++) {
            poolIds.put(soundIds.get(i), soundPool.load(context, soundIds.get(i), 1));
        }
    }

    public void play(int rawResId) {
        Integer soundId = poolIds.get(rawResId);
        if (!soundEnabled || soundId == null) return;
        soundPool.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public interface OnSoundsLoadedListener {
        void onLoaded();
    }
}
