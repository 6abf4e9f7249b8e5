package com.zalledor.pixtotext;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's process-wide state: the image loader is set up once here, and the flag tells whether
 * the game screen has been closed.
 */
public class MainApplication extends Application {
    private static MainApplication instance;
    private boolean mainActivityClosed = true;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void setMainActivityClosed(boolean mainActivityClosed) {
        this.mainActivityClosed = mainActivityClosed;
    }
}
