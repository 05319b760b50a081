// Stand-in for the Flic library's button: a button this app grabbed through the Flic app. Its
// broadcast listen mask is kept with the grabbed buttons, so it outlives this object.
package io.flic.lib;

import android.content.SharedPreferences;

public class FlicButton {

	private final SharedPreferences boutons;
	private final String id;
	private final String nom;

	FlicButton(SharedPreferences boutons, String id, String nom) {
		this.boutons = boutons;
		this.id = id;
		this.nom = nom;
	}

	public String getButtonId() {
		return id;
	}

	public String getName() {
		return nom;
	}

	/** Asks the Flic app to broadcast this button's events; 0 stops them. */
	public void registerListenForBroadcast(int masque) {
		boutons.edit().putInt(FlicManager.CLE_MASQUE + id, masque).commit();
	}

	public void removeAllFlicButtonCallbacks() {
		registerListenForBroadcast(0);
	}

	boolean isListened() {
		return boutons.getInt(FlicManager.CLE_MASQUE + id, 0) != 0;
	}
}
