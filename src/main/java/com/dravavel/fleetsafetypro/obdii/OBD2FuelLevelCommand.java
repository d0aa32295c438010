/*
 * Gives the fuel tank level as a whole percent from the single byte at characters 8 to 9.
 */
package com.dravavel.fleetsafetypro.obdii;

import com.dravavel.fleetsafetypro.model.TelemetriaType;

public class OBD2FuelLevelCommand extends Command
{
    public String getResult(String output)
    {
        // A reply shorter than ten characters makes substring throw before any parsing.
        int valueA = Integer.parseInt(output.substring(8, 10), 16);

        Double result = valueA / 2.55;
        if (result == null)
        {
            result = 0d;
        }

        // intValue truncates rather than rounds: 200 / 2.55 = 78.43 gives 78, and 255 gives 100.
        return String.valueOf(result.intValue());
    }

    public String getCompleteResult(String output)
    {
        return getResult(output) + " " + getUnit();
    }

    public int getType()
    {
        return TelemetriaType.FuelLevelType.getValue();
    }

    public String getCommand()
    {
        return OBD2CommandTableHelper.OBD2_MODE + OBD2CommandTableHelper.COMMAND_FUEL_TANK_LEVEL_INPUT;
    }

    public String getUnit()
    {
        return "%";
    }
}
