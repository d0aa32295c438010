/*
 * Reads fuel pressure from the last two hex characters of the reply, as one byte scaled by 3 kPa
 * per step.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2FuelPressureCommand extends Command
{
    public String getResult(String output)
    {
        int valueA = Integer.parseInt(output.substring(output.length() - 2), 16);

        // The result spans 0 to 765, since "FF" is 255 and 255 times 3 is 765.
        return String.valueOf(valueA * 3);
    }

    public String getCompleteResult(String output)
    {
        return getResult(output) + " " + getUnit();
    }

    public int getType()
    {
        return TelemetriaType.FuelPressureType.getValue();
    }

    public String getCommand()
    {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_FUEL_PREESURE;
    }

    public String getUnit()
    {
        return "kPa";
    }
}
