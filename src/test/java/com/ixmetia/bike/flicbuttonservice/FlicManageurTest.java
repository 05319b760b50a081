/*
 * Checks FlicManageur, ButtonManagerActivity and FlicButtonService against the Flic library's
 * intents. setUp installs a package under FLIC_APP_PACKAGE so the Flic app counts as present. A
 * grab goes from FlicManageur to ButtonManagerActivity, which starts the Flic grab request for a
 * result that the test answers. The grabbed id then feeds FlicButtonService, which the tests start
 * from the intent the manager queued. Button events are broadcast as the Flic app would send them,
 * and the static counters nbClics, nbDbleClics and nbHold show what was counted.
 */
package com.ixmetia.bike.flicbuttonservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import io.flic.lib.FlicBroadcastReceiver;
import io.flic.lib.FlicManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlicManageurTest {

	private static final String ID = "80:e4:da:71:93:7b";
	private Application app;
	private Activity jeu;

	@Before
	public void demarrer() {
		app = RuntimeEnvironment.getApplication();
		PackageInfo flicApp = new PackageInfo();
		flicApp.packageName = FlicManager.FLIC_APP_PACKAGE;
		// Without this package the manager reports the Flic app as not installed, as
		// sansFlicAppLeGrabEtLeServiceLeDisent checks after removing it.
		shadowOf(app.getPackageManager()).installPackage(flicApp);
		jeu = Robolectric.buildActivity(Activity.class).setup().get();
		FlicManageur.createInstance("");
		new FlicManageur().setContext(jeu);
		// The counters are static and would otherwise carry over from the previous test.
		FlicManageur.nbClics = FlicManageur.nbDbleClics = FlicManageur.nbHold = 0;
	}

	private static Intent reponseFlicApp(String id) {
		// Builds a grab result carrying the given button id and the name Guidon.
		return new Intent().putExtra(FlicManager.EXTRA_BUTTON_ID, id).putExtra(FlicManager.EXTRA_BUTTON_NAME, "Guidon");
	}

	/** The Flic app's grab screen answers the screen that FlicManageur opened. */
	private ButtonManagerActivity saisir(int resultat, Intent reponse) {
		FlicManageur.grabButtonActivity();
		// The manager's startActivity is only recorded, so the screen is built from that intent.
		// The screen's own request for a result is then answered with the given result code and
		// data.
		ButtonManagerActivity ecran = Robolectric.buildActivity(ButtonManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Intent grab = shadowOf(ecran).getNextStartedActivityForResult().intent;
		assertEquals(FlicManager.ACTION_GRAB_BUTTON, grab.getAction());
		shadowOf(ecran).receiveResult(grab, resultat, reponse);
		return ecran;
	}

	private FlicButtonService connecter(String id) {
		FlicManageur.setButtonId(id);
		FlicManageur.connectToBoutonAvecAdresse(id);
		return demarrerService();
	}

	private FlicButtonService demarrerService() {
		// Starts the service from the intent the last connect call queued, with start id 1.
		return Robolectric.buildService(FlicButtonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
	}

	private void evenement(String id, String type) {
		// The event is broadcast in the form the Flic app uses. Idling the main looper delivers it
		// to the registered receiver before the counters are read.
		app.sendBroadcast(new Intent(FlicBroadcastReceiver.ACTION_EVENT).putExtra(FlicManager.EXTRA_BUTTON_ID, id)
				.putExtra(FlicBroadcastReceiver.EXTRA_EVENT, type));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void grabButtonActivityRetientLeBoutonDeLaFlicApp() {
		ButtonManagerActivity ecran = saisir(Activity.RESULT_OK, reponseFlicApp(ID));

		assertEquals(ID, FlicManageur.buttonId);
		assertEquals("Guidon", FlicManageur.nomBouton);
		assertEquals(1, FlicManageur.boutonTrouve);
		assertTrue(FlicManageur.newButtonGrabbed);
		// The screen shows the id it is saving and closes itself.
		assertEquals("Button Id : " + ID + "\nSaving value...", ecran.tv_commentaire.getText().toString());
		assertTrue(ecran.isFinishing());
		// idMajEffectuee acknowledges the new id and clears newButtonGrabbed.
		FlicManageur.idMajEffectuee();
		assertFalse(FlicManageur.newButtonGrabbed);

		// grabButton starts the Flic grab request directly from the game activity, without the
		// intermediate screen.
		FlicManageur.grabButton();
		assertEquals(FlicManager.ACTION_GRAB_BUTTON, shadowOf(jeu).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void grabSansBoutonFermeLEcran() {
		ButtonManagerActivity ecran = saisir(Activity.RESULT_CANCELED, null);

		assertEquals("Did not grab any button", ShadowToast.getTextOfLatestToast());
		assertTrue(ecran.isFinishing());
		assertEquals(0, FlicManageur.boutonTrouve);
	}

	@Test
	public void leServiceEcouteLeBoutonSauveEtSArreteAuTap() {
		saisir(Activity.RESULT_OK, reponseFlicApp(ID));
		FlicButtonService service = connecter(ID);

		assertEquals("Grabbed a button", ShadowToast.getTextOfLatestToast());
		assertEquals(ID, FlicButtonService.boutonFlic.getButtonId());
		// Clearing the toast record shows that manualConnect itself reports the grabbed button
		// again.
		ShadowToast.reset();
		FlicManageur.manualConnect();
		assertEquals("Grabbed a button", ShadowToast.getTextOfLatestToast());

		Notification notif = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notif);
		// Feeding the notification's saved intent back into onStartCommand must stop the service.
		service.onStartCommand(shadowOf(notif.contentIntent).getSavedIntent(), 0, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void leServiceSansBoutonConnuLeDit() {
		// An id that was never grabbed gives the no-button toast. An empty id gives Unknown Button
		// Id instead.
		connecter("inconnu");
		assertEquals("Did not grab any button", ShadowToast.getTextOfLatestToast());

		FlicManageur.buttonId = "";
		FlicManageur.connectToBouton();
		demarrerService();
		assertEquals("Unknown Button Id", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clicsDoubleClicsEtHoldDuBoutonSontComptes() {
		saisir(Activity.RESULT_OK, reponseFlicApp("autre"));
		connecter("autre");
		saisir(Activity.RESULT_OK, reponseFlicApp(ID));
		connecter(ID);

		evenement(ID, FlicBroadcastReceiver.EVENT_CLICK);
		new FlicManageur(); // Android builds a manifest receiver anew for each broadcast
		evenement(ID, FlicBroadcastReceiver.EVENT_CLICK);
		evenement(ID, FlicBroadcastReceiver.EVENT_DOUBLE_CLICK);
		evenement(ID, FlicBroadcastReceiver.EVENT_HOLD);
		// The click from autre must not count, since the service now listens to ID. Only the two
		// clicks from ID add to nbClics.
		evenement("autre", FlicBroadcastReceiver.EVENT_CLICK);

		assertEquals(2, FlicManageur.nbClics);
		assertEquals(1, FlicManageur.nbDbleClics);
		assertEquals(1, FlicManageur.nbHold);
	}

	@Test
	public void disconnectArreteLeServiceEtLesClics() {
		saisir(Activity.RESULT_OK, reponseFlicApp(ID));
		FlicButtonService service = connecter(ID);

		// After disconnect the service stops, and a click no longer reaches the counters.
		FlicManageur.disconnectFromBouton();
		evenement(ID, FlicBroadcastReceiver.EVENT_CLICK);

		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(0, FlicManageur.nbClics);
	}

	@Test
	public void sansFlicAppLeGrabEtLeServiceLeDisent() {
		// With the Flic app removed, both grabbing and connecting must report it.
		shadowOf(app.getPackageManager()).removePackage(FlicManager.FLIC_APP_PACKAGE);

		FlicManageur.grabButton();
		assertEquals("Flic App is not installed", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		connecter(ID);
		assertEquals("Flic App is not installed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectToBoutonAvecAdresseEcouteCeBouton() {
		saisir(Activity.RESULT_OK, reponseFlicApp("autre"));
		saisir(Activity.RESULT_OK, reponseFlicApp(ID));
		// The stored buttonId says autre, but the address passed to the call decides which button
		// the service uses.
		FlicManageur.buttonId = "autre";
		FlicManageur.connectToBoutonAvecAdresse(ID);
		demarrerService();
		assertEquals(ID, FlicButtonService.boutonFlic.getButtonId());
	}

	@Test
	public void redemarrageStickySansContexteGardeSaNotification() {
		// A null context plus a null intent with START_FLAG_RETRY is how a sticky service is
		// restarted. The service must still go to the foreground with a notification.
		FlicManageur.context = null;
		FlicButtonService service = Robolectric.buildService(FlicButtonService.class).create().get();
		service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
	}
}
