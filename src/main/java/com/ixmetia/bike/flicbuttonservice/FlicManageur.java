/*
 * Counts presses of one Flic button for the host app and starts or stops FlicButtonService to
 * reach a button address. All state is static and shared across calls, including the Context:
 * setContext must store it before any static method that starts a service or activity, or reads
 * preferences. setButtonId saves the chosen id in default shared preferences, and onReceive counts
 * a broadcast only when its button id matches that saved id.
 */
package com.ixmetia.bike.flicbuttonservice;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import io.flic.lib.FlicAppNotInstalledException;
import io.flic.lib.FlicManager;
import io.flic.lib.FlicManagerInitializedCallback;

public class FlicManageur extends BroadcastReceiver {

	/**
	 * Only onReceive raises these counters, and only createInstance resets them, on the call that
	 * builds the first instance.
	 */
	public static int nbClics = 0;
	public static int nbDbleClics = 0;
	public static int nbHold = 0;
	public static int boutonTrouve = 0;
	public static Boolean newButtonGrabbed = false;
	public final static int TAGFLIC = 1;
	public final static String KEY_FLICTYPE = "running.bipr.flicservice.flictype";
	public final static String KEY_BUTTON_ID = "running.bipr.flicservice.buttonid";
	public static String buttonId;
	public static String nomBouton;
	private static FlicManageur instance;
	public static Context context;
	public static Service mservice;
	public static final String ACTION_STOP_FLIC_SERVICE = "ACTION_STOP_FLIC_SERVICE";
	public final String TAG = "FlicService";

	public FlicManageur(){
	}


	public FlicManageur(String boutonFlic)
	{
		buttonId=boutonFlic;

		// Every use of this constructor registers the app credentials with FlicManager again and
		// overwrites the shared buttonId.
		FlicManager.setAppCredentials("YOUR_FLIC_APP_ID", "YOUR_FLIC_APP_SECRET", "Arcade Running Service");
	}

	public void boutonSauvegarde(){
		boutonTrouve=0;
	}

	public static void createInstance(String nomBouton) {

			// Later calls do nothing, so a different button name passed after the first call is
			// not stored here.
			if(instance == null) {
				nbClics = 0;
				nbDbleClics = 0;
				nbHold = 0;
				boutonTrouve=0;
				buttonId=nomBouton;
				instance=new FlicManageur(nomBouton);
			}
	}

	public static void connectToBouton(){
		boutonTrouve=0;
		Intent intent = new Intent(context, FlicButtonService.class);
		// Unlike connectToBoutonAvecAdresse, this always sends the same fixed address and calls
		// startService at every API level.
		intent.putExtra(KEY_BUTTON_ID, "80:e4:da:71:93:7b");
		context.startService(intent);
	}

	public static void setButtonId(String buttonName){

		buttonId = buttonName;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("identifiantBoutonFlicArcade",buttonId);

		// commit writes synchronously, so a broadcast handled right after this call already sees
		// the new id.
		editor.commit();

	}

	public static void connectToBoutonAvecAdresse(String adresse){
		boutonTrouve=0;
		buttonId=adresse;
		Intent intent = new Intent(context, FlicButtonService.class);
		intent.putExtra(KEY_BUTTON_ID,adresse);
		// From Android O, startForegroundService is required to start a service from the
		// background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	public static void disconnectFromBouton(){
		// When boutonFlic is null, nothing is stopped, even if the service is running.
		if(FlicButtonService.boutonFlic!=null) {
			FlicButtonService.boutonFlic.removeAllFlicButtonCallbacks();
			if(FlicButtonService.instanceFlic!=null) {

				try {
					FlicButtonService.instanceFlic.stopSelf();
				}
				catch (Exception e){
					e.printStackTrace();

				}

			}
		}
		}

	public void setContext(Context ap_context)
	{
		context = ap_context;
		Log.i(TAG,"Application context set.");
	}

	@Override
	public void onReceive(Context p_context, Intent p_intent) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(p_context);
		String id = pref.getString("identifiantBoutonFlicArcade","");

		// The default is an empty string when no id has been saved, so every broadcast is ignored
		// until one is.
		if(!id.equals("")) {
			// The action is compared first, so an unrelated broadcast never reaches the extra
			// lookup; ExampleFlicBroadcastReceiver puts the button's id under "numBouton".
			if (p_intent.getAction().equals("running.bipr.flicservice.IntentToUnity") && p_intent.getStringExtra("running.bipr.flicservice.numBouton").equals(id))
			{
				// Type 1 counts a click, 2 a double click and 3 a hold; a missing extra reads as
				// 0, and 0 or any other value is ignored.
				switch (p_intent.getIntExtra(KEY_FLICTYPE,0)){
					case 1:
						nbClics++;
						break;
					case 2:
						nbDbleClics++;
						break;
					case 3:
						nbHold++;
						break;
				}
			}
		}

	}

	public static void idMajEffectuee(){
		newButtonGrabbed=false;
	}

	public static void grabButtonActivity(){

		Intent i = new Intent(context,ButtonManagerActivity.class);
		context.startActivity(i);
	}

	public static void grabButton(){

		try
		{

			FlicManager.getInstance(context, new FlicManagerInitializedCallback() {
				@Override
				public void onInitialized(FlicManager manager) {
					// This cast needs the stored context to be an Activity; an application context
					// throws ClassCastException here.
					manager.initiateGrabButton((Activity)context);
				}
			});
		}
		catch(FlicAppNotInstalledException e)
		{
			Toast.makeText(context, "Flic App is not installed", Toast.LENGTH_SHORT).show();
		}

	}

	public static void manualConnect()
	{
		// FlicButtonService.instanceFlic must be non-null, so the service must already have set
		// it.
		FlicButtonService.instanceFlic.connectionmanuelle();

	}
}
