/*
 * Sets up Strava automatic upload in the background. onPreExecute loads any saved code and token
 * from the default shared preferences. doInBackground fetches a fresh client code and exchanges it
 * for a bearer token, and onPostExecute saves both and shows a toast. ArcadeRunningUpload.context
 * must be set before execute, because both UI-thread steps use it.
 */
package bipr.bike.arcade.running.upload.strava;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import bipr.bike.arcade.running.upload.ArcadeRunningUpload;

public class StravaAuthentifAsync extends AsyncTask<Void, Void, Integer> {
	/**
	 * Written on the UI thread in onPreExecute, replaced on the worker thread, then read back in
	 * onPostExecute.
	 */
	String code, token;

	protected Integer doInBackground(Void... nul) {
		try {
			OAuth2Credentials.errorIfNotSpecified();
			OAuth2Credentials credentials = new OAuth2Credentials();

			// Récupère un jeton client (authentification de la personne)
			credentials.setClientToken(null); // [optional]
			code = Authentification.getOAuth2Credentials();
			credentials.setClientToken(code);

			// Récupère un jeton bearer (authentification de l'appli vers Strava)
			token = Authentification.getBearerToken(credentials);

			// A one-character token such as "x" counts as a failure, just like null.
			if (token != null && token.length()>1) {
				return 1;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	protected void onPreExecute() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ArcadeRunningUpload.context);
		code = sharedPrefs.getString("stravaClientCode", null);
		token = sharedPrefs.getString("stravaClientToken", null);
	}

	@Override
	protected void onPostExecute(Integer resultat) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ArcadeRunningUpload.context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// On failure the preferences are left untouched, so any earlier code and token are kept.
		if (resultat == 1) {
			editor.putString("stravaClientCode", code);
			editor.putString("stravaClientToken", token);
			editor.commit();
			Toast.makeText(ArcadeRunningUpload.context,
					"Strava automatic upload succefully configurated.",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ArcadeRunningUpload.context,
					"Error while configuring Strava automatic upload.",
					Toast.LENGTH_SHORT).show();
		}
	}
}
