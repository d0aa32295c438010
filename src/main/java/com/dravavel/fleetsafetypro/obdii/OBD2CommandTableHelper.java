/*
 * Holds the request strings that the command classes join as OBD2_MODE plus one PID constant. For
 * example, "01 " + "0C\r" gives "01 0C\r".
 */
package com.dravavel.fleetsafetypro.obdii;

public class OBD2CommandTableHelper
{
    /**
     * Ends in a space so that the PID follows as a separate token when the two strings are
     * concatenated.
     */
    public static final String OBD2_MODE = "01 ";
    /**
     * Each PID constant carries its own trailing carriage return, so OBD2_MODE plus one constant
     * is a complete, terminated command with nothing to append.
     */
    public static final String COMMAND_ENGINE_FUEL_RATE = "5E" + "\r";
    public static final String COMMAND_DISTANCE_TRAVELED = "31" + "\r";
    public static final String COMMAND_TIME_SINCE_ENGINE_IGNITION = "1F" + "\r";
    public static final String COMMAND_ODOMETER = "A6" + "\r";
    public static final String COMMAND_FUEL_TANK_LEVEL_INPUT = "2F" + "\r";
    public static final String COMMAND_SPEED = "0D" + "\r";
    public static final String COMMAND_RPM = "0C" + "\r";
    public static final String COMMAND_MAF_AIR_FLOW_RATE = "10" + "\r";
    public static final String COMMAND_INTAKE_MANIFOLD_ABSOLUTE_PRESSURE = "0B" + "\r";
    public static final String COMMAND_THROTTLE_POSITION = "11" + "\r";
    public static final String COMMAND_INTAKE_AIR_TEMPERATURE = "0F" + "\r";
    public static final String COMMAND_TIMING_ADVANCE = "0E" + "\r";
    public static final String COMMAND_FUEL_PREESURE = "0A" + "\r";
    public static final String COMMAND_ENGINE_COOLANT_TEMPERATURE = "05" + "\r";
    public static final String COMMAND_CALCULATED_ENGINE_LOAD = "04" + "\r";
    public static final String COMMAND_CONTROL_MODULE_VOLTAGE = "42" + "\r";
    public static final String COMMAND_FUEL_AIR = "44" + "\r";
}
