/*
 * Reports vehicle speed as the last byte of the reply read as hex, in km/h, so the value ranges
 * from 0 to 255.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2SpeedCommand extends Command {
    public String getResult(String output) {
        // Only the last two characters are read; for example, "3C" gives 60.
        return String.valueOf(Integer.parseInt(output.substring(output.length() - 2), 16));
    }

    public String getCompleteResult(String output) {
        return getResult(output) + " " + getUnit();
    }

    public int getType() {
        return TelemetriaType.SpeedType.getValue();
    }

    public String getCommand() {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_SPEED;
    }

    public String getUnit() {
        return "km/h";
    }

}
