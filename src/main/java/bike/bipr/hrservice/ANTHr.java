/*
 * Runs as an Android service that holds access to one ANT+ heart-rate monitor and forwards each
 * reading as a broadcast to ANTHrReceiver. When onStartCommand is handed the stop action, it stops
 * the service. Otherwise, on API 26 and later, it first posts a foreground notification. It then
 * asks the ANT+ plugin for the device whose number came in the intent. The plugin answers
 * asynchronously on base_IPluginAccessResultReceiver, which on success keeps the returned handle
 * and subscribes to heart-rate events. The static anthrservice points at the running instance, so
 * other classes can stop it and the event callback can use it as a context.
 */
package bike.bipr.hrservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

import java.math.BigDecimal;
import java.util.EnumSet;


/**
 * Started, not bound: onBind returns null, so callers reach it only through intents or the static
 * anthrservice field.
 */
public class ANTHr extends Service {

    /**
     * Set on every onStartCommand and never cleared in this class, so it holds the instance that
     * last received a start. ANTHrReceiver.stopperHR and the heart-rate callback rely on it.
     */
    public static ANTHr anthrservice;

    /**
     * Null until an access request succeeds. It is released and reset to null at each start that
     * is not the stop action, before a new request is made.
     */
    public AntPlusHeartRatePcc hrPcc = null;
    public static Boolean subscriptionsDone;
    /**
     * Latest computed heart rate, overwritten by each data event; it starts at 0.
     */
    static public int hr = 0;
    public Boolean forceQuit = false;
    /**
     * Device number passed to requestAccess, taken from the KEY_NUM extra or from
     * demarrerHeartRate.
     */
    public int numId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent,flags,startId);
        anthrservice = this;

        //arret du service
        if (intent != null && ANTHrReceiver.ACTION_STOP_STEPS_SERVICE.equals(intent.getAction())) {
            Toast.makeText(this, "Arcade Fitness ANT HR service stopped", Toast.LENGTH_SHORT).show();
            forceQuit = true;
            //ANT
            stopForeground(true);
            // stopForeground(true) removes the notification before stopSelf ends the service,
            // whose onDestroy then closes the plugin handle.
            stopSelf();
        }
        else {

        //notification du service qui avertit que le capteur est actif
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel and foreground notification exist only on API 26 and later, where a
                // service launched with startForegroundService must call startForeground soon
                // after starting. Older versions run the service without a notification.
                NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String NOTIFICATION_CHANNEL_ID = "anthr_arcade_fitness_channel";
                CharSequence name = "Arcade Fitness ANT+ HR";
                String description = "ANT+ HR Service for Arcade Fitness";
                int importance = NotificationManager.IMPORTANCE_LOW;

                // Creating a channel with an id that already exists updates it rather than adding
                // a second one, so repeating this on every start leaves a single channel.
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                mChannel.setDescription(description);
                // Configure the notification channel.
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);

                // Tapping the notification sends the stop action back to this same service, which
                // then takes the first branch above. FLAG_CANCEL_CURRENT replaces any earlier
                // PendingIntent made with request code 0.
                Intent stopSelf = new Intent(this, ANTHr.class);
                stopSelf.setAction(ANTHrReceiver.ACTION_STOP_STEPS_SERVICE);
                PendingIntent pStopSelf = PendingIntent.getService(this, 0, stopSelf, PendingIntent.FLAG_CANCEL_CURRENT);
                // Builds with the service itself, so a sticky restart without the game's context
                // still has its notification.
                Notification foregroundNotification = new Notification.Builder(this,NOTIFICATION_CHANNEL_ID)
                        .setContentTitle("Arcade Fitness")
                        .setContentText("ANT+ HR Service for Arcade Fitness")
                        .setSmallIcon(R.drawable.logo_arcade_running_md)
                        .setChannelId(NOTIFICATION_CHANNEL_ID)
                        .setContentIntent(pStopSelf)
                        .build();
                // Notification id 1 is reused across starts, so each start replaces the one
                // notification instead of adding another.
                startForeground(1, foregroundNotification);
            }


            /////ANT
            if (hrPcc != null) {
                // Dropping the old device first means a start with a new number never leaves two
                // monitors feeding hr.
                hrPcc.releaseAccess();
                hrPcc = null;
            }

            // A sticky restart by the system passes a null intent. The service then comes back in
            // the foreground but makes no access request until a new start or demarrerHeartRate
            // supplies a device number.
            if (intent != null) {
                subscriptionsDone = false;
                // With no extra the number defaults to 0, which asks for any monitor in range.
                numId = intent.getIntExtra(ANTHrReceiver.KEY_NUM, 0);

                handleReset();
            }
        }
            // START_STICKY asks the system to recreate the service after it is killed, which leads
            // to the null-intent case handled above.
            return START_STICKY;

    }

    /**
     * Switches to another monitor on the running instance without a new intent: handleReset closes
     * the pending or active handle and requests the given number. Unlike onStartCommand, this does
     * not null hrPcc first, so hrPcc keeps its old reference until the new request succeeds.
     */
    public void demarrerHeartRate(int numId){
        this.numId = numId;

        handleReset();

    }






    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }



    /////////////////////////////////////////////////////////////////////////////////////////////////   Debut Ant HR

    protected PccReleaseHandle<AntPlusHeartRatePcc> releaseHandle = null;

    /**
     * Needs hrPcc to be non-null. It is called only from the SUCCESS branch, right after hrPcc is
     * set.
     */
    public void subscribeToHrEvents() {

        hrPcc.subscribeHeartRateDataEvent(new AntPlusHeartRatePcc.IHeartRateDataReceiver()
        {
            @Override
            public void onNewHeartRateData(final long estTimestamp, EnumSet<EventFlag> eventFlags,

                                           final int computedHeartRate, final long heartBeatCount,
                                           final BigDecimal heartBeatEventTime, final AntPlusHeartRatePcc.DataState dataState)
            {
                // The value is copied to the static hr and sent as an explicit broadcast tagged
                // TAGHR to ANTHrReceiver, whose onReceive stores it in ANTHrReceiver.hr. The other
                // event arguments are not used.
                hr =  computedHeartRate ;
                // anthrservice serves as the context here, so it must already be set;
                // onStartCommand sets it before any request is made.
                Intent sendIntent = new Intent(anthrservice,ANTHrReceiver.class);
                sendIntent.setAction("bike.bipr.hrservice.IntentToUnity");
                sendIntent.putExtra(ANTHrReceiver.KEY_HR ,hr);
                sendIntent.putExtra(ANTHrReceiver.KEY_ANTTYPE, ANTHrReceiver.TAGHR);
                sendBroadcast(sendIntent);
            }
        });
    }






    @Override
    public void onDestroy() {
        // Closing the release handle ends the plugin access and, with it, the heart-rate
        // subscription.
        if(releaseHandle != null) {
            releaseHandle.close();
        }
    }

    // Set up attachment to HR Pcc
    protected void handleReset() {
        // Both onStartCommand and demarrerHeartRate enter the access request through here.
        resetHRPcc();
    }

    protected void resetHRPcc() {
        // Closing any earlier handle first keeps only one request or connection open at a time.
        if(releaseHandle != null) {
            releaseHandle.close();
        }
        // Asks for the picked monitor numId (0 meaning any). The result arrives later and
        // asynchronously on base_IPluginAccessResultReceiver.
        releaseHandle = AntPlusHeartRatePcc.requestAccess(getApplicationContext(), numId, 0, base_IPluginAccessResultReceiver, base_IDeviceStateChangeReceiver);
    }

    protected AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc> base_IPluginAccessResultReceiver =
            new AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc>()
            {
                //Handle the result, connecting to events on success or reporting failure to user.
                @Override
                public void onResultReceived(AntPlusHeartRatePcc result, RequestAccessResult resultCode,
                                             DeviceState initialDeviceState)
                {
                    // Each failure only shows a toast and leaves the service running with hrPcc
                    // null. The exception is DEPENDENCY_NOT_INSTALLED, which also sets
                    // ANTHrReceiver.dependancesTrouvees to false and stops the service.
                    switch(resultCode)
                    {
                        case SUCCESS:
                            hrPcc = result;


                            subscribeToHrEvents();
                            break;
                        case CHANNEL_NOT_AVAILABLE:
                            Toast.makeText(getApplicationContext(), "HR Channel Not Available", Toast.LENGTH_SHORT).show();
                            break;
                        case ADAPTER_NOT_DETECTED:
                            Toast.makeText(getApplicationContext(), "ANT Adapter Not Available. Built-in ANT hardware or external adapter required.", Toast.LENGTH_SHORT).show();
                            break;
                        case BAD_PARAMS:
                            Toast.makeText(getApplicationContext(), "Bad request parameters for HR", Toast.LENGTH_SHORT).show();
                            break;
                        case OTHER_FAILURE:
                            Toast.makeText(getApplicationContext(), "RequestAccess failed for HR. See logcat for details.", Toast.LENGTH_SHORT).show();
                            break;
                        case DEPENDENCY_NOT_INSTALLED:
                            ANTHrReceiver.dependancesTrouvees = false;
                            Toast.makeText(getApplicationContext(), "Unable to load ANT dependacies", Toast.LENGTH_SHORT).show();
                            stopSelf();
                            break;
                        case USER_CANCELLED:
                            // A user cancel is silent.
                            break;
                        case UNRECOGNIZED:
                            Toast.makeText(getApplicationContext(), "HR Failed: UNRECOGNIZED. PluginLib Upgrade Required?", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            // Any result code not listed above is shown by its enum name.
                            Toast.makeText(getApplicationContext(), "HR: " + resultCode, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };

    protected AntPluginPcc.IDeviceStateChangeReceiver base_IDeviceStateChangeReceiver = new AntPluginPcc.IDeviceStateChangeReceiver()
    {
        // Device state changes are accepted and ignored.
        @Override
        public void onDeviceStateChange(final DeviceState newDeviceState) {

        }
    };

}
