/*
 * Converts the byte at characters 8 to 9 into the throttle opening as a whole percentage of 255.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2ThrottlePositionCommand extends Command {
    public String getResult(String output) {
        // A reply shorter than ten characters makes substring throw.
        int valueA = Integer.parseInt(output.substring(8, 10), 16);

        // For example, "40" is 64, and 64 / 2.55 = 25.1, which truncates to 25.
        Double result = valueA / 2.55;
        if (result == null) {
            result = 0.0;
        }

        return String.valueOf(result.intValue());
    }

    public String getCompleteResult(String output) {
        return getResult(output) + " " + getUnit();
    }

    public int getType() {
        return TelemetriaType.ThrottlePositionType.getValue();
    }

    public String getCommand() {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_THROTTLE_POSITION;
    }

    public String getUnit() {
        return "%";
    }
}
