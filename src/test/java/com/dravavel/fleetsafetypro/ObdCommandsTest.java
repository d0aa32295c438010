/*
 * These tests give each OBD-II command class a reply as an ELM327 sends it and compare getResult's
 * text with the value worked from the data bytes by the standard PID formulas. read cleans the
 * reply, checks the command string and parses.
 */
package com.dravavel.fleetsafetypro;

import static org.junit.Assert.assertEquals;

import com.dravavel.fleetsafetypro.obdii.Command;
import com.dravavel.fleetsafetypro.obdii.OBD2CollantTemperatureCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2DistanceTraveledCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2EngineFuelRateCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2EngineLoadCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2FuelLevelCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2FuelPressureCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2IntakePressureCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2MafAirFlowCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2OdometerCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2RPMCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2SpeedCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2ThrottlePositionCommand;
import com.dravavel.fleetsafetypro.obdii.OBD2TimeSinceEngineIgnitionCommand;

import org.junit.Test;

/** The OBD-II commands on replies as an ELM327 sends them: the echo of the command, then 41, the PID and the data bytes. */
public class ObdCommandsTest {

    /** Cleans the reply as OBDIIService does, checks that it routes to the command, and parses it. */
    private static String read(Command command, String reply) {
        // Removing all whitespace, carriage returns included, turns "01 0D\r41 0D 3C \r" into
        // "010D410D3C".
        String msg = reply.replaceAll("\\s", "");
        // Characters 2–4 are the PID in the echo, so the command must send "01 0D" followed by CR.
        assertEquals(command.getCommand(), "01 " + msg.substring(2, 4) + '\r');
        // getResult receives the whole cleaned string, echo included.
        return command.getResult(msg);
    }

    @Test
    public void eachCommandReadsTheDataBytesOfItsReply() {
        // 0x3C is 60 km/h.
        assertEquals("60", read(new OBD2SpeedCommand(), "01 0D\r41 0D 3C \r"));
        // RPM is (256·0x1A + 0xF8)/4 = (6656+248)/4 = 1726.
        assertEquals("1726", read(new OBD2RPMCommand(), "01 0C\r41 0C 1A F8 \r"));
        // 0x33 is 51, and 51·100/255 = 20 percent.
        assertEquals("20", read(new OBD2ThrottlePositionCommand(), "01 11\r41 11 33 \r"));
        assertEquals("83", read(new OBD2CollantTemperatureCommand(), "01 05\r41 05 7B \r"));
        // Coolant is the byte minus 40, so 0x00 reads as −40.
        assertEquals("-40", read(new OBD2CollantTemperatureCommand(), "01 05\r41 05 00 \r"));
        assertEquals("30", read(new OBD2EngineFuelRateCommand(), "01 5E\r41 5E 02 58 \r"));
        assertEquals("50", read(new OBD2EngineLoadCommand(), "01 04\r41 04 80 \r"));
        assertEquals("75", read(new OBD2FuelLevelCommand(), "01 2F\r41 2F C0 \r"));
        assertEquals("300", read(new OBD2FuelPressureCommand(), "01 0A\r41 0A 64 \r"));
        assertEquals("101", read(new OBD2IntakePressureCommand(), "01 0B\r41 0B 65 \r"));
        assertEquals("5", read(new OBD2MafAirFlowCommand(), "01 10\r41 10 01 F4 \r"));
        assertEquals("60", read(new OBD2TimeSinceEngineIgnitionCommand(), "01 1F\r41 1F 0E 10 \r"));
        assertEquals("1000000", read(new OBD2OdometerCommand(), "01 A6\r41 A6 00 0F 42 40 \r"));
        assertEquals("300", read(new OBD2DistanceTraveledCommand(), "01 31\r41 31 01 2C \r"));
    }
}
