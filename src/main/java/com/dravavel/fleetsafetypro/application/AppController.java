package com.dravavel.fleetsafetypro.application;

import android.app.ActivityManager;
import android.app.Application;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.persistence.Database;

import java.util.HashSet;
import java.util.Set;

/**
 * The application object: opens the database behind the static DAOs, gives the preferences their
 * context and points the REST client at the configured server before any screen or service runs.
 */
public class AppController extends Application {

    private static AppController mInstance;

    /**
     * Set by MainFragment once the automatic-trip readiness popup was shown, so it appears once
     * per process.
     */
    public static boolean isAutoTrackingChecked;

    private boolean mActivityVisible;

    /**
     * This app's services that are between onCreate and onDestroy. Each service reports itself
     * through setServiceRunning, which holds on a device and under Robolectric alike.
     */
    private final Set<Class<?>> mRunningServices = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        new Database(this).open();
        StorageHelper.init(this);
        Service.WS_URL = getString(R.string.ws_url);
    }

    public static AppController getInstance() {
        return mInstance;
    }

    /**
     * Called by a service with true from its start and false from onDestroy.
     */
    public void setServiceRunning(Class<?> serviceClass, boolean running) {
        if (running) {
            mRunningServices.add(serviceClass);
        } else {
            mRunningServices.remove(serviceClass);
        }
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        return mRunningServices.contains(serviceClass);
    }

    /**
     * True between activityResumed and activityPaused; only the dashboard reports them.
     */
    public boolean isActivityVisible() {
        return mActivityVisible;
    }

    public void activityResumed() {
        mActivityVisible = true;
    }

    public void activityPaused() {
        mActivityVisible = false;
    }

    /**
     * The process is in the foreground only while one of its activities is on top; a foreground
     * service alone counts as background.
     */
    public boolean isAppIsInBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
