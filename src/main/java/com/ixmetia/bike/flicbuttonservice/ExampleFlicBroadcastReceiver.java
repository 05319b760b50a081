/*
 * Turns click events from the Flic library into app broadcasts. Only events from the button whose
 * id equals FlicManageur.buttonId are forwarded. Each one becomes an intent carrying the button id
 * and a kind code: 1 for a single click, 2 for a double click, 3 for a hold. The intent is sent
 * through FlicManageur.mservice. Up and down events are ignored, and removal only shows a toast.
 */
package com.ixmetia.bike.flicbuttonservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import io.flic.lib.FlicBroadcastReceiver;
import io.flic.lib.FlicButton;
import io.flic.lib.FlicManager;

/**
 * A class receiving broadcasts from events related to the Flic button.
 * Make sure to also add this class to your AndroidManifest.xml.
 */
public class ExampleFlicBroadcastReceiver extends FlicBroadcastReceiver {


    /**
     * The library calls this when it needs credentials; they match the ones set by the activity
     * and the service.
     */
    @Override
    protected void onRequestAppCredentials(Context context) {
        // Set app credentials here.
        FlicManager.setAppCredentials("YOUR_FLIC_APP_ID", "YOUR_FLIC_APP_SECRET", "Arcade Running Service");
    }

    @Override
    public void onButtonUpOrDown(Context context, final FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
    }


    @Override
    public void onButtonSingleOrDoubleClickOrHold(Context context, FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {

        FlicManager.setAppCredentials("YOUR_FLIC_APP_ID", "YOUR_FLIC_APP_SECRET", "Arcade Running Service");

        // Events from every other button are dropped here.
        if (button.getButtonId().equals(FlicManageur.buttonId)) {


            // Intent(Context, Class) reads the package from the context, so
            // FlicButtonService.instanceFlic must already be set, meaning the service has started.
            Intent sendIntent = new Intent(FlicButtonService.instanceFlic, FlicManageur.class);

            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_FROM_BACKGROUND);

            sendIntent.setAction("running.bipr.flicservice.IntentToUnity");
            sendIntent.putExtra("running.bipr.flicservice.numBouton", button.getButtonId());

            // Only the first true flag sets the kind, so a double click gives KEY_FLICTYPE 2. If
            // all three flags are false, no kind extra is added.
            if (isSingleClick) {
                sendIntent.putExtra(FlicManageur.KEY_FLICTYPE, 1);
                Log.d("Arcade", "clic");
            }
            else if (isDoubleClick) {
                sendIntent.putExtra(FlicManageur.KEY_FLICTYPE, 2);
                Log.d("Arcade", "double");
            }
            else if (isHold) {
                sendIntent.putExtra(FlicManageur.KEY_FLICTYPE, 3);
                Log.d("Arcade", "hold");
            }

            // mservice is set in FlicButtonService.onStartCommand, so the service must have run
            // before a click can be forwarded.
            FlicManageur.mservice.sendBroadcast(sendIntent);


        }

    }



    @Override
    public void onButtonRemoved(Context context, FlicButton button) {
        Toast.makeText(context, "Button removed", Toast.LENGTH_SHORT).show();
    }
}
