/*
 * Foreground service that keeps the chosen Flic button registered for broadcast events. Each
 * onStartCommand sets the credentials and publishes itself in FlicManageur.mservice and
 * instanceFlic, which the receiver and the activity use. A start with ACTION_STOP_FLIC_SERVICE
 * shuts it down. On Android O and above, any other start posts a low-importance notification whose
 * tap sends that stop action. Any non-null start intent also looks up FlicManageur.buttonId
 * through FlicManager and registers that button. connectionmanuelle repeats the lookup and
 * registration without touching the notification or the return value.
 */
package com.ixmetia.bike.flicbuttonservice;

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
import android.util.Log;
import android.widget.Toast;

import com.ixmetia.arcade.running.R;

import io.flic.lib.FlicAppNotInstalledException;
import io.flic.lib.FlicButton;
import io.flic.lib.FlicManager;
import io.flic.lib.FlicManagerInitializedCallback;

public class FlicButtonService extends Service {


    /**
     * Set in onCreate and onStartCommand; the activity uses it to stop the service, and the
     * receiver uses it as the context of its intents.
     */
    public static FlicButtonService instanceFlic;

    boolean forceQuit = false;

    /**
     * The button from the last id lookup, or null if the manager did not know the id; the activity
     * removes its callbacks in onDestroy.
     */
    public static FlicButton boutonFlic;


    public FlicButtonService() {
    }

    public void onCreate(){
        super.onCreate();

        instanceFlic = this;

    }

    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        super.onStartCommand(intent, flags, startId);

        // This value is kept when the intent is null or the Flic app is missing, so the service is
        // not restarted after being killed in those cases.
        int retour = Service.START_NOT_STICKY;

        // Credentials must be in place before FlicManager.getInstance runs further down.
        FlicManager.setAppCredentials("YOUR_FLIC_APP_ID", "YOUR_FLIC_APP_SECRET", "Arcade Running Service");

        // Set on every start, so click broadcasts from the receiver have a context to send
        // through.
        FlicManageur.mservice = this;
        instanceFlic = this;


        // The null check comes first, because a sticky restart delivers a null intent.
        if (intent != null && FlicManageur.ACTION_STOP_FLIC_SERVICE.equals(intent.getAction())) {
            Toast.makeText(this, "Arcade Fitness Flic service stopped",Toast.LENGTH_SHORT).show();
            forceQuit = true;
            // Removes the notification before the service stops itself.
            stopForeground(true);
            stopSelf();
            return Service.START_STICKY;
        }

        else {

            // Notification channels and this startForeground call exist only from Android O; on
            // older versions the service runs as a plain started service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The id of the channel.
                String id = "flic_arcade_fitness_channel";

                // The user-visible name of the channel.
                CharSequence name = "Arcade Fitness Flic";

                // The user-visible description of the channel.
                String description = "Flic service for Arcade Fitness";

                // Low importance shows the notification without sound.
                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel mChannel = new NotificationChannel(id, name, importance);

                // Configure the notification channel.
                mChannel.setDescription(description);

                mChannel.enableLights(true);
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                // Creating a channel whose id already exists does not add a second one, so
                // repeating this on every start does not add more channels.
                mNotificationManager.createNotificationChannel(mChannel);

                Notification notif;

                Intent stopSelf = new Intent(this, FlicButtonService.class);
                stopSelf.setAction(FlicManageur.ACTION_STOP_FLIC_SERVICE);
                // Tapping the notification sends ACTION_STOP_FLIC_SERVICE back to onStartCommand;
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request.
                PendingIntent pStopSelf = PendingIntent.getService(this, 0,
                        stopSelf, PendingIntent.FLAG_CANCEL_CURRENT);

                // The notification is built with the service itself, so a sticky restart without
                // FlicManageur.context still has it.
                notif = new Notification.Builder(this,id)
                        .setContentTitle("Arcade Fitness")
                        .setContentText("Flic Service for Arcade Fitness")
                        .setSmallIcon(R.drawable.logo_arcade_running_md)
                        .setChannelId(id)
                        .setContentIntent(pStopSelf)
                        .build();

                // The notification id must be non-zero for startForeground; 1 is used.
                startForeground(1, notif);
            }


        // A null intent means the system restarted the sticky service. In that case the button is
        // not re-registered and retour stays START_NOT_STICKY.
        if (intent != null) {

            try {

                // The callback may run after getInstance returns, so the toasts below can appear
                // after onStartCommand has already returned.
                FlicManager.getInstance(FlicButtonService.this.getApplicationContext(), new FlicManagerInitializedCallback() {
                    @Override
                    public void onInitialized(FlicManager manager) {

                        // This check uses equals, so any empty string counts as no stored id.
                        if (!FlicManageur.buttonId.equals("")) {

                            Log.d("ArcadeRunning", "Id : "+FlicManageur.buttonId);
                            // getButtonByDeviceId returns null for an id the manager does not
                            // know, which leads to the "Did not grab any button" branch.
                            boutonFlic = manager.getButtonByDeviceId(FlicManageur.buttonId);

                            if (boutonFlic != null) {
                                boutonFlic.registerListenForBroadcast(24);
                                Toast.makeText(FlicManageur.context, "Grabbed a button", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(FlicManageur.context, "Did not grab any button", Toast.LENGTH_SHORT).show();
                                Log.d("ArcadeRunning", FlicManageur.buttonId);

                            }

                        } else {
                            Toast.makeText(FlicManageur.context, "Unknown Button Id", Toast.LENGTH_SHORT).show();
                        }

                    }
                });


                // Reached once getInstance returns without the exception, whether or not the
                // button lookup later succeeds.
                retour = Service.START_STICKY;
            } catch (FlicAppNotInstalledException err) {
                Toast.makeText(FlicManageur.context, "Flic App is not installed", Toast.LENGTH_SHORT).show();

            }

        }

    }


        return retour;

    }

    /**
     * Repeats the lookup and registration from onStartCommand using the service as context. It
     * leaves the notification and the restart mode unchanged, and it needs FlicManageur.buttonId
     * to be non-null because equals is called on it.
     */
    public void connectionmanuelle() {

        try {

            FlicManager.getInstance(FlicButtonService.this, new FlicManagerInitializedCallback() {
                @Override
                public void onInitialized(FlicManager manager) {

                    if (!FlicManageur.buttonId.equals("")) {

                        Log.d("ArcadeRunning", "Id : " + FlicManageur.buttonId);
                        boutonFlic = manager.getButtonByDeviceId(FlicManageur.buttonId);

                        if (boutonFlic != null) {
                            boutonFlic.registerListenForBroadcast(24);
                            Toast.makeText(FlicManageur.context, "Grabbed a button", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(FlicManageur.context, "Did not grab any button", Toast.LENGTH_SHORT).show();
                            Log.d("ArcadeRunning", FlicManageur.buttonId);

                        }

                    } else {
                        Toast.makeText(FlicManageur.context, "Unknown Button Id", Toast.LENGTH_SHORT).show();
                    }

                }
            });


        }
        catch(FlicAppNotInstalledException err){
            Toast.makeText(FlicManageur.context, "Flic App is not installed", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
