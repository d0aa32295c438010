/*
 * Turns a two-byte reply into a fuel rate by combining the characters at 8 to 9 with the last two
 * characters, then dividing by 20.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2EngineFuelRateCommand extends Command
{
    public String getResult(String output)
    {
        // valueB is the high byte, valueA the low byte
        int valueA = Integer.parseInt(output.substring(output.length() - 2), 16);
        int valueB = Integer.parseInt(output.substring(8, 10), 16);

        // For example, "02" and "00" give 512 / 20 = 25.6, returned as 25, since integer division
        // drops the fraction.
        return ((valueA + (256 * valueB)) / 20) + "";
    }

    public String getCompleteResult(String output)
    {
        return getResult(output) + " " + getUnit();
    }

    public int getType()
    {
        return TelemetriaType.EngineFuelRateType.getValue();
    }

    public String getCommand()
    {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_ENGINE_FUEL_RATE;
    }

    public String getUnit()
    {
        return "L/h";
    }
}
