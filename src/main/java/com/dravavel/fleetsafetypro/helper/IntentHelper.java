package com.dravavel.fleetsafetypro.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravavel.fleetsafetypro.activities.LoginActivity;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.activities.ResetPasswordActivity;
import com.dravavel.fleetsafetypro.application.AppController;
import com.dravavel.fleetsafetypro.utils.Constantes;

/**
 * Static helpers that move between screens; the given activity is finished after the next one
 * starts.
 */
public class IntentHelper {

    public static void goToMainAndFinish(Activity activity) {
        goToAndFinish(activity, MainActivity.class, null);
    }

    /**
     * The params, when given, become the extras of the main screen's intent.
     */
    public static void goToMainAndFinishWithParams(Activity activity, Bundle params) {
        goToAndFinish(activity, MainActivity.class, params);
    }

    public static void goToLoginAndFinish(Activity activity) {
        goToAndFinish(activity, LoginActivity.class, null);
    }

    /**
     * Opens the new-password screen; params carry the user under "user".
     */
    public static void goToConfirmAndFinish(Activity activity, Bundle params) {
        goToAndFinish(activity, ResetPasswordActivity.class, params);
    }

    public static void goToPlayStore(Activity activity) {
        ResourcesHelper.openUrlBrowser(Constantes.PLAY_STORE_URL, activity);
    }

    /**
     * Starts the package's launcher screen in a fresh task, so the extras reach it even when the
     * app already has a task in the background.
     */
    public static void launchApp(String packageName, Bundle extras) {
        Intent intent = AppController.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(extras);
        AppController.getInstance().startActivity(intent);
    }

    private static void goToAndFinish(Activity activity, Class<? extends Activity> screen, Bundle params) {
        Intent intent = new Intent(activity, screen);
        if (params != null) {
            intent.putExtras(params);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
