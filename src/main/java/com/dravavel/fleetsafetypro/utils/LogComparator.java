/*
 * Sorts log entries newest first by parsing each entry's date-time string. When either entry is
 * null, has no time, or fails to parse, compare returns -1.
 */
package com.dravavel.fleetsafetypro.utils;

import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.Log;

import java.util.Comparator;
import java.util.Date;

public class LogComparator implements Comparator<Log> {

    public int compare(Log p1, Log p2) {
        if (p1 == null || p2 == null || StringHelper.isEmpty(p1.fechaHora) || StringHelper.isEmpty(p2.fechaHora)) {
            return -1;
        }
        Date date1 = StringHelper.getDateFromString(p1.fechaHora);
        Date date2 = StringHelper.getDateFromString(p2.fechaHora);

        if (date1 == null || date2 == null) {
            return -1;
        }

        // Later dates sort first: if p1 is after p2 the result is -1, if before it is 1, and equal
        // times give 0.
        return date1.after(date2) ? -1 : date1.before(date2) ? 1 : 0;
    }
}
