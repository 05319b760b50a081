/*
 * Exercises ArcadeRunningUpload against a local StravaServer and a GreenMail SMTP server. setUp
 * points OAuth2Credentials at that server and writes a small FIT byte file, and each test then
 * calls a static upload or mail entry point. Results arrive asynchronously, so the tests poll,
 * idling the main looper until the expected toast or started activity appears. For the OAuth flow
 * the test plays the browser itself by fetching the authorize URL the app opened. The token saved
 * that way is what later uploads use.
 */
package bipr.bike.arcade.running.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import bipr.bike.arcade.running.upload.strava.OAuth2Credentials;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import strava.StravaServer;

@RunWith(RobolectricTestRunner.class)
public class ArcadeRunningUploadTest {
	private static final byte[] FIT = {14, 16, 0x6c, 0, 4, 0, 0, 0, '.', 'F', 'I', 'T', (byte) 0xff, 0, 1, 2};
	private StravaServer strava;
	private Activity jeu;
	private File fichierFit;

	@Before
	public void demarre() throws Exception {
		// The client id and secret given to the server must match those set in OAuth2Credentials.
		// A later test changes the secret to make the token exchange fail.
		strava = new StravaServer("4242", "secret-du-jeu");
		OAuth2Credentials.clientId = "4242";
		OAuth2Credentials.clientSecret = "secret-du-jeu";
		OAuth2Credentials.authorizeUrl = strava.url() + "/oauth/authorize";
		OAuth2Credentials.tokenUrl = strava.url() + "/oauth/token";
		OAuth2Credentials.uploadUrl = strava.url() + "/api/v3/uploads";
		jeu = Robolectric.buildActivity(Activity.class).setup().get();
		ArcadeRunningUpload.createInstance();
		ArcadeRunningUpload.instance.setContext(jeu);
		// stravaDone is static, so it is cleared for each test.
		ArcadeRunningUpload.stravaDone = 0;
		fichierFit = new File(jeu.getCacheDir(), "entrainement.fit");
		Files.write(fichierFit.toPath(), FIT);
	}

	@After
	public void arrete() {
		strava.stop();
	}

	// Laisse tourner la boucle principale jusqu'à ce que la condition rende une valeur
	private static <T> T attends(Callable<T> condition) throws Exception {
		// Up to 1000 rounds with a 10 ms sleep give roughly ten seconds. Each round idles the main
		// looper first so posted toasts and activity starts become visible.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T valeur = condition.call();
			// Any non-null value other than Boolean.FALSE ends the wait. The same helper therefore
			// serves boolean conditions and lookups such as the next started activity.
			if (valeur != null && !Boolean.FALSE.equals(valeur)) {
				return valeur;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private String attendsToast(String attendu) throws Exception {
		// It waits on the exact text, so an older toast with different text cannot satisfy it.
		attends(() -> attendu.equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	// Le navigateur : ouvre la page d'autorisation et suit la redirection
	private Intent suisLeNavigateur() throws Exception {
		Intent navigateur = attends(() -> shadowOf(jeu).getNextStartedActivity());
		// URL.openStream follows same-protocol HTTP redirects by default, so fetching the page
		// also requests the address the authorize page redirects to. Reading to the end lets that
		// request complete.
		try (InputStream page = new URL(navigateur.getDataString()).openStream()) {
			page.readAllBytes();
		}
		return navigateur;
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(jeu);
	}

	@Test
	public void connectToStravaSauveLeCodeEtLeJeton() throws Exception {
		ArcadeRunningUpload.connectToStrava();
		Intent navigateur = suisLeNavigateur();
		assertEquals(Intent.ACTION_VIEW, navigateur.getAction());
		assertEquals("4242", navigateur.getData().getQueryParameter("client_id"));
		attendsToast("Strava automatic upload succefully configurated.");
		// With an empty default, a missing preference fails the length check.
		assertTrue(preferences().getString("stravaClientToken", "").length() > 1);
		assertTrue(preferences().getString("stravaClientCode", "").length() > 1);
	}

	@Test
	public void uploadFitFileEnvoieLeFichierEtLesChamps() throws Exception {
		ArcadeRunningUpload.connectToStrava();
		suisLeNavigateur();
		attendsToast("Strava automatic upload succefully configurated.");
		ArcadeRunningUpload.setNomNiveau("Col du Galibier");
		ArcadeRunningUpload.setCommentaire("Belle montée");
		// setRidingMode must reach the server as the activity type ride.
		ArcadeRunningUpload.setRidingMode();
		ArcadeRunningUpload.uploadFitFile(fichierFit.getPath());
		attendsToast("File succesfully uploaded on Strava.");
		assertEquals(1, ArcadeRunningUpload.stravaDone);
		assertEquals(1, strava.uploads.size());
		StravaServer.Upload recu = strava.uploads.get(0);
		assertEquals("ride", recu.champs.get("activity_type"));
		assertEquals("Col du Galibier", recu.champs.get("name"));
		assertEquals("Belle montée", recu.champs.get("description"));
		// The uploaded file must arrive byte for byte.
		assertArrayEquals(FIT, recu.fichier);
	}

	@Test
	public void envoieFITMailJointLeFichier() throws Exception {
		GreenMail smtp = demarreSmtp();
		try {
			ArcadeRunningUpload.envoieFITMail("coureur@arcade.test", fichierFit.getPath(), "Galibier.fit");
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("coureur@arcade.test", mail.getAllRecipients()[0].toString());
			assertTrue(mail.getSubject().startsWith("Your Arcade Fitness Workout "));
			Multipart contenu = (Multipart) mail.getContent();
			// Body part 1 must carry the FIT bytes under the file name passed to envoieFITMail.
			assertEquals("Galibier.fit", contenu.getBodyPart(1).getFileName());
			assertArrayEquals(FIT, contenu.getBodyPart(1).getInputStream().readAllBytes());
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void infoInternetNotReachableAfficheLeToast() {
		ArcadeRunningUpload.infoInternetNotReachable();
		assertEquals("Unable to upload to Strava because of internet access.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onReceiveGardeLaValeurEnvoyeeSousTAG_EXTRA() {
		ArcadeRunningUpload.stravaDone = 1;
		// onReceive copies the TAG_EXTRA value into stravaDone, replacing the earlier 1.
		ArcadeRunningUpload.instance.onReceive(jeu, new Intent(ArcadeRunningUpload.TAG_INTENT)
				.putExtra(ArcadeRunningUpload.TAG_EXTRA, 2));
		assertEquals(2, ArcadeRunningUpload.stravaDone);
	}

	@Test
	public void connexionRefuseeOuSansReglagesAfficheLErreur() throws Exception {
		// A wrong secret makes the token exchange fail, so no token is stored.
		OAuth2Credentials.clientSecret = "mauvais-secret";
		ArcadeRunningUpload.connectToStrava();
		suisLeNavigateur();
		attendsToast("Error while configuring Strava automatic upload.");
		assertNull(preferences().getString("stravaClientToken", null));

		// Both failures show the same text, so the toast record is cleared before the second wait.
		ShadowToast.reset();
		// With no secret, the error is expected before any browser activity is started.
		OAuth2Credentials.clientSecret = null;
		ArcadeRunningUpload.connectToStrava();
		attendsToast("Error while configuring Strava automatic upload.");
		assertNull(shadowOf(jeu).getNextStartedActivity());
	}

	@Test
	public void uploadRefuseAfficheLErreur() throws Exception {
		// A stored token the server does not know makes the upload fail. stravaDone is still
		// expected at 1, and the server records no upload.
		preferences().edit().putString("stravaClientToken", "jeton-perime").commit();
		ArcadeRunningUpload.uploadFitFile(fichierFit.getPath());
		attendsToast("Error while uploading file on Strava.");
		assertEquals(1, ArcadeRunningUpload.stravaDone);
		assertTrue(strava.uploads.isEmpty());
	}

	@Test
	public void mailImpossibleNEnvoieRien() throws Exception {
		GreenMail smtp = demarreSmtp();
		try {
			// A malformed address and a missing file must each fail without sending. This is
			// checked by waiting 1.5 s for a message that never comes.
			ArcadeRunningUpload.envoieFITMail("pas une adresse@@", fichierFit.getPath(), "Galibier.fit");
			ArcadeRunningUpload.envoieFITMail("coureur@arcade.test", fichierFit.getPath() + ".absent", "Galibier.fit");
			assertFalse(smtp.waitForIncomingEmail(1500, 1));
		} finally {
			smtp.stop();
		}
	}

	private GreenMail demarreSmtp() {
		// Port 0 with dynamicPort lets GreenMail pick a free loopback port. That port and the
		// account created by setUser are then copied into SendMail's static settings.
		String local = InetAddress.getLoopbackAddress().getHostAddress();
		GreenMail smtp = new GreenMail(new ServerSetup(0, local, ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		smtp.setUser("jeu@arcade.test", "jeu@arcade.test", "mot-de-passe");
		SendMail.smtpHost = local;
		SendMail.smtpPort = smtp.getSmtp().getPort();
		SendMail.smtpUser = "jeu@arcade.test";
		SendMail.smtpPassword = "mot-de-passe";
		return smtp;
	}
}
