package com.dravavel.fleetsafetypro.application;

import android.app.ActivityManager;
import android.app.Application;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.api.Service;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.google.firebase.FirebaseApp;

/**
 * The application object: opens the database behind the static DAOs, gives the preferences their
 * context, points the REST client at the configured server and starts Firebase (the push messages'
 * token MainFragment sends) before any screen or service runs.
 */
public class AppController extends Application {

    private static AppController mInstance;

    /**
     * Set by MainFragment once the automatic-trip readiness popup was shown, so it appears once
     * per process.
     */
    public static boolean isAutoTrackingChecked;

    private boolean mActivityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        new Database(this).open();
        StorageHelper.init(this);
        Service.WS_URL = getString(R.string.ws_url);
        FirebaseApp.initializeApp(this);
    }

    public static AppController getInstance() {
        return mInstance;
    }

    /**
     * Whether one of this app's services is running, as the activity manager lists them.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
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
