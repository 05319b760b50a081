// Stand-in for the Flic library's exception: the Flic app is not installed on the phone.
package io.flic.lib;

public class FlicAppNotInstalledException extends RuntimeException {

	public FlicAppNotInstalledException() {
		super("Flic app " + FlicManager.FLIC_APP_PACKAGE + " is not installed");
	}
}
