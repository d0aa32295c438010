/*
 * Reports intake manifold pressure as the last byte of the reply, taken directly as kPa with no
 * scaling or offset.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2IntakePressureCommand extends Command
{
    public String getResult(String output)
    {
        // Only the final two characters are parsed, so a trailing space or other non-hex character
        // there makes parseInt throw.
        int valueA = Integer.parseInt(output.substring(output.length() - 2), 16);

        return String.valueOf(valueA);
    }

    public String getCompleteResult(String output)
    {
        return getResult(output) + " " + getUnit();
    }

    public int getType()
    {
        return TelemetriaType.IntakePressureType.getValue();
    }

    public String getCommand()
    {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_INTAKE_MANIFOLD_ABSOLUTE_PRESSURE;
    }

    public String getUnit()
    {
        return "kPa";
    }
}
