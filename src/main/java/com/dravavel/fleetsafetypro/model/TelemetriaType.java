/*
 * Telemetry reading kinds, each tied to a fixed integer code read through getValue. Codes are not
 * contiguous: 14 to 29, then 37, 38, 63, 65 and 64. TimeSinceEngineIgnition is declared last but
 * coded 64, so ordinal() and getValue() never agree.
 */
package com.dravavel.fleetsafetypro.model;

public enum TelemetriaType {

    AirFlowType(14),
    FuelEcconomyType(15),
    FuelConsumptionType(16),
    SpeedType(17),
    RPMType(18),
    FuelLevelType(19),
    FuelPressureType(20),
    ThrottlePositionType(21),
    EngineFuelRateType(22),
    LitersPer100KmType(23),
    MilesPerUKGallonType(24),
    LitersPerHourType(25),
    EngineLoadType(26),
    IntakePressureType(27),
    FuelPressureImperialType(28),
    FuelPressureMetricType(29),
    AmbientAirTemperatureType(37),
    DistanceSinceCodesClearedType(38),
    CollantTemperatureType(63),
    OdometerType(65),
    TimeSinceEngineIgnition(64);

    private final int value;

    TelemetriaType(int value){
        this.value=value;
    }

    public int getValue(){
        return value;
    }
}
