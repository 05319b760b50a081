/*
 * Holds, in static fields, the live figures that a Connect IQ watch app sends to the phone (speed,
 * cadence, heart rate, the nbJump and nbReverse counters), plus a distance and a step count
 * estimated on the phone. startBandService clears the timestamp and calls initialisationGarmin,
 * which needs context to be set first. When the SDK reports ready, its listener calls loadDevices.
 * That method keeps the device picked in MainActivity, or every known device when none was picked,
 * registers for its status, asks for the watch app and opens it, and registers a message listener.
 * Each message is a decimal string packing five counters, which the listener unpacks into the
 * public fields. stopBandService or resetGarmin unregister all listeners and shut the SDK down.
 */
package com.ixmetia.running.garminconnectiqviewer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.ConnectIQ.ConnectIQListener;
import com.garmin.android.connectiq.ConnectIQ.IQApplicationEventListener;
import com.garmin.android.connectiq.ConnectIQ.IQApplicationInfoListener;
import com.garmin.android.connectiq.ConnectIQ.IQConnectType;
import com.garmin.android.connectiq.ConnectIQ.IQDeviceEventListener;
import com.garmin.android.connectiq.ConnectIQ.IQMessageStatus;
import com.garmin.android.connectiq.ConnectIQ.IQOpenApplicationListener;
import com.garmin.android.connectiq.ConnectIQ.IQOpenApplicationStatus;
import com.garmin.android.connectiq.ConnectIQ.IQSdkErrorStatus;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.IQDevice.IQDeviceStatus;
import com.garmin.android.connectiq.exception.InvalidStateException;
import com.garmin.android.connectiq.exception.ServiceUnavailableException;

import java.util.List;

public class GarminStepsManager {

    /**
     * Whole metres, rounded from distancef after each message.
     */
    public static int distance = 0;//m
    /**
     * Running distance in metres, summed from speed × elapsed time per message; only resetDst sets
     * it back to zero.
     */
    public static float distancef = 0.0f;//m
    /**
     * Step estimate: distancef divided by STEP_LENGTH and rounded.
     */
    public static int nbpas = 0;
    public static long mDeviceIdentifier = 0;
    public static int nbJump=0;
    public static int nbReverse=0;
    /**
     * Wall-clock millis of the last decoded message; 0 means no message since the last
     * startBandService, so the next message adds no distance.
     */
    public static long lastTimestamp = 0;
    public static int bandTrouve = 0;
    public static boolean mSdkReady = false;
    /**
     * Identifier chosen in MainActivity; 0 means no choice, and loadDevices then keeps every known
     * device.
     */
    public static long garminDeviceId= 0;
    public static Service mservice = null;
    /**
     * Set to 1 by MainActivity when a device is tapped, back to 0 by enregistreGarmin.
     */
    public static int garminTrouve = 0;
    /**
     * Speed in km/h from the latest message.
     */
    public static float speed;
    public static int cadence;
    public static int hr;

    /**
     * Metres per step, used only to turn distancef into nbpas; for example 100 m gives 100 / 1.26
     * = 79.4, rounded to 79 steps.
     */
    private static final float STEP_LENGTH = 1.26f;

    /**
     * Must be set (through setContext) before any SDK call or toast, since initialisationGarmin,
     * the toasts and scanGarminDevice all use it.
     */
    public static Context context;

    public List listeDonnees;


    public void setContext(Context ctx) {
        context = ctx;
        Log.i(TAG, "Application context set.");
    }
    public static void resetDst(){
        distancef = 0.0f;
        distance = 0;
    }


    public static final String TAG = "Arcade Garmin Manager";
    public static final String IQDEVICE = "IQDevice";

    // Connect IQ application UUID
    public static final String MY_APP = "YOUR_CONNECT_IQ_APP_ID";

    // Our Garmin Device
    public static IQDevice mGarminDevice;
    /**
     * Last list returned by getKnownDevices in loadDevices.
     */
    static List<IQDevice> devices = null;
    // Our Garmin ConnectIQ class
    public static ConnectIQ connectIQ;
    // Our Garmin ConnectIQ application object
    private static IQApp mMyApp;
    /**
     * True only after the watch answers APP_IS_ALREADY_RUNNING; any other open status leaves it
     * false.
     */
    private static boolean mAppIsOpen;
    public static GarminStepsManager instance;


    // Shows a toast when the Garmin device status changes
    private static IQDeviceEventListener mDeviceEventListener = new IQDeviceEventListener() {
        @Override
        public void onDeviceStatusChanged(IQDevice device, IQDeviceStatus status) {
            Log.d("ArcadeRunning Garmin","Donnee recue");
            // Each status gets its own toast; a status not matched here shows nothing.
            if (device.getStatus().equals(IQDevice.IQDeviceStatus.CONNECTED)) {
                Toast.makeText(context, "Garmin device connected", Toast.LENGTH_SHORT).show();
            }
            if (device.getStatus().equals(IQDevice.IQDeviceStatus.UNKNOWN)) {
                Toast.makeText(context, "Garmin device unknown", Toast.LENGTH_SHORT).show();
            }
            if (device.getStatus().equals(IQDevice.IQDeviceStatus.NOT_CONNECTED)){
                Toast.makeText(context, "Garmin device not connected", Toast.LENGTH_SHORT).show();
            }
            if (device.getStatus().equals(IQDevice.IQDeviceStatus.NOT_PAIRED)){
                Toast.makeText(context, "Garmin device not paired", Toast.LENGTH_SHORT).show();
            }
        }
    };


    private static IQOpenApplicationListener mOpenAppListener = new IQOpenApplicationListener() {
        @Override
        public void onOpenApplicationResponse(IQDevice iqDevice, IQApp iqApp, IQOpenApplicationStatus iqOpenApplicationStatus) {
            // Only this status counts as open; every other response resets the flag to false.
            if (iqOpenApplicationStatus == IQOpenApplicationStatus.APP_IS_ALREADY_RUNNING){
                mAppIsOpen = true;
                Log.d(TAG, "Application client lancée" );
            } else
            {
                mAppIsOpen = false;
                Log.d(TAG, "Application client non lancée" );
            }
        }
    };


    // Initialiser le Garmin Manager

    public static void initialisationGarmin(){

        Log.d(TAG,"initialisation Garmin");

        // The IQApp built from MY_APP is the one that registerForAppEvents in loadDevices listens
        // on, so this must run before the SDK becomes ready.
        mMyApp = new IQApp(MY_APP);
        mAppIsOpen = false;

        // Get the connectIQ instance
        connectIQ = ConnectIQ.getInstance(context, IQConnectType.WIRELESS);

        // Initialize the connectiq SDK with autoUI enabled
        connectIQ.initialize(context, true, mListener);
    }

    public static void loadDevices() {
        try {
            // The inner try catches InvalidStateException and the outer one
            // ServiceUnavailableException, both thrown by getKnownDevices; either one skips every
            // device.
            try{
            devices = connectIQ.getKnownDevices();
            if (devices != null) {

                for (IQDevice device : devices) {
                    if (device != null) {
                        // Only keep the selected device, or any device if none was selected
                        if (garminDeviceId != 0) {
                            if (garminDeviceId == device.getDeviceIdentifier()) {
                                // Save off the device for later
                                mGarminDevice = device;
                                Toast.makeText(context, "Connected to " + device.getFriendlyName(), Toast.LENGTH_SHORT).show();
                            } else {
                                continue;
                            }
                        } else {
                            // Save off the device for later
                            mGarminDevice = device;
                            Toast.makeText(context, "Connected to " + device.getFriendlyName(), Toast.LENGTH_SHORT).show();
                        }

                        // Call the registerForDeviceEvents to register for device status changes
                        try {
                            Log.d(TAG, "Register for device");
                            connectIQ.registerForDeviceEvents(device, mDeviceEventListener);
                        } catch (InvalidStateException ex) {
                            Log.d(TAG, "InvalidStateException:  We should not be here!");
                            ex.printStackTrace();
                        }

                        // Get the application info for our application
                        try {
                            // The answer arrives later in a callback, and the open request is sent
                            // only from there. A missing watch app only shows a toast, and nothing
                            // is opened.
                            connectIQ.getApplicationInfo(MY_APP, device, new IQApplicationInfoListener() {
                                @Override
                                public void onApplicationInfoReceived(IQApp app) {
                                    Log.d(TAG, "App info received");
                                    // Now try to open the application
                                    try {
                                        Toast.makeText(context, "Opening app...", Toast.LENGTH_SHORT).show();
                                        // Opens on the device whose info arrived.
                                        connectIQ.openApplication(device, app, mOpenAppListener);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onApplicationNotInstalled(String applicationId) {
                                    Toast.makeText(context, "App not installed : " + applicationId, Toast.LENGTH_SHORT).show();
                                    Log.d(TAG, "Garmin app not installed : " + applicationId);
                                }
                            });

                        } catch (InvalidStateException e) {
                            e.printStackTrace();
                        } catch (ServiceUnavailableException e) {
                            e.printStackTrace();
                        }

                        // Let's register for app events now
                        try {
                            // Registered for every kept device, whether or not the info request
                            // above succeeded.
                            connectIQ.registerForAppEvents(device, mMyApp, new IQApplicationEventListener() {
                                @Override
                                public void onMessageReceived(IQDevice device, IQApp app, List<Object> message, IQMessageStatus status) {

                                    Log.d(TAG, "Message from device received !");

                                    // One message can carry several elements; each element is
                                    // decoded on its own and overwrites the same fields, so only
                                    // the last element's values remain.
                                    if (message.size() > 0) {

                                        for (final Object o : message) {

                                            try {

                                                // An element that is not a String, or not a decimal
                                                // long, throws. The catch below logs it, and the
                                                // loop goes on with the next element.
                                                String messageTexte = (String)o;

                                                long treatment,quotientREV,quotientJMP,quotientSPD,quotientHR,quotientCAD;

                                                treatment=Long.parseLong(messageTexte);

                                                // Repeated division and remainder split the value
                                                // into fields. Above 2^48 is nbReverse, then 16 bits
                                                // of nbJump, 16 bits of speed, 8 bits of HR and 8
                                                // bits of cadence. Example: a value whose speed
                                                // field is 0x0A00 (2560), HR 0x96 and cadence 0xB4
                                                // gives speed 3.6 × 2560 / 256 = 36 km/h, hr 150 and
                                                // cadence 90.
                                                quotientREV= treatment/0x1000000000000L; //revolution
                                                treatment= treatment-quotientREV*0x1000000000000L;
                                                quotientJMP= treatment/0x100000000L;//jump
                                                treatment= treatment-quotientJMP*0x100000000L;
                                                quotientSPD= treatment/0x10000L; //speed
                                                treatment= treatment-quotientSPD*0x10000L;
                                                quotientHR= treatment/0x100L; // HR
                                                treatment= treatment-quotientHR*0x100L;
                                                quotientCAD= treatment; //Cadence

                                                // The speed field counts 1/256 m/s, so multiplying
                                                // by 3.6 gives km/h.
                                                speed = 3.6f*quotientSPD/256;
                                                cadence = (int)(quotientCAD/2);
                                                hr = (int)quotientHR;
                                                nbJump=(int) quotientJMP;
                                                nbReverse = (int)quotientREV;

                                                // Distance integrates speed, back in m/s, over the wall-clock
                                                // gap since the previous message, in seconds; the first
                                                // message after a start only sets the timestamp.
                                                if (lastTimestamp != 0) distancef = distancef + speed/3.6f*(System.currentTimeMillis()-lastTimestamp)/1000;
                                                // Example: at 36 km/h with 2000 ms since the last
                                                // message, distancef grows by 10 × 2000 / 1000 = 20
                                                // m.
                                                distance = Math.round(distancef);
                                                nbpas = Math.round(distancef/STEP_LENGTH);
                                                // Stamped after the sum, so the next message
                                                // measures its gap from this one.
                                                lastTimestamp = System.currentTimeMillis();


                                            } catch (Exception ex){
                                                ex.printStackTrace();
                                                Log.d(TAG, "Error receiving connect IQ message");
                                            }
                                        }

                                    } else {
                                        Log.d(TAG, "Received an empty message from the application");
                                    }
                                }
                            });
                        } catch (InvalidStateException e) {
                            Toast.makeText(context, "ConnectIQ is not in a valid state", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
        }
        } catch(InvalidStateException ex){
            ex.printStackTrace();
            Log.d(TAG, ex.toString());

        }
        } catch(ServiceUnavailableException ex){
            ex.printStackTrace();
            Log.d(TAG, ex.toString());
        }
    }

    private static ConnectIQListener mListener = new ConnectIQListener() {
        @Override
        public void onInitializeError(IQSdkErrorStatus errStatus) {
            mSdkReady = false;
            Log.d(TAG,"Error on initialization");
        }

        @Override
        public void onSdkReady() {
            Log.d(TAG,"Garmin sdk ready");
            // Devices are loaded before mSdkReady turns true, so code that reads the flag sees
            // true only after listeners are in place.
            loadDevices();
            mSdkReady = true;
        }

        @Override
        public void onSdkShutDown() {
            mSdkReady = false;
            Log.d(TAG,"Garmin sdk shut down");
        }
    };


    //Création d'une instance
    public static void createInstance(){
        instance = new GarminStepsManager();
    }

    // Permet de désinscrire le Garmin
    public static void resetGarmin(){
        // Unlike stopBandService, this leaves instance, mGarminDevice and mMyApp in place; an
        // InvalidStateException from the SDK is only logged.
        connectIQ = ConnectIQ.getInstance();
        try {
            connectIQ.unregisterAllForEvents();
            connectIQ.shutdown(context);
            Log.d("Garmin Activity","Garmin Envents unregistered");
        } catch (InvalidStateException e) {
            e.printStackTrace();
            Log.d("Garmin Activity", "Garmin unregister receiver error" + e.toString());
        }

    }

    //Réinitialise l'indicateur de Garmin trouvé
    public static void enregistreGarmin(){

        garminTrouve = 0;

    }

    //Ouvre l'écran de sélection des Garmin connus
    public static void scanGarminDevice(){
        // The selection screen writes garminDeviceId and garminTrouve when a device is tapped;
        // that choice takes effect at the next loadDevices.
        final Intent intent = new Intent(GarminStepsManager.context, MainActivity.class);
        GarminStepsManager.context.startActivity(intent);

    }

    //Permet de lancer le Service Garmin
    public static void startBandService(){
        // Distance is kept across a restart; only the time base is cleared, and resetDst zeroes
        // the distance.
        lastTimestamp = 0;
        initialisationGarmin();
    }

    //Permet de stopper le service Garmin
    public static void stopBandService(){
        // Clean up the SDK
            try {
                // Unregister everything and shut down
                connectIQ.unregisterAllForEvents();
                connectIQ.shutdown(context);
                Log.d(TAG, "Garmin Envents unregistered");
            } catch (InvalidStateException e) {
                e.printStackTrace();
                Log.d(TAG, "Garmin unregister receiver error"+e.toString());
            }

        // After this, startBandService must run again before loadDevices, because mMyApp is null
        // until initialisationGarmin rebuilds it.
        instance = null;
        mGarminDevice = null;
        mMyApp = null;
    }
    /**
     * Calls the entry points in sequence: stop, start, open the device list, clear the found flag,
     * shut the SDK down, new instance, zero distance. It ends with the SDK shut down and distance
     * at 0.
     */
    public static void essai() {
        stopBandService();
        startBandService();
        scanGarminDevice();
        enregistreGarmin();
        resetGarmin();
        createInstance();
        resetDst();
    }
}
