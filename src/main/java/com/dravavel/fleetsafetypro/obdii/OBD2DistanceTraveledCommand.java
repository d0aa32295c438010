/*
 * Turns a two-byte reply into a distance in km, using the characters at 8 to 9 and the last two
 * characters of the reply.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2DistanceTraveledCommand extends Command
{
    public String getResult(String output)
    {
        // valueB is the high byte, valueA the low byte
        int valueA = Integer.parseInt(output.substring(output.length() - 2), 16);
        int valueB = Integer.parseInt(output.substring(8, 10), 16);

        // For example, "0A" at 8 to 9 and "10" at the end give 16 + 256 * 10 = 2576; a reply
        // shorter than ten characters makes substring throw.
        return (valueA + (256 * valueB)) + "";
    }

    public String getCompleteResult(String output)
    {
        return getResult(output) + " " + getUnit();
    }

    public int getType()
    {
        return TelemetriaType.DistanceSinceCodesClearedType.getValue();
    }

    public String getCommand()
    {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_DISTANCE_TRAVELED;
    }

    public String getUnit()
    {
        return "km";
    }
}
