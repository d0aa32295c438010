package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

/**
 * The last eight hex characters, four bytes, are parsed together: the distance in hm.
 */
public class OBD2OdometerCommand extends Command
{
    public String getResult(String output)
    {
        long valueA = Long.parseLong(output.substring(output.length() - 8), 16);

        // For example "000186A0" = 100000 hm, that is 10000 km.
        return String.valueOf(valueA);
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
