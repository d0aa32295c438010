/*
 * Base for one OBD-II query: its type code, the text to send, its unit, and how a raw reply string
 * becomes a value.
 */
package com.dravavel.fleetsafetypro.obdii;

public abstract class Command
{
    public abstract int getType();

    public abstract String getCommand();

    public abstract String getUnit();

    public abstract String getResult(String output);

    public abstract String getCompleteResult(String output);
}
