// Stand-in for the Flic library's callback that receives the manager once it is ready.
package io.flic.lib;

public interface FlicManagerInitializedCallback {

	void onInitialized(FlicManager manager);
}
