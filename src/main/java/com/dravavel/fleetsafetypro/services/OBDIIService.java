/*
 * Finds an OBD-II Bluetooth LE dongle, keeps a GATT link to it, polls it with OBD-II commands and
 * uploads the decoded replies as telemetry batches. onStartCommand loads the user, employee, last
 * travel and the saved metric flags, then starts a scan; a scan hit whose name contains "OBDII"
 * connects, builds the command queue and starts the polling timer. Each polling tick writes one
 * queued command; replies arrive as notifications, are matched to their command through a map and
 * collected in a list shared under the service lock. When the queue runs dry the collected list is
 * broadcast, posted to the server and replaced. A second timer checks every minute that a GATT
 * device is still connected and rescans through restartConnection, which stops the service after
 * Constantes.MAX_ATTEMPS tries.
 */
package com.dravavel.fleetsafetypro.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.bluetooth.ConfigELMDongle;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.Metrica;
import com.dravavel.fleetsafetypro.model.entity.Telemetria;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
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
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class OBDIIService extends Service {
    /**
     * Passed as the action argument to broadcastUpdate when a characteristic read succeeds.
     */
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    /**
     * Serves two roles: the preference key under which the dongle metric flags are stored as JSON,
     * and the action of the broadcast that carries each metric batch.
     */
    public static final String BROADCAST_ACTION = "ELM_CONFIGURATION_KEY";
    public static final String BROADCAST_OBDII_STATE_INDICATOR = "OBDII_STATUS_INDICATOR";

    /**
     * Created with the no-argument constructor while the service is built, so it posts the scan
     * timeout to the main thread's looper.
     */
    private Handler mHandler = new Handler();
    private BluetoothManager mBtManager;

    /**
     * Number of reconnection attempts made by restartConnection; it is only incremented in this
     * class, so the limit counts attempts over the whole life of the service instance.
     */
    private int mAttempsCount;

    // Device scan callback.
    private ScanCallback leScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Results without a device or a device name are ignored; a name containing
                    // "OBDII" anywhere, for example "MY-OBDII-2", counts as the dongle.
                    if (result != null && result.getDevice() != null && result.getDevice().getName() != null) {
                        Logtrack.e("ERROR", result.getDevice().getName());
                        if (result.getDevice().getName().contains("OBDII")) {
                            Logtrack.e("ERROR", "Conectando a OBDII");
                            connectToDeviceSelected(result.getDevice());
                            stopScanning();
                        }
                    }
                }
            };
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The single GATT client in use; replaced on each connect and read by the callbacks,
     * writeMessage and onDestroy, and null until the first scan hit.
     */
    private BluetoothGatt mBtGatt;
    // True when this service turned Bluetooth on, so that it turns it off again when it stops.
    private boolean mBluetoothEnabledHere;
    private BluetoothLeScanner mBtScanner;
    /**
     * Flags chosen for each OBD-II metric; initializeCommands reads them to decide which commands
     * go into the polling queue.
     */
    private ConfigELMDongle mConfigELMDongle;
    /**
     * Polling task run by mTimer; one instance is kept and scheduled when the timer is first
     * created.
     */
    private ELM327TimerTask mMetricELMTask;
    /**
     * Connection watchdog run by mTimerDevices once a minute.
     */
    private CheckConnectedDevicesTask mCheckConnectedDevicesTask;
    /**
     * Replies gathered since the last upload; the Bluetooth callback adds to it and the polling
     * task reads and replaces it, both under the OBDIIService monitor.
     */
    private List<Telemetria> mTelemetriaLst;

    private User mUser;
    private Empleado mEmployee;
    /**
     * Latest travel of the user in the local database; its id is put on every uploaded batch.
     */
    private Travel mLastTravel;
    /**
     * Maps a command string to its Command so a notification can find the object that decodes it;
     * entries are replaced, never removed, each time initializeCommands runs.
     */
    private HashMap<String, Command> mCommandsMap;

    // Stops scanning after 10 seconds.
    private static final long SCAN_PERIOD = 10000;
    /**
     * Drives ELM327TimerTask; null when no polling is scheduled.
     */
    private Timer mTimer = null;
    /**
     * Drives CheckConnectedDevicesTask; null when the watchdog is not scheduled.
     */
    private Timer mTimerDevices = null;
    /**
     * Queue of commands still to send in the current round; ELM327TimerTask takes and removes its
     * head on each tick and refills it when empty.
     */
    private List<Command> mCommands;

    /**
     * Only started, never bound: returning null means clients cannot bind and must use
     * startService and the broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets up state and begins a scan; START_STICKY asks Android to recreate the service if it is
     * killed, so this method can run again on the same or a new instance.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logtrack.e("ERROR", "Iniciando servicio de OBDII");
        mUser = UserController.getInstance().getUser();
        mEmployee = UserController.getInstance().getEmployee();
        // mUser is dereferenced here, so a user must already be available from UserController when
        // the service is started.
        mLastTravel = Database.mTravelDao.getLastTravel(Long.valueOf(mUser.id));
        mBtManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBtManager.getAdapter();
        // Without a Bluetooth adapter nothing is scanned or scheduled, but the service stays
        // started.
        if (mBluetoothAdapter == null) {
            return START_STICKY;
        }
        mBtScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        if (!mBluetoothAdapter.isEnabled()) {
            Logtrack.e("ERROR", "Habilitando BT");
            // Bluetooth is turned on here and turned off again in stopELM327Task, so stopping the
            // service leaves the adapter as the user had it.
            mBluetoothAdapter.enable();
            mBluetoothEnabledHere = true;
        }
        // Obtenemos la configuración guardada del dongle
        String ELMConfiguration = StorageHelper.getInstance().getPreferences(BROADCAST_ACTION);
        // A stored JSON string takes precedence; with an empty or missing preference the defaults
        // below are used.
        if (!StringHelper.isEmpty(ELMConfiguration)) {
            mConfigELMDongle = new Gson().fromJson(ELMConfiguration, ConfigELMDongle.class);
        }
        // Defaults enable every flag and are written back, so the next start reads the same
        // configuration from preferences.
        if (mConfigELMDongle == null) {
            mConfigELMDongle = new ConfigELMDongle();
            mConfigELMDongle.RPMcheck = true;
            mConfigELMDongle.SPEEDcheck = true;
            mConfigELMDongle.fuelLevelCheck = true;
            mConfigELMDongle.fuelPressuremetricUnitCheck = true;

            mConfigELMDongle.throttlePositionpercentageCheck = true;
            mConfigELMDongle.engineFuelRateCheck = true;
            mConfigELMDongle.engineLoadCheck = true;

            mConfigELMDongle.airFlowCheck = true;
            mConfigELMDongle.intakePressureCheck = true;
            mConfigELMDongle.ambientAirTemperatureCheck = true;
            mConfigELMDongle.collantTemperatureCheck = true;
            mConfigELMDongle.timeSinceEngineIgnitionCheck = true;
            mConfigELMDongle.odometerCheck = true;
            mConfigELMDongle.distanceSinceCodesClearedCheck = true;
            StorageHelper.getInstance().putPreferences(BROADCAST_ACTION, new Gson().toJson(mConfigELMDongle));
        }
        // A fresh map on every start drops commands registered by an earlier start of this
        // instance.
        mCommandsMap = new HashMap<>();
        startScanning();
        return START_STICKY;
    }

    /**
     * Sends the batch locally first, then posts it to the server; the server result is only
     * logged, so a failed post is not retried here.
     */
    private void saveMetricsOnServer(Metrica metrica)  {
        Intent intent = new Intent(BROADCAST_ACTION);
        // Copies the telemetry into an ArrayList because putParcelableArrayListExtra takes that
        // type; receivers find it under "ELM_METRICS_KEY".
        intent.putParcelableArrayListExtra("ELM_METRICS_KEY", new ArrayList<>(metrica.getTelemetria()));
        sendBroadcast(intent);

        TravelController.getInstance().onPostMetrics(metrica, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse genericResponse, int code) {
                Logtrack.e("ERROR", "Métricas enviadas Ok");
            }

            @Override
            public void onFailure(IOException exception, int code) {
                Logtrack.e("ERROR", "Error al enviar métricas");
            }
        });
    }

    /**
     * Called from the scan callback; opens the GATT connection and at once builds the command
     * queue and starts polling, before the connection is up, since each polling tick checks for a
     * connected device itself.
     */
    public void connectToDeviceSelected(BluetoothDevice device) {
        Logtrack.e("ERROR", "Conectando a " + device.getName());
        // With autoConnect set to true, Android keeps trying to reach the device and reconnects it
        // when it comes back in range. A client of an earlier connection is released first.
        if (mBtGatt != null) {
            mBtGatt.close();
        }
        mBtGatt = device.connectGatt(OBDIIService.this, true, btleGattCallback);

        initializeCommands();
        getELMMetrics();
    }

    /**
     * Rebuilds the queue in a fixed order, speed first and distance last, adding one command per
     * enabled flag, so with all flags on a round holds 13 commands; each is also registered in
     * mCommandsMap.
     */
    private void initializeCommands() {
        Logtrack.e("ERROR", "Inicializando comandos.");

        mCommands = new ArrayList<>();
        if (mConfigELMDongle.SPEEDcheck) {
            mCommands.add(new OBD2SpeedCommand());
        }

        if (mConfigELMDongle.RPMcheck) {
            mCommands.add(new OBD2RPMCommand());
        }

        if (mConfigELMDongle.throttlePositionpercentageCheck) {
            mCommands.add(new OBD2ThrottlePositionCommand());
        }

        if (mConfigELMDongle.collantTemperatureCheck) {
            mCommands.add(new OBD2CollantTemperatureCommand());
        }

        if (mConfigELMDongle.engineFuelRateCheck) {
            mCommands.add(new OBD2EngineFuelRateCommand());
        }

        if (mConfigELMDongle.engineLoadCheck) {
            mCommands.add(new OBD2EngineLoadCommand());
        }
        if (mConfigELMDongle.fuelLevelCheck) {
            mCommands.add(new OBD2FuelLevelCommand());
        }

        if (mConfigELMDongle.fuelPressuremetricUnitCheck) {
            mCommands.add(new OBD2FuelPressureCommand());
        }

        if (mConfigELMDongle.intakePressureCheck) {
            mCommands.add(new OBD2IntakePressureCommand());
        }
        if (mConfigELMDongle.airFlowCheck) {
            mCommands.add(new OBD2MafAirFlowCommand());
        }
        if (mConfigELMDongle.timeSinceEngineIgnitionCheck) {
            mCommands.add(new OBD2TimeSinceEngineIgnitionCommand());
        }
        if (mConfigELMDongle.odometerCheck) {
            mCommands.add(new OBD2OdometerCommand());
        }
        if (mConfigELMDongle.distanceSinceCodesClearedCheck) {
            mCommands.add(new OBD2DistanceTraveledCommand());
        }
        for (Command command : mCommands) {
            Logtrack.e("ERROR", "INIT COMMAND: " + command.getCommand());
            // The key is the exact command string; onCharacteristicChanged rebuilds the same form
            // from a reply, so only commands whose string matches that form can have their replies
            // decoded.
            mCommandsMap.put(command.getCommand(), command);
        }
    }

    /**
     * Scans for SCAN_PERIOD and then hands over to the watchdog; every call, including each retry
     * from restartConnection, posts its own timeout.
     */
    public void startScanning() {
        Logtrack.e("ERROR", "Scanning...");
        // The scanner is null while the adapter is off, so it is fetched again in case Bluetooth
        // has finished turning on since onStartCommand.
        if (mBtScanner == null) {
            mBtScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        if (mBtScanner != null) {
            mBtScanner.startScan(leScanCallback);
            // After 10 seconds the scan is stopped whether or not the dongle was found, and the
            // watchdog is started so a missed dongle is looked for again a minute later.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScanning();
                    startCheckConnection();
                }
            }, SCAN_PERIOD);
        } else {
            // Bluetooth may still be turning on: the connection checker rescans later.
            Logtrack.e("ERROR", "mBtScanner is null");
            startCheckConnection();
        }
    }

    /**
     * Stops the scan started with the same callback object; called on a scan hit and again by the
     * timeout.
     */
    public void stopScanning() {
        Logtrack.e("ERROR", "Stop Scanning!");
        mBtScanner.stopScan(leScanCallback);
    }

    /**
     * Stops both scheduled tasks and timers; cancel ends each Timer thread and purge drops
     * cancelled tasks from its queue, and the fields are cleared so a later getELMMetrics or
     * startCheckConnection creates new timers.
     */
    public void stopELM327Task() {
        Logtrack.e("ERROR", "Cancelando Task...");
        if (mMetricELMTask != null) {
            mMetricELMTask.cancel();
        }
        if (mCheckConnectedDevicesTask != null) {
            mCheckConnectedDevicesTask.cancel();
        }
        try {
            if (mTimer != null) {
                Logtrack.e("ERROR", "Cancelando tarea...");
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
            if (mTimerDevices != null) {
                mTimerDevices.cancel();
                mTimerDevices.purge();
                mTimerDevices = null;
            }
        } catch (Exception e) {
        }
        // The adapter is switched off only when mBluetoothEnabledHere shows that onStartCommand
        // turned it on.
        if (mBluetoothEnabledHere && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
        if(mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Logs a read characteristic: its UUID, its value as a string and as raw bytes, and, when its
     * write type is the default, the values of its descriptors.
     */
    private void broadcastUpdate(final String action, BluetoothGattCharacteristic characteristic) {
        final int flags = characteristic.getProperties();
        Logtrack.e("ERROR", "BROADCAST: " + characteristic.getUuid());
        if (characteristic != null) {
            if (characteristic.getStringValue(0) != null) {
                Logtrack.e("ERROR", "CHARACTERISTIC: " + characteristic.getStringValue(0));
                Logtrack.e("ERROR", "CHARACTERISTIC VALUE: " + new String(characteristic.getValue()));

                boolean isReadable = characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                Logtrack.e("ERROR", "READABLE: " + isReadable);
                if (isReadable) {
                    for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                        Logtrack.e("ERROR", "DESCRIPTOR: " + descriptor.getValue());
                    }
                }

            }
        }
    }

    /**
     * For each characteristic of each discovered service, sets the default write type, enables
     * local notifications and requests a read; read results come back through
     * onCharacteristicRead.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            Logtrack.e("ERROR", "Service discovered: " + gattService.getUuid().toString());
            ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                    new ArrayList<HashMap<String, String>>();
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            // Loops through available Characteristics.
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                // Marks every characteristic as written with response until writeMessage switches
                // the ones of the dongle service to no-response.
                gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                String uuid = gattCharacteristic.getUuid().toString();

                int permissions = gattCharacteristic.getPermissions();
                int properties = gattCharacteristic.getProperties();

                mBtGatt.setCharacteristicNotification(gattCharacteristic, true);
                mBtGatt.readCharacteristic(gattCharacteristic);
                Logtrack.e("ERROR", "Characteristic discovered for service: " + uuid + "permission: " + permissions + " properties: " + properties);
                Logtrack.e("ERROR", "READ: " + mBtGatt.readCharacteristic(gattCharacteristic));
            }
        }

    }

    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {

        // Turns one dongle reply into a Telemetria entry for the current batch.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Called when the device notifies a new characteristic value
            try {
                // Strips all whitespace, including carriage returns, plus "BUSINIT" and dots,
                // leaving only the reply bytes as text, for example "41 AB 12\r" becomes "41AB12".
                String receivedMessage = characteristic.getStringValue(0).replaceAll("\\s", "").replaceAll("\\r", "").replaceAll(" ", "").replaceAll("(BUS INIT)|(BUSINIT)|(\\.)", "");
                // Keeps only replies of at least six upper-case hex digits; shorter lines,
                // lower-case text and prompts are dropped.
                if (receivedMessage == null || receivedMessage.length() < 6 || !receivedMessage.matches("([0-9A-F])+")) {
                    return;
                }
                // Characters two and three of the reply select the command: "41AB12" gives the key
                // "01 AB" followed by a carriage return; a reply to a command not in the map is
                // ignored.
                Command command = mCommandsMap.get("01 " + receivedMessage.substring(2, 4) + '\r');
                if (command != null) {
                    // The command decodes the whole cleaned reply; the unit is appended only to
                    // the display value.
                    String result = command.getResult(receivedMessage);
                    Telemetria telemetria = new Telemetria(command.getType(), result);
                    telemetria.setCompleteValue(result + " " + command.getUnit());
                    // The timer thread swaps the list under the same lock.
                    synchronized (OBDIIService.this) {
                        mTelemetriaLst.add(telemetria);
                    }

                    Logtrack.e("ERROR","Mensaje nuevo! " + result);
                    Logtrack.e("ERROR", "Characteristic UUID: " + characteristic.getUuid().toString() + " Service UUID: " + characteristic.getService().getUuid().toString());
                    // Records the time of the last decoded reply, whether or not it is ever
                    // uploaded.
                    StorageHelper.getInstance().putLongPreferences("LAST_METRICS", System.currentTimeMillis());
                }
            } catch (Exception e) {
                Logtrack.e("ERROR", "Error en mensaje nuevo " + e.getMessage());
            }
        }

        // Only logs the value just written; the reply comes later through onCharacteristicChanged.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic
                                                  characteristic, final int status) {
            // Called after a characteristic write operation
            Logtrack.e("ERROR", "WRITTEN: " + characteristic.getStringValue(0));
        }

        // Only the connected state is acted on; disconnections are noticed by the watchdog and the
        // polling task, which both call restartConnection.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // this will get called when a device connects or disconnects
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // Marks the link as up for the Bluetooth indicators. This key is cleared by the
                // connection checker and when the retry limit is reached.
                StorageHelper.getInstance().addMark("OBDII_CONNECTED_KEY");

                // Service discovery must finish before the dongle service can be looked up in
                // writeMessage.
                mBtGatt.discoverServices();
            }
        }

        // On success logs every service, characteristic and descriptor, then enables notifications
        // and reads through displayGattServices.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

            // this will get called after the client initiates a BluetoothGatt.discoverServices() call
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService service : mBtGatt.getServices()) {
                    Logtrack.e("ERROR", "Servicio disponible: " + service.getUuid().toString());
                    for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                        for (BluetoothGattDescriptor d : c.getDescriptors()) {
                            Logtrack.e("ERROR", "DESCRIPTOR: " + d.getUuid().toString() + " CHARACTERISTIC: " + c.getUuid().toString() + " SERVICE: " + service.getUuid().toString());
                        }
                    }
                }
                displayGattServices(mBtGatt.getServices());

            } else {
                Logtrack.e("ERROR", "ERROR DISCOVERY SERVICES");
            }

        }

        // Failed reads are dropped; successful ones are only logged by broadcastUpdate.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancels both timers, disables Bluetooth if it was turned on here and releases the GATT
        // client before the service goes away.
        stopELM327Task();
        if (mBtGatt != null) {
            mBtGatt.close();
        }
        super.onDestroy();
    }

    /**
     * Lista los dispositivos conectados actualmente en caso de que la conexión haya sido perdida.
     */
    private void startCheckConnection() {
        Logtrack.e("ERROR", "Reintentando conexión");
        // Only the first call creates and schedules the watchdog; later calls, such as each scan
        // timeout, leave the running task alone.
        if (mCheckConnectedDevicesTask == null) {
            mCheckConnectedDevicesTask = new CheckConnectedDevicesTask();
            if (mTimerDevices == null) {
                mTimerDevices = new Timer();
                // First run one minute after scheduling, then every minute at a fixed rate.
                mTimerDevices.scheduleAtFixedRate(mCheckConnectedDevicesTask, 1000 * 60, 1000 * 60);
            }
        }
    }

    /**
     * Creates the telemetry list if needed and schedules ELM327TimerTask once; a timer already
     * running is kept, so reconnecting does not add a second polling loop.
     */
    private void getELMMetrics() {
        if (mTelemetriaLst == null) {
            mTelemetriaLst = new ArrayList<>();
        }
        Logtrack.e("ERROR", "Iniciando tarea de métricas OBD2.");
        if (mMetricELMTask == null) {
            mMetricELMTask = new ELM327TimerTask();
        }

        if (mTimer == null) {
            mTimer = new Timer();
            // First tick five seconds after connecting, then one every three seconds, so a full
            // round of 13 commands takes 39 seconds.
            mTimer.scheduleAtFixedRate(mMetricELMTask, 5000, 3000);
        }
    }

    /**
     * Escribe un mensaje/comando en el dispositivo conectado.
     *
     * @param command comando a escribir.
     */
    public void writeMessage(final String command) {
        // A missing GATT client means no dongle was connected, so a new scan is started, counted
        // against the retry limit.
        if (mBtGatt == null) {
            Logtrack.e("ERROR", "Conexión perdida");
            restartConnection();
            return;
        }

        // Commands are written only to the characteristics of this one fixed service; if the
        // dongle does not expose it, nothing is sent.
        BluetoothGattService mService = mBtGatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));

        if (mService != null) {
            Logtrack.e("ERROR", "mService " + mService.getUuid().toString());
            for (BluetoothGattCharacteristic characteristic : mService.getCharacteristics()) {
                if (characteristic.getDescriptors() != null) {
                    for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                        if (descriptor != null)
                            Logtrack.e("ERROR", "Descriptor: " + descriptor.getUuid().toString());
                    }
                }
                // No-response writes do not wait for an acknowledgement from the dongle.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                if (characteristic == null) {
                    Logtrack.e("ERROR", "char not found!");
                }
                if (characteristic.getDescriptors() != null) {
                    for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                        Logtrack.e("ERROR", "Descriptor: " + descriptor.getUuid().toString());
                        // Each descriptor is written once with the notification-enable value, so
                        // the dongle pushes its replies. GATT runs one operation at a time, so a
                        // descriptor write before every command would keep the command from
                        // being written.
                        if (!Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBtGatt.writeDescriptor(descriptor);
                        }
                    }
                }
                // The command string is sent as its bytes in the platform default charset.
                characteristic.setValue(command.getBytes());
                boolean isListening = mBtGatt.setCharacteristicNotification(characteristic, true);
                // The result only says whether the write was queued; it is logged and not checked,
                // so a command that is not queued is lost for this round.
                boolean success = mBtGatt.writeCharacteristic(characteristic);
                Logtrack.e("ERROR", "WRITE: " + characteristic.getUuid().toString() + " STATUS: " + success);
                Logtrack.e("ERROR", "STATUS NOTIF: " + isListening);
            }
        }
    }

    /**
     * Retries by scanning again until the counter reaches Constantes.MAX_ATTEMPS, then clears the
     * connected mark, stops the service and cancels polling and the watchdog.
     */
    private void restartConnection() {
        if (mAttempsCount >= Constantes.MAX_ATTEMPS) {
            Logtrack.e("ERROR", "Cantidad máxima de reintentos alcanzada");
            StorageHelper.getInstance().remove("OBDII_CONNECTED_KEY");
            stopSelf();
            stopELM327Task();
        } else {
            mAttempsCount++;
            startScanning();
        }
    }

    public class CheckConnectedDevicesTask extends TimerTask {

        @Override
        public void run() {
            // Asks the manager for GATT-connected devices; any connected device counts, not only
            // the dongle.
            if (mBtManager != null && mBtManager.getConnectedDevices(BluetoothProfile.GATT) != null && mBtManager.getConnectedDevices(BluetoothProfile.GATT).size() != 0) {
                // Confirms the connected mark each minute while a link exists.
                StorageHelper.getInstance().putPreferences("OBDII_CONNECTED_KEY", "OBDII_CONNECTED_KEY");
            } else {
                StorageHelper.getInstance().remove("OBDII_CONNECTED_KEY");
                restartConnection();
            }
        }
    }

    /**
     * Each tick sends one queued command, and the tick that empties the queue uploads the batch.
     */
    public class ELM327TimerTask extends TimerTask {

        @Override
        public void run() {
            Logtrack.e("ERROR", "Obteniendo métricas de OBD2.");
            // An empty queue starts a new round with the same order of commands.
            if (mCommands == null || mCommands.size() == 0) {
                initializeCommands();
            }
            // With every metric disabled there is nothing to poll.
            if (mCommands.size() == 0) {
                return;
            }
            // If no GATT device is connected, the tick sends nothing and counts toward the retry
            // limit.
            if (mBtManager.getConnectedDevices(BluetoothProfile.GATT) != null && mBtManager.getConnectedDevices(BluetoothProfile.GATT).size() > 0) {

                // The command is sent before it is removed, so after a failed write it still
                // leaves the queue and is skipped until the next round.
                writeMessage(mCommands.get(0).getCommand());
                Logtrack.e("ERROR", "Write Message " + mCommands.get(0).getCommand());
                mCommands.remove(0);
                // User, employee and travel are fetched again here if they were not available
                // earlier, for example when the user had no travel when the service started.
                if (mUser == null) {
                    mUser = UserController.getInstance().getUser();
                }
                if (mEmployee == null) {
                    mEmployee = UserController.getInstance().getEmployee();
                }
                if (mLastTravel == null) {
                    mLastTravel = Database.mTravelDao.getLastTravel(Long.valueOf(mUser.id));
                }
                // A batch is posted only on the tick that sends the last queued command, and only
                // if at least one reply was stored and user, employee and last travel are all
                // known. The reply to that last command arrives after the list is swapped, so it
                // lands in the next batch.
                // Replies arrive on the Bluetooth thread; the batch is built and swapped under the
                // lock they are added under.
                synchronized (OBDIIService.this) {
                    if ((mCommands == null || mCommands.size() == 0) && mTelemetriaLst != null && mTelemetriaLst.size() > 0 && mUser != null && mEmployee != null && mLastTravel != null) {
                        // Stamped with the app id, current time, a UUID derived from the user, the
                        // employee's vehicle id and the last travel id.
                        Metrica metrica = new Metrica();
                        metrica.setAppId(Constantes.SAFETY_APP_ID);
                        metrica.setFechaHora(StringHelper.getTime());
                        metrica.setUuid(BusinessHelper.createUUID(mUser));
                        metrica.setVehiculoId(mEmployee.getVehiculo().getId());
                        metrica.setTravelId(mLastTravel.id);
                        metrica.setTelemetria(mTelemetriaLst);
                        saveMetricsOnServer(metrica);

                        // Also keeps the last sent batch in preferences as JSON, under the same
                        // key as the broadcast extra.
                        StorageHelper.getInstance().putPreferences("ELM_METRICS_KEY", new Gson().toJson(mTelemetriaLst));
                        Logtrack.e("ERROR", "Enviando " + mTelemetriaLst.size() + " métricas... ");
                        // A new list replaces the old one, so replies that arrive after this point
                        // go into the next batch.
                        mTelemetriaLst = new ArrayList<>();
                    }
                }
            } else {
                // No connected device on this tick: a scan is started and the attempt is counted,
                // the same path the watchdog takes.
                restartConnection();
                Logtrack.e("ERROR", "Reiniciando conexión...");
            }
        }
    }
}
