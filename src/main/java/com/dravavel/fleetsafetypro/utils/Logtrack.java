package com.dravavel.fleetsafetypro.utils;

import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logtrack {

    // Services add entries from their own threads while the console sorts and reads the list.
    private static List<Log> mLogs = new CopyOnWriteArrayList<>();

    /**
     * Writes the entry to the system log and keeps it, stamped with the current time, for the console.
     */
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
        mLogs.add(new Log(StringHelper.getTime(), tag + ": " + message, "E"));
    }

    /**
     * The entries kept since the last reset, in the order they were added.
     */
    public static List<Log> getLogs() { return mLogs; }

    public static void resetLogs() {
        mLogs.clear();
    }
}
