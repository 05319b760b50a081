// Stand-in for the Flic library's manager. The Flic app (a host app, package FLIC_APP_PACKAGE)
// must be installed; its grab screen answers with the grabbed button's id and name, and the
// buttons this app grabbed are remembered in the app's own preferences.
package io.flic.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class FlicManager {

	public static final String FLIC_APP_PACKAGE = "io.flic.app";
	public static final String ACTION_GRAB_BUTTON = FLIC_APP_PACKAGE + ".GRAB_BUTTON";
	public static final int GRAB_REQUEST_CODE = 0xF11C;
	public static final String EXTRA_APP_ID = "io.flic.lib.APP_ID";
	public static final String EXTRA_APP_SECRET = "io.flic.lib.APP_SECRET";
	public static final String EXTRA_APP_NAME = "io.flic.lib.APP_NAME";
	public static final String EXTRA_BUTTON_ID = "io.flic.lib.BUTTON_ID";
	public static final String EXTRA_BUTTON_NAME = "io.flic.lib.BUTTON_NAME";
	static final String CLE_MASQUE = "masque:";

	private static String appId, appSecret, appName;
	private static FlicManager instance;
	private final Context app;
	private final SharedPreferences boutons;

	private FlicManager(Context app) {
		this.app = app;
		boutons = app.getSharedPreferences("io.flic.lib.buttons", Context.MODE_PRIVATE);
	}

	public static void setAppCredentials(String id, String secret, String name) {
		appId = id;
		appSecret = secret;
		appName = name;
	}

	public static void getInstance(Context context, FlicManagerInitializedCallback callback) {
		try {
			context.getPackageManager().getPackageInfo(FLIC_APP_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new FlicAppNotInstalledException();
		}
		// One manager per application (per process).
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new FlicManager(context.getApplicationContext());
		}
		callback.onInitialized(instance);
	}

	public static void destroyInstance() {
		instance = null;
	}

	/** Opens the Flic app's grab screen; its answer comes back to the activity's onActivityResult. */
	public void initiateGrabButton(Activity activity) {
		Intent grab = new Intent(ACTION_GRAB_BUTTON).setPackage(FLIC_APP_PACKAGE)
				.putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_APP_SECRET, appSecret).putExtra(EXTRA_APP_NAME, appName);
		activity.startActivityForResult(grab, GRAB_REQUEST_CODE);
	}

	/** Returns the button the grab screen answered with, or null when cancelled or empty. */
	public FlicButton completeGrabButton(int requestCode, int resultCode, Intent data) {
		if (requestCode != GRAB_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
				|| data.getStringExtra(EXTRA_BUTTON_ID) == null) {
			return null;
		}
		String id = data.getStringExtra(EXTRA_BUTTON_ID);
		String nom = data.getStringExtra(EXTRA_BUTTON_NAME);
		boutons.edit().putString(id, nom == null ? "" : nom).commit();
		return getButtonByDeviceId(id);
	}

	public FlicButton getButtonByDeviceId(String id) {
		return boutons.contains(id) ? new FlicButton(boutons, id, boutons.getString(id, null)) : null;
	}

	void forget(String id) {
		boutons.edit().remove(id).remove(CLE_MASQUE + id).commit();
	}
}
