/*
 * Uploads one .FIT file to Strava in the background; the file is named by the first execute
 * argument. onPreExecute reads the saved code and token. doInBackground turns the code, when there
 * is one, into a new bearer token and uploads the file with it. onPostExecute broadcasts
 * completion to ArcadeRunningUpload, then saves the credentials on success.
 */
package bipr.bike.arcade.running.upload.strava;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import bipr.bike.arcade.running.upload.ArcadeRunningUpload;

public class StravaUploadAsync extends AsyncTask<String, Void, Integer>{

	
	String token=null;
	String code=null;
	
	@Override
	protected Integer doInBackground(String... nomFichierFit) {
			Long idExterne=null;
			Log.d("FECEasy", "Dans do in Background Strava");
			OAuth2Credentials.errorIfNotSpecified();
			OAuth2Credentials credentials = new OAuth2Credentials();
			Log.d("FECEasy", "Dans do in Background Strava");

			// A saved code takes precedence: the token read from preferences is replaced, even by
			// null if the exchange returns nothing.
			if (code != null) {
				credentials.setClientToken(code);
				// Récupère un jeton bearer (authentification de l'appli vers Strava)
				token = Authentification.getBearerToken(credentials);
				Log.d("FECEasy", "bearer token.2 " + (token != null ? "received" : "null"));
			} else {
				Log.d("FECEasy", "Strava code null");
			}

			if (token == null)
				Log.d("FECEasy", "Token null");

			// Without a token no upload is attempted, and the method falls through to return 1.
			if (token != null) {
				// Upload de l'activité
				try {
					//trace du nom du fichier envoyé
					Log.d("FECEasy", "string : " + nomFichierFit[0]);
					idExterne = StravaAPI.uploadActivity(token,
							nomFichierFit[0]);
					// If uploadActivity returns a null id, unboxing it here throws, and the catch
					// turns that into 0.
					Log.d("FECEasy", "Id upload : " + Long.toString(idExterne));
				} catch (Exception e) {
					e.printStackTrace();
					return 0;
				}
			}
			
			
		return 1;
	}

	@Override
	protected void onPreExecute() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ArcadeRunningUpload.context);
		// On récupère le code sauvegardé
		code = sharedPrefs.getString("stravaClientCode", null);
		Log.d("FECEasy", "Code dans upload : " + (code != null ? "present" : "null"));

		// On récupère le token sauvegardé
		token = sharedPrefs.getString("stravaClientToken", null);	
		Log.d("FECEasy", "Token upload : " + (token != null ? "present" : "null"));
	}

	@Override
	protected void onPostExecute(Integer resultat) {
		// Envoie un broadcast pour signaler la fin du téléchargement							
		Intent mIntent = new Intent(ArcadeRunningUpload.context,ArcadeRunningUpload.class);
		// Sent for both results with extra 1, so ArcadeRunningUpload.onReceive sets stravaDone to
		// 1 after every attempt.
		mIntent.setAction(ArcadeRunningUpload.TAG_INTENT);
		mIntent.putExtra(ArcadeRunningUpload.TAG_EXTRA, 1);
		ArcadeRunningUpload.context
				.sendBroadcast(mIntent);

		//si le téléchargement s'est bien passé
		if (resultat == 1) {
			//on sauvegarde code et token
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(ArcadeRunningUpload.context);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// Stores the token used for the upload, which may be a freshly exchanged one; putting
			// a null value removes the key.
			editor.putString("stravaClientCode", code);
			editor.putString("stravaClientToken", token);
			editor.commit();
			Toast.makeText(ArcadeRunningUpload.context,
					"File succesfully uploaded on Strava.", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(ArcadeRunningUpload.context,
					"Error while uploading file on Strava.", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
