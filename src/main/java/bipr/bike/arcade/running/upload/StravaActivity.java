package bipr.bike.arcade.running.upload;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import bipr.bike.arcade.running.upload.strava.StravaAuthentifAsync;

public class StravaActivity extends Activity {
	// Gestion debug
	public final String TAG = "StravaActivity";
	
	static final String M3 = "OqA";
	static public Activity activite;
	String code, token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a static field, until the activity is destroyed, so other classes can reach
		// the activity that started authentication.
		activite = this;
		StravaAuthentifAsync strava = new StravaAuthentifAsync();
		strava.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activite == this) activite = null;
	}
}
