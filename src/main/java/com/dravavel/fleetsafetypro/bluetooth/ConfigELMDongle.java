package com.dravavel.fleetsafetypro.bluetooth;

/**
 * Which metrics are read from the ELM327 dongle. Stored as JSON, so the field names are the
 * JSON keys.
 */
public class ConfigELMDongle {
    public boolean RPMcheck;
    public boolean SPEEDcheck;
    public boolean fuelLevelCheck;
    public boolean fuelPressuremetricUnitCheck;
    public boolean throttlePositionpercentageCheck;
    public boolean engineFuelRateCheck;
    public boolean engineLoadCheck;
    public boolean airFlowCheck;
    public boolean intakePressureCheck;
    public boolean ambientAirTemperatureCheck;
    public boolean collantTemperatureCheck;
    public boolean timeSinceEngineIgnitionCheck;
    public boolean odometerCheck;
    public boolean distanceSinceCodesClearedCheck;
}
