// Stand-in for the Flic library's receiver of the Flic app's event broadcasts. The Flic app sends
// ACTION_EVENT with the button's id and the event kind; only the events of a button this app
// grabbed and listens to are handed on, to the matching onButton... method.
package io.flic.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class FlicBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_EVENT = "io.flic.FLICLIB_EVENT";
	public static final String EXTRA_EVENT = "io.flic.lib.EVENT";
	public static final String EXTRA_WAS_QUEUED = "io.flic.lib.WAS_QUEUED";
	public static final String EXTRA_TIME_DIFF = "io.flic.lib.TIME_DIFF";
	public static final String EVENT_UP = "UP", EVENT_DOWN = "DOWN", EVENT_CLICK = "CLICK",
			EVENT_DOUBLE_CLICK = "DOUBLE_CLICK", EVENT_HOLD = "HOLD", EVENT_REMOVED = "REMOVED";

	protected abstract void onRequestAppCredentials(Context context);

	public void onButtonUpOrDown(Context context, FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
	}

	public void onButtonSingleOrDoubleClickOrHold(Context context, FlicButton button, boolean wasQueued, int timeDiff,
			boolean isSingleClick, boolean isDoubleClick, boolean isHold) {
	}

	public void onButtonRemoved(Context context, FlicButton button) {
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (!ACTION_EVENT.equals(intent.getAction())) {
			return;
		}
		onRequestAppCredentials(context);
		final String evenement = String.valueOf(intent.getStringExtra(EXTRA_EVENT));
		final String id = intent.getStringExtra(FlicManager.EXTRA_BUTTON_ID);
		final boolean queued = intent.getBooleanExtra(EXTRA_WAS_QUEUED, false);
		final int timeDiff = intent.getIntExtra(EXTRA_TIME_DIFF, 0);
		FlicManager.getInstance(context, new FlicManagerInitializedCallback() {
			@Override
			public void onInitialized(FlicManager manager) {
				FlicButton button = manager.getButtonByDeviceId(id);
				if (button == null || !button.isListened()) {
					return;
				}
				switch (evenement) {
					case EVENT_UP:
					case EVENT_DOWN:
						onButtonUpOrDown(context, button, queued, timeDiff, evenement.equals(EVENT_UP), evenement.equals(EVENT_DOWN));
						break;
					case EVENT_CLICK:
					case EVENT_DOUBLE_CLICK:
					case EVENT_HOLD:
						onButtonSingleOrDoubleClickOrHold(context, button, queued, timeDiff, evenement.equals(EVENT_CLICK),
								evenement.equals(EVENT_DOUBLE_CLICK), evenement.equals(EVENT_HOLD));
						break;
					case EVENT_REMOVED:
						manager.forget(id);
						onButtonRemoved(context, button);
						break;
				}
			}
		});
	}
}
