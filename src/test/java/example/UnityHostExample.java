package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import bike.bipr.hrservice.ANTHr;
import bike.bipr.hrservice.ANTHrReceiver;
import bike.bipr.hrservice.ANTStride;
import bike.bipr.hrservice.R;
import bike.bipr.hrservice.multidevicesearch.Activity_MultiDeviceSearchSampler;
import bipr.bike.arcade.running.upload.ArcadeRunningUpload;
import bipr.bike.arcade.running.upload.SendMail;
import bipr.bike.arcade.running.upload.strava.OAuth2Credentials;
import com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.garmin.android.apps.connectmobile.GarminConnectMobile;
import com.garmin.android.connectiq.IQDevice.IQDeviceStatus;
import com.garmin.android.connectiq.IQDevice;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixmetia.bike.flicbuttonservice.ButtonManagerActivity;
import com.ixmetia.bike.flicbuttonservice.FlicButtonService;
import com.ixmetia.bike.flicbuttonservice.FlicManageur;
import com.ixmetia.running.garminconnectiqviewer.GarminStepsManager;
import com.ixmetia.running.garminconnectiqviewer.MainActivity;
import com.ixmetia.running.xiaomimiband.DeviceScanActivity;
import com.ixmetia.running.xiaomimiband.SmartBandManager;
import com.ixmetia.running.xiaomimiband.StepsService;
import io.flic.lib.FlicBroadcastReceiver;
import io.flic.lib.FlicManager;
import strava.StravaServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game's part (Unity, not here): for each plug-in, a plain activity as the game's,
 * createInstance + setContext, the entry points in the game's order, the started activities and
 * services run as Android would, the stand-ins answering, then the fields that the game polls printed.
 * Started by {@code mvn -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void ant() {
		Application app = RuntimeEnvironment.getApplication();
		// In range (stand-in for the ANT+ plugin service and sensors): a heart-rate monitor and a trainer.
		AntPluginPcc.putInRange(DeviceType.HEARTRATE, 4321, "Ceinture", -62, false);
		// The trainer is offered with no name, so the search list has to cope with a missing name.
		AntPluginPcc.putInRange(DeviceType.FITNESS_EQUIPMENT, 33, null, -55, false);

		// The game: create the plug-in, hand it its activity.
		Activity jeu = Robolectric.buildActivity(Activity.class).setup().get();
		ANTHrReceiver.createInstance("0", "0");
		ANTHrReceiver.instance.setContext(jeu);

		// Pick the monitor, then the trainer (type 8); the player taps the first result.
		ANTHrReceiver.scannerHR();
		// The search screen is started from the application, so it is read from the app's started
		// activities rather than the game's.
		Activity recherche = Robolectric.buildActivity(Activity_MultiDeviceSearchSampler.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) recherche.findViewById(R.id.listView_FoundDevices)).performItemClick(null, 0, 0);
		// The type is set before scannerStride, because the second search must look for the
		// trainer (type 8) and not a stride sensor.
		ANTHrReceiver.setType(8);
		ANTHrReceiver.scannerStride();
		recherche = Robolectric.buildActivity(Activity_MultiDeviceSearchSampler.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) recherche.findViewById(R.id.listView_FoundDevices)).performItemClick(null, 0, 0);
		System.out.println("ANT+: HRTrouve=" + ANTHrReceiver.HRTrouve + " numId=" + ANTHrReceiver.instance.numId
				+ " strideTrouve=" + ANTHrReceiver.strideTrouve + " numIdStride=" + ANTHrReceiver.instance.numIdStride);

		// Stream heart rate; the monitor sends 138 bpm.
		ANTHrReceiver.instance.demarrerHR();
		ANTHr hr = Robolectric.buildService(ANTHr.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// The plugin's connection result is posted; the PCC fields are only set after idle().
		shadowOf(Looper.getMainLooper()).idle();
		hr.hrPcc.pushHeartRate(138);

		// Stream the trainer; it pedals at 200 W, 90 rpm; the game asks resistance 2.5.
		ANTHrReceiver.instance.demarrerStride();
		ANTStride stride = Robolectric.buildService(ANTStride.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		AntPlusFitnessEquipmentPcc trainer = stride.fePccFEC;
		// The trainer reports itself in use before the game sets resistance and before pedal data
		// arrive.
		trainer.pushEquipmentState(AntPlusFitnessEquipmentPcc.EquipmentState.IN_USE);
		ANTHrReceiver.setTrainerValue(2.5f);
		trainer.pushTrainer(200, 90, 42);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("ANT+: hr=" + ANTHrReceiver.hr + " speed=" + ANTHrReceiver.speed + " cadence=" + ANTHrReceiver.cadence
				+ " kcal=" + ANTHrReceiver.kcal + " connected=" + ANTHrReceiver.connected
				+ " trainer resistance=" + trainer.getTrainerMethods().basicResistance);

		ANTHrReceiver.instance.stopperHR();
		ANTHrReceiver.instance.stopperStride();
		System.out.println("ANT+: services stopped=" + shadowOf(hr).isStoppedBySelf() + "/" + shadowOf(stride).isStoppedBySelf());
	}

	@Test
	public void flic() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The phone has the Flic app (stand-in: its package, installed in the package manager).
		PackageInfo flicApp = new PackageInfo();
		flicApp.packageName = FlicManager.FLIC_APP_PACKAGE;
		// FlicManager looks for the Flic app by package, so the package is installed here.
		shadowOf(app.getPackageManager()).installPackage(flicApp);

		// The game: create the plug-in, hand it its activity.
		Activity jeu = Robolectric.buildActivity(Activity.class).setup().get();
		FlicManageur.createInstance("");
		// instance is not accessible from this package, so it is read by reflection.
		Field instance = FlicManageur.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((FlicManageur) instance.get(null)).setContext(jeu);

		// Grab a button. The plug-in's screen opens the Flic app's grab screen, which
		// answers with the button the player pressed.
		FlicManageur.grabButtonActivity();
		ActivityController<ButtonManagerActivity> ecran =
				Robolectric.buildActivity(ButtonManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// The plug-in's screen starts the Flic grab screen for a result; receiveResult plays the
		// answer back to it.
		Intent grab = shadowOf(ecran.get()).getNextStartedActivityForResult().intent;
		shadowOf(ecran.get()).receiveResult(grab, Activity.RESULT_OK, new Intent()
				.putExtra(FlicManager.EXTRA_BUTTON_ID, "80:e4:da:71:93:7b").putExtra(FlicManager.EXTRA_BUTTON_NAME, "Guidon"));
		// Runs the screen's teardown, as when the player leaves it.
		ecran.pause().stop().destroy();
		System.out.println("Flic: boutonTrouve=" + FlicManageur.boutonTrouve + " newButtonGrabbed=" + FlicManageur.newButtonGrabbed
				+ " buttonId=" + FlicManageur.buttonId + " nomBouton=" + FlicManageur.nomBouton);

		// The game stores the new button and connects to it.
		FlicManageur.setButtonId(FlicManageur.buttonId);
		// idMajEffectuee follows setButtonId, so the game's copy and the plug-in agree before
		// connecting.
		FlicManageur.idMajEffectuee();
		FlicManageur.connectToBoutonAvecAdresse(FlicManageur.buttonId);
		Robolectric.buildService(FlicButtonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		// The player clicks twice, double clicks and holds; the Flic app broadcasts each event.
		for (String evenement : new String[] {FlicBroadcastReceiver.EVENT_CLICK, FlicBroadcastReceiver.EVENT_CLICK,
				FlicBroadcastReceiver.EVENT_DOUBLE_CLICK, FlicBroadcastReceiver.EVENT_HOLD}) {
			// Each event is broadcast and handled before the next, so the counters see two clicks,
			// one double click and one hold in order.
			app.sendBroadcast(new Intent(FlicBroadcastReceiver.ACTION_EVENT)
					.putExtra(FlicManager.EXTRA_BUTTON_ID, FlicManageur.buttonId).putExtra(FlicBroadcastReceiver.EXTRA_EVENT, evenement));
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Flic: nbClics=" + FlicManageur.nbClics + " nbDbleClics=" + FlicManageur.nbDbleClics
				+ " nbHold=" + FlicManageur.nbHold);

		FlicManageur.disconnectFromBouton();
		System.out.println("Flic: service stopped=" + shadowOf(FlicButtonService.instanceFlic).isStoppedBySelf());
	}

	@Test
	public void garmin() throws Exception {
		// Android's side: Garmin Connect Mobile installed, one watch paired, the game's watch app on it.
		Application app = RuntimeEnvironment.getApplication();
		String gcmPackage = "com.garmin.android.apps.connectmobile";
		PackageInfo info = new PackageInfo();
		info.packageName = gcmPackage;
		info.versionCode = 10617;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = gcmPackage;
		shadowOf(app.getPackageManager()).installPackage(info);
		GarminConnectMobile gcm = new GarminConnectMobile(app);
		IQDevice montre = new IQDevice(3951L, "Forerunner 245");
		gcm.appaireMontre(montre, IQDeviceStatus.CONNECTED);
		gcm.installeApp(GarminStepsManager.MY_APP, 1);
		ComponentName service = new ComponentName(gcmPackage, gcmPackage + ".connectiq.ConnectIQService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(gcmPackage + ".CONNECTIQ_SERVICE_ACTION").setComponent(service), service, gcm);

		// The game: its activity, the plug-in's instance, the device list.
		Activity jeu = Robolectric.buildActivity(Activity.class).setup().get();
		GarminStepsManager.createInstance();
		GarminStepsManager.instance.setContext(jeu);
		GarminStepsManager.scanGarminDevice();
		ActivityController<MainActivity> liste =
				Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The player taps the watch.
		((ListView) liste.get().findViewById(com.ixmetia.running.garminconnectiqviewer.R.id.listGarmin)).performItemClick(null, 0, 0);
		// Runs the list screen's teardown, as when the player leaves it.
		liste.pause().stop().destroy();
		System.out.println("Garmin: garminTrouve=" + GarminStepsManager.garminTrouve + " garminDeviceId=" + GarminStepsManager.garminDeviceId);
		GarminStepsManager.enregistreGarmin();

		// The run: the watch app sends its packed values (revolutions, jumps, speed, heart rate, cadence).
		GarminStepsManager.startBandService();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 3; i++) {
			// The shifts place 1 at bit 48, 4 at bit 32, 0x260 = 608 at bit 16, 148 at bit 8 and
			// 170 at bit 0, giving 281492196463786, sent as a decimal string. Fields are added,
			// not masked, so a value over its width would spill into the next field.
			gcm.envoieMessageMontre(montre, GarminStepsManager.MY_APP, Long.toString((1L << 48) + (4L << 32) + (0x260L << 16) + (148 << 8) + 170));
			shadowOf(Looper.getMainLooper()).idle();
			// idle() does not advance wall-clock time, so the sleep puts real time between
			// messages.
			Thread.sleep(200);
		}
		System.out.println("Garmin: speed=" + GarminStepsManager.speed + " hr=" + GarminStepsManager.hr + " cadence=" + GarminStepsManager.cadence
				+ " nbJump=" + GarminStepsManager.nbJump + " nbReverse=" + GarminStepsManager.nbReverse
				+ " distance=" + GarminStepsManager.distance + " nbpas=" + GarminStepsManager.nbpas);
		GarminStepsManager.stopBandService();
		// Distance is static and is cleared so that a later run starts from zero.
		GarminStepsManager.resetDst();
	}

	@Test
	public void band() {
		Application app = RuntimeEnvironment.getApplication();
		// The phone has Bluetooth LE, switched on; an FTMS indoor bike is in range (Robolectric's
		// Bluetooth shadows play it).
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice velo = ShadowBluetoothDevice.newInstance("E4:5F:01:AB:CD:EF");
		shadowOf(velo).setName("FTMS bike");
		BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		shadowOf(scanner).addScanResult(new ScanResult(velo, null, -60, 1));
		BluetoothGattService ftms = new BluetoothGattService(UUID.fromString(SmartBandManager.BTLE_FITNESS_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (String c : new String[]{SmartBandManager.BTLE_FITNESS_BIKE_CHAR, SmartBandManager.BTLE_FITNESS_BIKE_CONTROL_POINT}) {
			BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(c),
					BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
			ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SmartBandManager.BTLE_CHARACTERISTIC_CONFIG), 0));
			ftms.addCharacteristic(ch);
		}

		// The game: create the plug-in for an FTMS trainer (type 9), hand it its activity.
		Activity jeu = Robolectric.buildActivity(Activity.class).setup().get();
		SmartBandManager.createInstance(9, "");
		SmartBandManager.instance.setContext(jeu);

		// The scan screen lists the bike; the player taps it.
		SmartBandManager.scannerBand();
		DeviceScanActivity ecran = Robolectric.buildActivity(DeviceScanActivity.class, shadowOf(jeu).getNextStartedActivity()).setup().get();
		// The bike is the only scan result, so it is at position 0.
		shadowOf(ecran.getListView()).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Band: bandTrouve=" + SmartBandManager.bandTrouve + " macAdress=" + SmartBandManager.macAdress);

		// The band service connects; the bike sends its indoor bike data (200 W).
		SmartBandManager.instance.startBandService();
		// The service was started from the game's activity, so its intent is read there.
		ServiceController<StepsService> service = Robolectric.buildService(StepsService.class, shadowOf(jeu).getNextStartedService()).create().startCommand(0, 1);
		BluetoothGatt gatt = StepsService.mBluetoothGatt;
		// Discoverable services and notification permission must be in place before the connection
		// change, which triggers discovery and subscription.
		shadowOf(gatt).addDiscoverableService(ftms);
		for (BluetoothGattCharacteristic ch : ftms.getCharacteristics()) {
			shadowOf(gatt).allowCharacteristicNotification(ch);
		}
		shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		BluetoothGattCharacteristic donnees = ftms.getCharacteristic(UUID.fromString(SmartBandManager.BTLE_FITNESS_BIKE_CHAR));
		// Flags 0x40 mark power as present; then speed 0x2710, then power 200 W little-endian.
		donnees.setValue(new byte[]{0x40, 0, 0x10, 0x27, (byte) 200, 0});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, donnees, donnees.getValue());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Band: connected=" + SmartBandManager.connected + " speed=" + SmartBandManager.speed
				+ " m/s distance=" + SmartBandManager.distance);

		// The game asks for resistance control; the trainer grants it; the game sets a level.
		SmartBandManager.setMultiplayer();
		SmartBandManager.activateResistanceVariation();
		BluetoothGattCharacteristic controle = ftms.getCharacteristic(UUID.fromString(SmartBandManager.BTLE_FITNESS_BIKE_CONTROL_POINT));
		// A success response to Request Control: 0x80 response, 0x00 opcode, 0x01 success.
		controle.setValue(new byte[]{(byte) 0x80, 0x00, 0x01});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, controle, controle.getValue());
		SmartBandManager.setTrainerValue(8);
		// The latest write holds the resistance command, opcode first, then the level.
		byte[] ecrit = shadowOf(gatt).getLatestWrittenBytes();
		System.out.println("Band: ftms_control_granted=" + StepsService.ftms_control_granted + " trainer_command=" + SmartBandManager.trainer_command
				+ " written=" + ecrit[0] + "," + ecrit[1]);

		SmartBandManager.stopBandService();
		service.destroy();
		System.out.println("Band: service stopped=" + shadowOf(service.get()).isStoppedBySelf() + " connected=" + SmartBandManager.connected);
	}

	@Test
	public void strava() throws Exception {
		// Stand-ins: Strava's API and an SMTP server on this machine; the game's settings point at them.
		StravaServer serveur = new StravaServer("4242", "secret-du-jeu");
		String local = InetAddress.getLoopbackAddress().getHostAddress();
		// Port 0 with dynamicPort takes a free port, which is then read back for SendMail below.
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
		// The browser intent is started asynchronously, so this polls for up to 5 s.
		for (int i = 0; i < 500 && navigateur == null; i++, Thread.sleep(10)) {
			navigateur = shadowOf(jeu).getNextStartedActivity();
		}
		// Opening the authorize URL follows its HTTP redirect to the callback, as the browser
		// would.
		try (InputStream page = new URL(navigateur.getDataString()).openStream()) {
			page.readAllBytes();
		}
		// The connection result arrives as a toast posted to the main looper, so this idles until
		// one appears, for up to 5 s.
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
		// The upload finishes off the main thread; stravaDone stays 0 until it is done.
		for (int i = 0; i < 500 && ArcadeRunningUpload.stravaDone == 0; i++, Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Strava: stravaDone=" + ArcadeRunningUpload.stravaDone + " (" + ShadowToast.getTextOfLatestToast()
				+ "), Strava got " + serveur.uploads.size() + " upload(s): " + serveur.uploads.get(0).champs);

		// Mail of the workout, and the no-internet toast.
		ArcadeRunningUpload.envoieFITMail("coureur@arcade.test", fit.getPath(), "Galibier.fit");
		// Waits up to 5 s for one message.
		smtp.waitForIncomingEmail(5000, 1);
		System.out.println("Mail: received " + smtp.getReceivedMessages()[0].getSubject());
		ArcadeRunningUpload.infoInternetNotReachable();
		System.out.println("Strava: " + ShadowToast.getTextOfLatestToast()
				+ ", token saved: " + (PreferenceManager.getDefaultSharedPreferences(jeu).getString("stravaClientToken", null) != null));
		smtp.stop();
		serveur.stop();
	}
}
