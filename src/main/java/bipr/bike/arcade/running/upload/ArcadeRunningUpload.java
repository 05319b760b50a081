package bipr.bike.arcade.running.upload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import bipr.bike.arcade.running.upload.strava.StravaAuthentifAsync;
import bipr.bike.arcade.running.upload.strava.StravaUploadAsync;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.mail.Message;
import javax.mail.Session;

/**
 * Receives the end-of-upload broadcast sent by StravaUploadAsync; all state is static so callers
 * read it without holding an instance.
 */
public class ArcadeRunningUpload extends BroadcastReceiver {
	// Définition du broadcastreceiver
	public final String TAG = "ArcadeRunningUpload";
	static final String M1 = "Je";
	public static ArcadeRunningUpload instance = null;
	/**
	 * Every toast, preferences lookup and broadcast in this package goes through this context, so
	 * setContext must run before any upload or connection call.
	 */
	public static Context context = null;
	/**
	 * Set to 0 only when the first instance is created and overwritten by onReceive; callers can
	 * poll it to learn that an upload has finished.
	 */
	public static int stravaDone = 0;
	public static String TAG_INTENT = "running.bipr.strava.IntentToUnity";
	public static String TAG_EXTRA = "running.bipr.strava.stravadone";
	public static String commentaireStrava = "";
	public static String nomNiveauStrava = "";
	public static boolean runningMode = true;

	// Construction
	public ArcadeRunningUpload() {
	}

	// Set mode course à pied
	public static void setRunningMode() {
		runningMode = true;
	}

	// Set mode course à vélo
	public static void setRidingMode() {
		runningMode = false;
	}

	// Création instance du broadcastRecever
	public static void createInstance() {
		// Later calls keep the first instance and leave stravaDone as it is.
		if (instance == null) {
			instance = new ArcadeRunningUpload();
			stravaDone = 0;

		}
	}

	// Mémorise le contexte de l'application
	public void setContext(Context contextActivity) {
		context = contextActivity;
		Log.i(TAG, "Application context set.");
	}

	// Actions lors de la réception du broadcastreceiver
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action only decides whether to log; any intent that reaches this receiver overwrites
		// stravaDone.
		if (intent.getAction().equals(TAG_INTENT)) {
			Log.d("Strava", "Intent fin recu");
		}
		// The sender puts its value under TAG_EXTRA; 1 when the extra is missing.
		stravaDone = intent.getIntExtra(TAG_EXTRA, 1);
	}

	// Connexion à Strava
	public static void connectToStrava() {
		StravaAuthentifAsync strava = new StravaAuthentifAsync();
		strava.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// Récupération d'un commentaire
	public static void setCommentaire(String s) {
		commentaireStrava = s;
	}

	// Récupération du nom du niveau
	public static void setNomNiveau(String s) {
		nomNiveauStrava = s;
	}

	// Affichage infos en cas de problèmes sur l'envoi des données
	public static void infoInternetNotReachable() {
		Toast.makeText(
				context,
				"Unable to upload to Strava because of internet access.",
				Toast.LENGTH_LONG).show();
	}

	// Téléchargement du fichier .FIT
	public static void uploadFitFile(String nomFichier) {
		StravaUploadAsync upload = new StravaUploadAsync();
		// The toast is shown right after the task is queued, before any upload result is known.
		upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nomFichier);
		Toast.makeText(
				context,
				"File uploading to Strava, wait a few seconds...",
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Sends the workout file as an attachment. Any failure, including a context that is not an
	 * Activity, is only printed and nothing is sent.
	 */
	public static void envoieFITMail(String adresse, String chemin, String titre) {
		try {
			File pieceJointe = new File(chemin);
			Log.d("Mail",chemin);
			Log.d("Mail",titre);
			Log.d("Mail",Boolean.toString(pieceJointe.exists()));
			
			
			//Récupération de la date d'envoi du mail, utilisée ensuite dans l'objet du mail
			Calendar now = GregorianCalendar.getInstance();
			now.setTime(new Date(System.currentTimeMillis()));
			
			
			// Création du mail
			SendMail sendMail = new SendMail((Activity)context);
			Session mailSession = sendMail.createSessionObject();
			// Calendar.MONTH counts from 0, so 1 is added: on 5 March the subject ends "2024 3 5".
			Message mailEntrainement = sendMail.createMessage(adresse, "Your Arcade Fitness Workout "+Integer.toString(now.get(Calendar.YEAR))+" "+Integer.toString(now.get(Calendar.MONTH)+1)+" "+Integer.toString(now.get(Calendar.DAY_OF_MONTH)),
					"Here is your today's workout! Thanks for using Arcade Fitness.", mailSession, chemin, titre);
			// Envoie du mail
			if (mailEntrainement != null) {
				sendMail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mailEntrainement);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
