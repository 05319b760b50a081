package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import bipr.bike.arcade.running.upload.ArcadeRunningUpload;
import bipr.bike.arcade.running.upload.SendMail;
import bipr.bike.arcade.running.upload.strava.OAuth2Credentials;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import strava.StravaServer;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample_Strava {

	@Test
	public void strava() throws Exception {
		// Stand-ins: Strava's API and an SMTP server on this machine; the game's settings point at them.
		StravaServer serveur = new StravaServer("4242", "secret-du-jeu");
		String local = InetAddress.getLoopbackAddress().getHostAddress();
		GreenMail smtp = new GreenMail(new ServerSetup(0, local, ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		smtp.setUser("jeu@arcade.test", "jeu@arcade.test", "mot-de-passe");
		OAuth2Credentials.clientId = "4242";
		OAuth2Credentials.clientSecret = "secret-du-jeu";
		OAuth2Credentials.authorizeUrl = serveur.url() + "/oauth/authorize";
		OAuth2Credentials.tokenUrl = serveur.url() + "/oauth/token";
		OAuth2Credentials.uploadUrl = serveur.url() + "/api/v3/uploads";
		SendMail.smtpHost = local;
		SendMail.smtpPort = smtp.getSmtp().getPort();
		SendMail.smtpUser = "jeu@arcade.test";
		SendMail.smtpPassword = "mot-de-passe";

		Activity jeu = Robolectric.buildActivity(Activity.class).setup().get();
		ArcadeRunningUpload.createInstance();
		ArcadeRunningUpload.instance.setContext(jeu);

		// Connexion : the browser (the host's part) opens the authorize page and follows the redirect.
		ArcadeRunningUpload.connectToStrava();
		Intent navigateur = null;
		for (int i = 0; i < 500 && navigateur == null; i++, Thread.sleep(10)) {
			navigateur = shadowOf(jeu).getNextStartedActivity();
		}
		try (InputStream page = new URL(navigateur.getDataString()).openStream()) {
			page.readAllBytes();
		}
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++, Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Strava: " + ShadowToast.getTextOfLatestToast());

		// Upload of the workout, then the game polls stravaDone.
		File fit = new File(jeu.getCacheDir(), "entrainement.fit");
		Files.write(fit.toPath(), new byte[] {14, 16, 0x6c, 0, 4, 0, 0, 0, '.', 'F', 'I', 'T'});
		ArcadeRunningUpload.setNomNiveau("Col du Galibier");
		ArcadeRunningUpload.setCommentaire("Arcade Fitness run");
		ArcadeRunningUpload.setRunningMode();
		ArcadeRunningUpload.uploadFitFile(fit.getPath());
		for (int i = 0; i < 500 && ArcadeRunningUpload.stravaDone == 0; i++, Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("stravaDone=" + ArcadeRunningUpload.stravaDone + " (" + ShadowToast.getTextOfLatestToast()
				+ "), Strava got " + serveur.uploads.size() + " upload(s): " + serveur.uploads.get(0).champs);

		// Mail of the workout, and the no-internet toast.
		ArcadeRunningUpload.envoieFITMail("coureur@arcade.test", fit.getPath(), "Galibier.fit");
		smtp.waitForIncomingEmail(5000, 1);
		System.out.println("Mail received: " + smtp.getReceivedMessages()[0].getSubject());
		ArcadeRunningUpload.infoInternetNotReachable();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast()
				+ ", token saved: " + (PreferenceManager.getDefaultSharedPreferences(jeu).getString("stravaClientToken", null) != null));
		smtp.stop();
		serveur.stop();
	}
}
