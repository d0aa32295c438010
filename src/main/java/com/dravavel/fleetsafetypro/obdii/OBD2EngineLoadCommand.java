/*
 * Reads one byte from characters 8 to 9 and scales it from 0 to 255 into a whole percentage.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2EngineLoadCommand extends Command {
    public String getResult(String output) {
        int valueA = Integer.parseInt(output.substring(8, 10), 16);

        // Dividing by 2.55 maps 255 to 100, and intValue then truncates, so 128 gives 50.19, which
        // becomes 50.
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
        return TelemetriaType.EngineLoadType.getValue();
    }

    public String getCommand() {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_CALCULATED_ENGINE_LOAD;
    }

    public String getUnit() {
        return "%";
    }

}
