/*
 * Combines two reply bytes, the characters at 8 to 9 and the last two characters, into one count
 * and divides it by 100 to give air flow in grams per second.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2MafAirFlowCommand extends Command
{
    public String getResult(String output)
    {
        // valueB is the high byte, valueA the low byte
        int valueA = Integer.parseInt(output.substring(output.length() - 2), 16);
        int valueB = Integer.parseInt(output.substring(8, 10), 16);

        // For example, "01" and "2C" give 300 / 100 = 3; any fraction of a gram is dropped.
        return ((valueA + (256 * valueB)) / 100) + "";
    }

    public String getCompleteResult(String output)
    {
        return getResult(output) + " " + getUnit();
    }

    public int getType()
    {
        return TelemetriaType.AirFlowType.getValue();
    }

    public String getCommand()
    {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_MAF_AIR_FLOW_RATE;
    }

    public String getUnit()
    {
        return "grams/sec";
    }
}
