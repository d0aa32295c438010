package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

/**
 * The last four hex characters, two bytes, are parsed together.
 */
public class OBD2OdometerCommand extends Command
{
    public String getResult(String output)
    {
        int valueA = Integer.parseInt(output.substring(output.length() - 4), 16);

        // For example "03E8" = 1000 gives 100000.
        return String.valueOf(valueA * 100);
    }

    public String getCompleteResult(String output)
    {
        return getResult(output) + " " + getUnit();
    }

    public int getType()
    {
        return TelemetriaType.OdometerType.getValue();
    }

    public String getCommand()
    {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_ODOMETER;
    }

    public String getUnit()
    {
        return "hm";
    }
}
