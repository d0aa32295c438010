package com.dravavel.fleetsafetypro.utils;

import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.Log;

import java.util.ArrayList;
import java.util.List;

public class Logtrack {

    private static List<Log> mLogs = new ArrayList<>();

    /**
     * Keeps an entry, stamped with the current time, for the console.
     */
    public static void e(String tag, String message) {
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
