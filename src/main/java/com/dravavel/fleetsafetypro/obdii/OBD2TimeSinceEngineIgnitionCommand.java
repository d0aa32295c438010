/*
 * Combines the characters at 8 to 9 and the last two characters into one count, then divides it by
 * 60 for the unit returned by getUnit.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2TimeSinceEngineIgnitionCommand extends Command {
    public String getResult(String output) {
        // valueB is the high byte, valueA the low byte
        int valueA = Integer.parseInt(output.substring(output.length() - 2), 16);
        int valueB = Integer.parseInt(output.substring(8, 10), 16);

        // For example, "0E" and "10" give 16 + 3584 = 3600, and 3600 / 60 = 60; any remainder
        // under 60 is dropped.
        return ((valueA + (256 * valueB)) / 60) + "";
    }

    public String getCompleteResult(String output) {
        return getResult(output) + " " + getUnit();
    }

    public int getType() {
        return TelemetriaType.TimeSinceEngineIgnition.getValue();
    }

    public String getCommand() {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_TIME_SINCE_ENGINE_IGNITION;
    }

    public String getUnit() {
        return "m";
    }
}
