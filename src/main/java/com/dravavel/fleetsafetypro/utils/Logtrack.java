package com.dravavel.fleetsafetypro.utils;

import com.dravavel.fleetsafetypro.model.entity.Log;

import java.util.List;

public class Logtrack {

    private static List<Log> mLogs;

    // Logging is disabled: these methods do nothing.
    public static void e(String tag, String message) {
    }

    /**
     * This always returns null, so callers must check before iterating.
     */
    public static List<Log> getLogs() { return null; }

    public static void resetLogs() {
    }
}
