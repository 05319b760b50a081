/*
 * Lets the user pick a Flic button through the Flic app, and records the chosen button in static
 * fields. onCreate sets the app credentials, resets the counters and starts a grab with
 * initiateGrabButton. The Flic app returns its answer to onActivityResult, where
 * completeGrabButton gives the button or null. The button's id and name go into FlicManageur and
 * this class's buttonId, and the activity finishes either way. The static instance and context
 * fields let the inner click listeners and FlicManager callbacks reach the activity. onDestroy
 * detaches the service's button callbacks, stops the service when one exists, and destroys the
 * FlicManager instance.
 */
package com.ixmetia.bike.flicbuttonservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.arcade.running.R;

import io.flic.lib.FlicAppNotInstalledException;
import io.flic.lib.FlicButton;
import io.flic.lib.FlicManager;
import io.flic.lib.FlicManagerInitializedCallback;

public class ButtonManagerActivity extends Activity {

    /**
     * Application context, set in onCreate after restaurer; GrabOnClickListener uses it for its
     * toast.
     */
    public static Context context;
    /**
     * onCreate resets all three counters to zero each time the activity is created.
     */
    public static int nbClics ;
    public static int nbDbleClics ;
    public static int nbHold ;

    /**
     * Cleared to "" in onCreate and set to the grabbed uuid in onActivityResult;
     * ConnectspecificButtonOnClickListener reads it to look the button up again.
     */
    public static String buttonId;
    public Button selectButton;
    public Button selectSpecificButton;

    /**
     * Set in both onCreate and restaurer; used as the toast context and to finish the activity
     * from inside the FlicManager callback.
     */
    public static ButtonManagerActivity instance;

    /**
     * Bound in restaurer; onActivityResult writes the grabbed id into it.
     */
    public TextView tv_commentaire;

    float decompte;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before restaurer, because findViewById only sees views of the inflated layout,
        // and tv_commentaire would otherwise be null.
        setContentView(R.layout.activity_button_manager);

        nbClics = 0;
        nbDbleClics =0;
        nbHold = 0;

        // Credentials are set before the first FlicManager.getInstance call below, so the manager
        // starts with them.
        FlicManager.setAppCredentials("YOUR_FLIC_APP_ID", "YOUR_FLIC_APP_SECRET", "Arcade Running Service");
        instance = this;
        buttonId = "";

        restaurer();

        context= getApplicationContext();


        // Locks the screen to its current rotation, so turning the device does not recreate the
        // activity while the Flic app is handling the grab.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        try {
            // initiateGrabButton hands control to the Flic app, and the result comes back through
            // onActivityResult. If the Flic app is absent, the exception only shows a toast and
            // the activity stays open.
            FlicManager.getInstance(this, new FlicManagerInitializedCallback() {
                @Override
                public void onInitialized(FlicManager manager) {
                    manager.initiateGrabButton(ButtonManagerActivity.this);
                }
            });
        } catch (FlicAppNotInstalledException err) {
            Toast.makeText(instance, "Flic App is not installed", Toast.LENGTH_SHORT).show();
        }

        decompte = 15;
    }


    public void majAffichage(){

    }

    /**
     * Called from onCreate and onRestoreInstanceState, so both paths rebind instance and the text
     * view.
     */
    public void restaurer(){


        instance = this;

        tv_commentaire = findViewById(R.id.commentaire);




    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restaurer();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }


    public void onDestroy() {
        super.onDestroy();


        // The service is touched only if it has started. Any exception from removing the callbacks
        // or from stopSelf is swallowed, so destroyInstance below still runs.
        if ( FlicButtonService.instanceFlic != null ) {

            try {

                FlicButtonService.boutonFlic.removeAllFlicButtonCallbacks();
                FlicButtonService.instanceFlic.stopSelf();

            }
            catch (Exception e) {
            }

        }

        FlicManager.destroyInstance();
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        FlicManager.getInstance(this, new FlicManagerInitializedCallback() {
            @Override
            public void onInitialized(FlicManager manager) {
                FlicButton button = manager.completeGrabButton(requestCode, resultCode, data);
                if (button != null) {
                    String uuid = button.getButtonId();

                    Toast.makeText(instance, "Grabbed a button " + uuid, Toast.LENGTH_SHORT).show();

                    tv_commentaire.setText("Button Id : "+ uuid+"\nSaving value...");
                    // For a grabbed button with id X: FlicManageur.buttonId becomes X,
                    // boutonTrouve 1, nomBouton the button's name, and newButtonGrabbed true;
                    // FlicButtonService later reads FlicManageur.buttonId to register the button.
                    FlicManageur.buttonId = uuid;
                    FlicManageur.boutonTrouve = 1;
                    FlicManageur.nomBouton = button.getName();
                    ButtonManagerActivity.buttonId = uuid;
                    FlicManageur.newButtonGrabbed = true;
                    // Finishing in both branches means each grab attempt closes the activity.
                    instance.finish();
                } else {
                    Toast.makeText(instance, "Did not grab any button", Toast.LENGTH_SHORT).show();
                    instance.finish();
                }


            }
        });
    }



    /**
     * Passes the static instance, so the grab result goes to the most recently created activity.
     */
    class SelectOnClickListener implements View.OnClickListener {
        @Override
        public void onClick (View v)
        {
            try {
                    FlicManager.getInstance(instance, new FlicManagerInitializedCallback() {
                        @Override
                        public void onInitialized(FlicManager manager) {
                            manager.initiateGrabButton(instance);
                        }
                    });

            }
            catch (FlicAppNotInstalledException err) {
                Toast.makeText(getApplicationContext(), "Flic App is not installed", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Unlike SelectOnClickListener, this starts the grab from the enclosing activity, so its
     * onActivityResult receives the result.
     */
    class GrabOnClickListener implements View.OnClickListener {
        @Override
        public void onClick (View v)
        {
            try {
                FlicManager.getInstance(getApplicationContext(), new FlicManagerInitializedCallback() {
                    @Override
                    public void onInitialized(FlicManager manager) {
                        manager.initiateGrabButton(ButtonManagerActivity.this);
                    }
                });
            }
            catch (FlicAppNotInstalledException err) {
                Toast.makeText(context, "Flic App is not installed", Toast.LENGTH_SHORT).show();
            }
        }
    }






    /**
     * Registers the stored buttonId for broadcast events without a new grab, and reports by toast
     * whether the manager knew that id.
     */
    class ConnectspecificButtonOnClickListener implements View.OnClickListener {



        @Override
        public void onClick (View v)
        {



            try {

                FlicManager.getInstance(getApplicationContext(), new FlicManagerInitializedCallback() {
                    @Override
                    public void onInitialized(FlicManager manager) {

                            if (buttonId != "") {


                                FlicButton button = manager.getButtonByDeviceId(buttonId);


                                if (button != null) {
                                    button.registerListenForBroadcast(24);
                                    Toast.makeText(ButtonManagerActivity.this, "Grabbed a button", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(ButtonManagerActivity.this, "Did not grab any button", Toast.LENGTH_SHORT).show();

                                }

                            }
                            else {
                                Toast.makeText(ButtonManagerActivity.this, "Unknown Button Id", Toast.LENGTH_SHORT).show();
                            }

                    }
                });


            }
            catch (FlicAppNotInstalledException err) {
                Toast.makeText(ButtonManagerActivity.this.getApplicationContext(), "Flic App is not installed", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Starting the connection is delegated to FlicManageur.connectToBouton.
     */
    class StartServiceButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick (View v)
        {
            FlicManageur.connectToBouton();

        }
    }



    /**
     * Stopping is delegated to FlicManageur.disconnectFromBouton.
     */
    class StopServiceButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick (View v)
        {
            FlicManageur.disconnectFromBouton();

        }
    }





}
