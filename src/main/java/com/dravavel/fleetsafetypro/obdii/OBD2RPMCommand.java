/*
 * Builds engine speed from two reply bytes, the characters at 8 to 9 and the last two characters,
 * then divides the total by 4.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2RPMCommand extends Command
{
    public String getResult(String output)
    {
        // valueB is the high byte, valueA the low byte
        int valueA = Integer.parseInt(output.substring(output.length() - 2), 16);
        int valueB = Integer.parseInt(output.substring(8, 10), 16);

        // For example, "1A" and "F8" give (248 + 6656) / 4 = 1726 rpm; integer division drops any
        // quarter steps.
        return ((valueA + (256 * valueB)) / 4) + "";
    }

    public String getCompleteResult(String output)
    {
        return getResult(output) + " " + getUnit();
    }

    public int getType()
    {
        return TelemetriaType.RPMType.getValue();
    }

    public String getCommand()
    {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_RPM;
    }

    public String getUnit()
    {
        return "rpm";
    }
}
