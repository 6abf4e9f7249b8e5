/*
 * Captures the game layout as a bitmap on the UI thread, writes it to a PNG file in the
 * background, then has the activity share it. onPreExecute shows progress, hides the ad and sets
 * the bitmap field. doInBackground saves that bitmap, and onPostExecute dismisses progress, shares
 * the file and shows an ad if ready. The activity is held weakly, so the task does not keep it
 * alive.
 */
package com.zalledor.pixtotext.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.dimostudio.catchwords.R;
import com.zalledor.pixtotext.MainActivity;
import com.zalledor.pixtotext.helpers.ScreenshotUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class ScreenshotTask extends AsyncTask<Void, Void, File>  {
	private WeakReference<MainActivity> activityRef;
    /**
     * This is set on the UI thread and read on the background thread, and it stays null when the
     * game layout is not found.
     */
    private Bitmap bitmap;

    public ScreenshotTask(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected File doInBackground(Void... voids) {
        return saveScreenshot(voids);
    }
    
    protected File saveScreenshot(Void... voids) {
        if (null != activityRef.get()) {
            // The file name is fixed, so every run writes the same name.
            return ScreenshotUtils.saveScreenshot(bitmap, "mantis_image.png", activityRef.get());
        } else {
            // Returning null here means the post-execute step receives no file.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        onScreenshotSaved(file);
    }
    
    protected void onScreenshotSaved(File file) {
        super.onPostExecute(file);

        if (null != activityRef.get()) {
            activityRef.get().dismissProgress();
            activityRef.get().shareImage(file);
            activityRef.get().showAdIfReady();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(null != activityRef.get()) {
            activityRef.get().showProgress();
            // This runs before the capture below, so the ad's state changes before the bitmap is
            // taken.
            activityRef.get().hideAd();
        }

        View gameView = activityRef.get().getWindow().getDecorView().getRootView().findViewById(R.id.game_layout);

        if (null != gameView) {
            // The view is drawn here on the UI thread, and only the file writing is left for the
            // background.
            bitmap = ScreenshotUtils.captureView(gameView);
        }
    }
}
