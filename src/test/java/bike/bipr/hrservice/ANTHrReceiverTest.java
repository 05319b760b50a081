/*
 * Drives ANTHrReceiver under Robolectric. Each test registers ANT+ sensors with AntPluginPcc,
 * calls a receiver scan or start, then builds by hand the activity or service whose intent that
 * call queued, because Robolectric only records startActivity and startService. Readings pushed
 * into the opened plugin objects reach the receiver's static fields, such as hr, speed, cadence
 * and connected, once the main looper is idled, and the asserts read those fields. Since that
 * state is static, setUp resets it before every test. Service tests also follow the stop path
 * through the foreground notification, failures with missing plugins or sensors, and sticky
 * restarts with no context.
 */
package bike.bipr.hrservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bike.bipr.hrservice.multidevicesearch.Activity_MultiDeviceSearchSampler;

import com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc.EquipmentState;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class ANTHrReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The sensor list and receiver fields are static, so they carry over between tests unless
        // cleared here. An empty sensor list is also what makes a start with no registered sensor
        // run into its time-out in the error test.
        AntPluginPcc.sensorsInRange.clear();
        AntPluginPcc.pluginsInstalled = true;
        ANTHrReceiver.instance = null;
        ANTHrReceiver.createInstance("0", "0");
        // The receiver needs a live activity as its context. Activities and services started
        // through it are then recorded where the helpers below read them with shadowOf(app).
        ANTHrReceiver.instance.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        ANTHrReceiver.HRTrouve = 0;
        ANTHrReceiver.strideTrouve = 0;
        ANTHrReceiver.connected = 0;
        // The trainer and stride set points get fixed starting values so a test does not depend on
        // what an earlier one left behind.
        ANTHrReceiver.consigneTrainerUnity = 1.0f;
        ANTStride.consigneCourante = 1;
    }

    /**
     * Runs every task queued on the main looper. Tests call it after pushing a reading so the
     * queued callbacks have updated the receiver before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric only records startActivity, so this takes the intent left by the last scan and
     * builds the search screen from it. Idling afterwards lets the screen fill its lists.
     */
    private Activity_MultiDeviceSearchSampler ouvrirRecherche() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity_MultiDeviceSearchSampler recherche = Robolectric.buildActivity(Activity_MultiDeviceSearchSampler.class, intent).setup().get();
        idle();
        return recherche;
    }

    /**
     * Reads the text of one TextView inside a list row built by the adapter.
     */
    private static String texte(View ligne, int id) {
        return ((TextView) ligne.findViewById(id)).getText().toString();
    }

    /**
     * Same pattern for services: the queued intent must target cls, then the service is created
     * and given one start command with flags 0 and start id 1. The looper is then idled so
     * anything posted during the start has run.
     */
    private <T extends Service> ServiceController<T> lancer(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ServiceController<T> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        idle();
        return service;
    }

    /**
     * Registers one sensor of the given kind at -50 dBm, selects the receiver type and sensor
     * number, then starts the stride service. Below, types 0, 5 and 8 are paired with footpod,
     * bike power and fitness equipment sensors.
     */
    private ServiceController<ANTStride> lancerStride(int type, DeviceType capteur, int num) {
        AntPluginPcc.putInRange(capteur, num, null, -50, false);
        ANTHrReceiver.setType(type);
        ANTHrReceiver.instance.setStrideId(num);
        ANTHrReceiver.instance.demarrerStride();
        return lancer(ANTStride.class);
    }

    @Test
    public void scannerHR_listeLesMoniteursEtGardeLeChoix() {
        AntPluginPcc.putInRange(DeviceType.HEARTRATE, 4321, null, -60, false);
        AntPluginPcc.putInRange(DeviceType.STRIDE_SDM, 55, null, -40, false);
        AntPluginPcc.putInRange(DeviceType.HEARTRATE, 777, "Polar", -70, true);
        // Only the heart-rate monitor not marked connected should appear among found devices. The
        // stride sensor is left out by its type, and the one registered with true goes to the
        // already connected list.
        ANTHrReceiver.scannerHR();
        Activity_MultiDeviceSearchSampler recherche = ouvrirRecherche();

        ListView trouves = recherche.findViewById(R.id.listView_FoundDevices);
        ListView connectes = recherche.findViewById(R.id.listView_AlreadyConnectedDevices);
        assertEquals(1, trouves.getAdapter().getCount());
        View ligne = trouves.getAdapter().getView(0, null, trouves);
        assertEquals("HEARTRATE", texte(ligne, R.id.textView_multiDeviceType));
        assertEquals("4321", texte(ligne, R.id.textView_multiDeviceName));
        assertEquals("-60 dBm", texte(ligne, R.id.label_RSSI));
        assertEquals(View.VISIBLE, connectes.getVisibility());
        assertEquals(View.VISIBLE, recherche.findViewById(R.id.textView_AlreadyConnectedTitle).getVisibility());
        assertEquals("Polar", texte(connectes.getAdapter().getView(0, null, connectes), R.id.textView_multiDeviceName));

        // Picking row 0 must store its device number, flag the monitor as found and close the
        // search screen.
        trouves.performItemClick(null, 0, 0);
        assertEquals(4321, ANTHrReceiver.instance.numId);
        assertEquals(1, ANTHrReceiver.HRTrouve);
        assertTrue(recherche.isFinishing());
    }

    @Test
    public void scannerStride_filtreSelonLeType() {
        AntPluginPcc.putInRange(DeviceType.HEARTRATE, 4321, null, -60, false);
        AntPluginPcc.putInRange(DeviceType.STRIDE_SDM, 11, null, -60, false);
        AntPluginPcc.putInRange(DeviceType.BIKE_POWER, 22, null, -60, false);
        AntPluginPcc.putInRange(DeviceType.FITNESS_EQUIPMENT, 33, null, -60, false);
        // Each pair is a receiver type and the device number the scan for that type must offer.
        // Each round therefore sees exactly one of the four sensors in range.
        int[][] typeEtNumero = {{0, 11}, {5, 22}, {8, 33}};
        for (int[] cas : typeEtNumero) {
            // Reset each round so the later check of 1 proves this round's click set it.
            ANTHrReceiver.strideTrouve = 0;
            ANTHrReceiver.setType(cas[0]);
            ANTHrReceiver.scannerStride();
            ListView trouves = ouvrirRecherche().findViewById(R.id.listView_FoundDevices);
            assertEquals(1, trouves.getAdapter().getCount());
            trouves.performItemClick(null, 0, 0);
            assertEquals(cas[1], ANTHrReceiver.instance.numIdStride);
            assertEquals(1, ANTHrReceiver.strideTrouve);
        }
        // Stride scans must never mark a heart-rate monitor as found.
        assertEquals(0, ANTHrReceiver.HRTrouve);
    }

    @Test
    public void demarrerHR_ouvreLeMoniteurChoisiEtDiffuseLaFrequence() throws Exception {
        // With two monitors in range, the test checks that demarrerHR opens the chosen number,
        // 4321, and not merely the first one.
        AntPluginPcc.putInRange(DeviceType.HEARTRATE, 111, null, -60, false);
        AntPluginPcc.putInRange(DeviceType.HEARTRATE, 4321, null, -60, false);
        ANTHrReceiver.instance.setHRId(4321);
        ANTHrReceiver.instance.demarrerHR();
        ServiceController<ANTHr> controleur = lancer(ANTHr.class);
        ANTHr service = controleur.get();

        assertEquals(4321, service.hrPcc.getAntDeviceNumber());
        service.hrPcc.pushHeartRate(142);
        idle();
        assertEquals(142, ANTHrReceiver.hr);

        // Stopping takes two steps. stopperHR stops the service, then the notification's content
        // intent sends ACTION_STOP_STEPS_SERVICE back to it, which takes it out of the foreground.
        ANTHrReceiver.instance.stopperHR();
        assertTrue(shadowOf(service).isStoppedBySelf());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        notification.contentIntent.send();
        Intent arret = shadowOf(app).getNextStartedService();
        assertEquals(ANTHrReceiver.ACTION_STOP_STEPS_SERVICE, arret.getAction());
        controleur.withIntent(arret).startCommand(0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());

        // After destroy, a reading of 90 must leave hr at 142, showing the service no longer feeds
        // the receiver.
        controleur.destroy();
        service.hrPcc.pushHeartRate(90);
        idle();
        assertEquals(142, ANTHrReceiver.hr);
    }

    @Test
    public void demarrerStride_footpodDonneVitesseCadenceEtTotaux() {
        ServiceController<ANTStride> controleur = lancerStride(0, DeviceType.STRIDE_SDM, 55);
        // The asserts map the pushed values to speed, cadence, distance, steps and kcal. The speed
        // 2.345 is expected as 2.3, so the receiver keeps one decimal.
        ANTStride.sdmPcc.pushStride(2.345, 170, 1200, 900, 75);
        idle();
        assertEquals(2.3f, ANTHrReceiver.speed, 0.0001f);
        assertEquals(170, ANTHrReceiver.cadence);
        assertEquals(1200, ANTHrReceiver.distance);
        assertEquals(900, ANTHrReceiver.nbpas);
        assertEquals(75, ANTHrReceiver.kcal);
        assertEquals(1, ANTHrReceiver.connected);

        ANTHrReceiver.instance.stopperStride();
        assertTrue(shadowOf(controleur.get()).isStoppedBySelf());
    }

    @Test
    public void demarrerStride_puissanceVeloDevientVitesse() {
        lancerStride(5, DeviceType.BIKE_POWER, 22);
        assertEquals("ANT+ Power Sensor Connected", ShadowToast.getTextOfLatestToast());
        // A power of 100 with cadence 85 must give speed 1.8 and pass the cadence through
        // unchanged.
        ANTStride.pwrPcc.pushPower(100, 85);
        idle();
        assertEquals(1.8f, ANTHrReceiver.speed, 0.0001f);
        assertEquals(85, ANTHrReceiver.cadence);
    }

    @Test
    public void demarrerStride_trainerDonneVitesseEtRecoitLaResistance() {
        // Connecting to the trainer sets connected to 1 before any data arrives.
        AntPlusFitnessEquipmentPcc trainer = lancerStride(8, DeviceType.FITNESS_EQUIPMENT, 33).get().fePccFEC;
        assertEquals(1, ANTHrReceiver.connected);
        // With the equipment in use, the reading 200, 90, 40 is expected as speed 3.1, cadence 90
        // and kcal 40. No resistance has been sent yet.
        trainer.pushEquipmentState(EquipmentState.IN_USE);
        trainer.pushTrainer(200, 90, 40);
        idle();
        assertEquals(3.1f, ANTHrReceiver.speed, 0.0001f);
        assertEquals(90, ANTHrReceiver.cadence);
        assertEquals(40, ANTHrReceiver.kcal);
        assertNull(trainer.getTrainerMethods().basicResistance);

        // The set point only reaches the trainer with its next reading, hence the second push.
        // compareTo is used because BigDecimal equals would also compare the scale.
        ANTHrReceiver.setTrainerValue(2.5f);
        trainer.pushTrainer(200, 90, 41);
        idle();
        assertEquals(0, new BigDecimal("2.5").compareTo(trainer.getTrainerMethods().basicResistance));
    }

    @Test
    public void erreurs_pluginsAbsentsOuAucunCapteur() {
        // Without plugins, the search screen ends at once with RESULT_SEARCH_STOPPED and the
        // RequestAccessResult code in its result extra.
        AntPluginPcc.pluginsInstalled = false;
        ANTHrReceiver.scannerHR();
        Activity_MultiDeviceSearchSampler recherche = ouvrirRecherche();
        assertTrue(recherche.isFinishing());
        assertEquals(Activity_MultiDeviceSearchSampler.RESULT_SEARCH_STOPPED, shadowOf(recherche).getResultCode());
        assertEquals(RequestAccessResult.DEPENDENCY_NOT_INSTALLED.getIntValue(),
                shadowOf(recherche).getResultIntent().getIntExtra(Activity_MultiDeviceSearchSampler.EXTRA_KEY_MULTIDEVICE_SEARCH_RESULT, -1));

        // When the HR service cannot load the plugins, it must clear dependancesTrouvees, show a
        // toast and stop itself.
        ANTHrReceiver.dependancesTrouvees = true;
        ANTHrReceiver.instance.demarrerHR();
        ANTHr hr = lancer(ANTHr.class).get();
        assertFalse(ANTHrReceiver.dependancesTrouvees);
        assertEquals("Unable to load ANT dependacies", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(hr).isStoppedBySelf());

        // Here the plugins are present but no sensor is registered, so the power and trainer
        // searches must end with their time-out toasts.
        AntPluginPcc.pluginsInstalled = true;
        ANTHrReceiver.setType(5);
        ANTHrReceiver.instance.demarrerStride();
        lancer(ANTStride.class);
        assertEquals("No power sensor found : SEARCH_TIMEOUT", ShadowToast.getTextOfLatestToast());
        ANTHrReceiver.setType(8);
        ANTHrReceiver.instance.demarrerStride();
        lancer(ANTStride.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No trainer found. Time Out is over"));
    }

    @Test
    public void trainerEnPause_effaceConnected() {
        AntPlusFitnessEquipmentPcc trainer = lancerStride(8, DeviceType.FITNESS_EQUIPMENT, 33).get().fePccFEC;
        trainer.pushEquipmentState(EquipmentState.IN_USE);
        assertEquals(1, ANTHrReceiver.connected);
        // No idle is run here, so connected is expected to follow the equipment state as soon as
        // it is pushed, dropping to 0 on FINISHED_PAUSED.
        trainer.pushEquipmentState(EquipmentState.FINISHED_PAUSED);
        assertEquals(0, ANTHrReceiver.connected);
    }

    @Test
    public void demarrerStride_unNouveauTrainerEstAbonne() {
        ANTStride service = lancerStride(8, DeviceType.FITNESS_EQUIPMENT, 33).get();
        service.fePccFEC.pushEquipmentState(EquipmentState.IN_USE);
        // A second trainer, number 34, is registered and the running service is told to switch to
        // it.
        AntPluginPcc.putInRange(DeviceType.FITNESS_EQUIPMENT, 34, null, -50, false);
        service.demarrerStride(34);
        idle();
        // Zeroing speed first means the 3.1 read below can only come from the newly subscribed
        // trainer.
        ANTHrReceiver.speed = 0;
        service.fePccFEC.pushEquipmentState(EquipmentState.IN_USE);
        service.fePccFEC.pushTrainer(200, 90, 40);
        idle();
        assertEquals(34, service.fePccFEC.getAntDeviceNumber());
        assertEquals(3.1f, ANTHrReceiver.speed, 0.0001f);
    }

    @Test
    public void demarrerStride_autreTypeAvantLaReponseDeLaRecherche() {
        AntPluginPcc.putInRange(DeviceType.STRIDE_SDM, 55, null, -50, false);
        AntPluginPcc.putInRange(DeviceType.BIKE_POWER, 22, null, -50, false);
        ANTHrReceiver.setType(0);
        ANTHrReceiver.instance.demarrerStride();
        // The service is built without an intent so both start commands can be fed by hand, with
        // no idle between them.
        ANTStride service = Robolectric.buildService(ANTStride.class).create().get();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // The power request arrives before the footpod search has answered. The later power
        // reading must still drive speed, so the newer type wins.
        ANTHrReceiver.setType(5);
        ANTHrReceiver.instance.demarrerStride();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        idle();
        ANTStride.pwrPcc.pushPower(100, 85);
        idle();
        assertEquals(1.8f, ANTHrReceiver.speed, 0.0001f);
    }

    @Test
    public void redemarrageStickySansContexte_gardeSaNotification() {
        // A null context plus a null intent with START_FLAG_RETRY is how the system restarts a
        // sticky service. Both services must still post a foreground notification.
        ANTHrReceiver.context = null;
        ANTHr hr = Robolectric.buildService(ANTHr.class).create().get();
        hr.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertNotNull(shadowOf(hr).getLastForegroundNotification());
        ANTStride stride = Robolectric.buildService(ANTStride.class).create().get();
        stride.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertNotNull(shadowOf(stride).getLastForegroundNotification());
    }
}
