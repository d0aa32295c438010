/*
 * Stand-in for an ELM327 OBD-II dongle reached over Bluetooth Low Energy, on Robolectric's
 * Bluetooth shadows. It is advertised to LE scans under a name holding "OBDII", counts as a
 * connected GATT device, and offers the serial service 0000ffe0 with one characteristic. Each
 * Mode-01 command written to it ("01 0D\r") is answered by a notification carrying the echo and
 * the reply ("01 0D\r41 0D 3C \r"), computed from the vehicle state below with the SAE J1979
 * formulas. A PID it does not know gets "NO DATA".
 */
package dongle;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

public class Elm327Dongle {

    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The vehicle: km/h, rpm, %, °C, L/h, kPa, g/s, seconds since ignition, km. */
    public volatile int speed = 60, rpm = 1726, throttle = 20, load = 50, fuelLevel = 75, coolant = 83;
    public volatile int fuelRate = 30, fuelPressure = 300, intakePressure = 101, airFlow = 5;
    public volatile int runTime = 3600, odometer = 10000, distance = 300;

    public final BluetoothDevice device;

    private Elm327Dongle(BluetoothDevice device) {
        this.device = device;
    }

    /** Turns Bluetooth on and puts a dongle in range of the app's scans and connections. */
    public static Elm327Dongle install(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        Elm327Dongle dongle = new Elm327Dongle(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        shadowOf(dongle.device).setName("OBDII-SIM");
        shadowOf(dongle.device).setGattConnectionInterceptor(dongle::onConnect);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(dongle.device, null, -50, 0L));
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, dongle.device);
        return dongle;
    }

    /** Runs inside connectGatt: offers the service, answers writes, and connects once connectGatt has returned. */
    private void onConnect(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(serial);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setGattCallback(new Link(shadowOf(gatt).getGattCallback()));
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    /** The echo of the command, then the reply the vehicle gives to it. */
    private String answer(String command) {
        String pid = command.replaceAll("\\s", "").substring(2);
        switch (pid) {
            case "0D": return reply(command, pid, speed, 1);
            case "0C": return reply(command, pid, rpm * 4, 2);
            case "11": return reply(command, pid, percent(throttle), 1);
            case "05": return reply(command, pid, coolant + 40, 1);
            case "5E": return reply(command, pid, fuelRate * 20, 2);
            case "04": return reply(command, pid, percent(load), 1);
            case "2F": return reply(command, pid, percent(fuelLevel), 1);
            case "0A": return reply(command, pid, fuelPressure / 3, 1);
            case "0B": return reply(command, pid, intakePressure, 1);
            case "10": return reply(command, pid, airFlow * 100, 2);
            case "1F": return reply(command, pid, runTime, 2);
            case "A6": return reply(command, pid, odometer * 10L, 4);
            case "31": return reply(command, pid, distance, 2);
            default: return command + "NO DATA\r";
        }
    }

    /** 0-100 % as 0-255, rounded up so that the byte read back gives the same whole percent. */
    private static int percent(int value) {
        return (value * 255 + 99) / 100;
    }

    private static String reply(String command, String pid, long value, int bytes) {
        StringBuilder s = new StringBuilder(command).append("41 ").append(pid);
        for (int i = bytes - 1; i >= 0; i--) {
            s.append(String.format(" %02X", (value >> (8 * i)) & 0xFF));
        }
        return s.append(" \r").toString();
    }

    /** The app's GATT callback, with the dongle's notification after each command it writes. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(gatt, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(gatt, c, status);
            c.setValue(answer(new String(c.getValue())));
            app.onCharacteristicChanged(gatt, c);
        }
    }
}
