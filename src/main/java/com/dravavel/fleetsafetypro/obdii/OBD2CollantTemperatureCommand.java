package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

/**
 * Coolant temperature from a one-byte reply, read at characters 8 to 9.
 */
public class OBD2CollantTemperatureCommand extends Command
{
    public String getResult(String output)
    {
        // The reported byte is offset by 40 degrees
        int valueA = Integer.parseInt(output.substring(8, 10), 16);
        // For example 0x7B = 123 gives 83, and 0x00 gives -40.
        return String.valueOf(valueA - 40);
    }

    public String getCompleteResult(String output)
    {
        // For example "83 Cº".
        return getResult(output) + " " + getUnit();
    }

    public int getType()
    {
        return TelemetriaType.CollantTemperatureType.getValue();
    }

    public String getCommand()
    {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_ENGINE_COOLANT_TEMPERATURE;
    }

    public String getUnit()
    {
        return "Cº";
    }
}
