/*
 * Tests GarminStepsManager against a GarminConnectMobile object that answers binds to the Connect
 * IQ service and holds two paired watches. setUp makes the application shadow return that object
 * for the service intent, and a package under the GCM name is installed where a test needs Garmin
 * Connect present. The tests open the device list from the intent scanGarminDevice queues and pick
 * a watch. They then start the band service and push packed long messages from a watch, checking
 * the decoded speed, cadence, heart rate, jumps and reverses plus the accumulated distance and
 * steps.
 */
package com.ixmetia.running.garminconnectiqviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.garmin.android.apps.connectmobile.GarminConnectMobile;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.IQDevice.IQDeviceStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GarminStepsManagerTest {

    /**
     * This package name is used both for the installed package and for the bound service
     * component.
     */
    private static final String GCM = "com.garmin.android.apps.connectmobile";
    // revolutions 2, jumps 5, speed 0x200 (7.2 km/h), heart rate 150, cadence 181 (90)
    private static final long MESSAGE = (2L << 48) + (5L << 32) + (0x200L << 16) + (150 << 8) + 181;

    private Application app;
    private GarminConnectMobile gcm;
    private final IQDevice fenix = new IQDevice(11L, "Fenix");
    private final IQDevice forerunner = new IQDevice(22L, "Forerunner");
    private Activity jeu;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        gcm = new GarminConnectMobile(app);
        gcm.appaireMontre(fenix, IQDeviceStatus.CONNECTED);
        gcm.appaireMontre(forerunner, IQDeviceStatus.CONNECTED);
        ComponentName service = new ComponentName(GCM, GCM + ".connectiq.ConnectIQService");
        // bindService for this action and component returns gcm, so the manager works with the
        // in-process object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(GCM + ".CONNECTIQ_SERVICE_ACTION").setComponent(service), service, gcm);
        jeu = Robolectric.buildActivity(Activity.class).setup().get();
        GarminStepsManager.createInstance();
        GarminStepsManager.instance.setContext(jeu);
        // The manager keeps its state in statics, so the chosen device, speed and distance are
        // cleared to keep tests independent.
        GarminStepsManager.garminDeviceId = 0;
        GarminStepsManager.speed = 0;
        GarminStepsManager.resetDst();
    }

    private void installeGarminConnect() {
        // Registers Garmin Connect as installed. Without it, the list reports GCM_NOT_INSTALLED.
        PackageInfo info = new PackageInfo();
        info.packageName = GCM;
        info.versionCode = 10617;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GCM;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void montreEnvoie(IQDevice montre, Object... elements) throws Exception {
        // Messages are addressed to the MY_APP application, and idling delivers them to the
        // manager before the asserts.
        gcm.envoieMessageMontre(montre, GarminStepsManager.MY_APP, elements);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MainActivity> ouvreListe() {
        GarminStepsManager.scanGarminDevice();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The list activity is built from the intent queued by the scan. The looper is then idled
        // so the list loads the watches.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void choisitUneMontreDansLaListe() {
        installeGarminConnect();
        ActivityController<MainActivity> controller = ouvreListe();
        MainActivity liste = controller.get();
        assertEquals(2, liste.mListView.getAdapter().getCount());

        // A status change after loading must show in the second text line of that watch's row.
        gcm.changeStatut(fenix, IQDeviceStatus.NOT_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        TextView statut = liste.mAdapter.getView(0, null, liste.mListView).findViewById(android.R.id.text2);
        assertEquals("NOT_CONNECTED", statut.getText().toString());

        gcm.appaireMontre(new IQDevice(33L, "Venu"), IQDeviceStatus.CONNECTED);
        // The load_devices menu item reloads the list, so the newly paired third watch appears.
        shadowOf(liste).clickMenuItem(R.id.load_devices);
        assertEquals(3, liste.mListView.getAdapter().getCount());

        // Row 1 is the second watch, id 22, which becomes the chosen device.
        liste.mListView.performItemClick(null, 1, 1);
        assertEquals(22L, GarminStepsManager.garminDeviceId);
        assertEquals(1, GarminStepsManager.garminTrouve);
        assertTrue(liste.isFinishing());
        controller.pause().stop().destroy();

        // enregistreGarmin is expected to bring garminTrouve back to 0 after the choice.
        GarminStepsManager.enregistreGarmin();
        assertEquals(0, GarminStepsManager.garminTrouve);
    }

    @Test
    public void litLesMessagesDeLaMontreChoisiePuisArrete() throws Exception {
        installeGarminConnect();
        gcm.installeApp(GarminStepsManager.MY_APP, 3);
        // Choosing 11 makes the band service attach to fenix out of the two connected watches.
        GarminStepsManager.garminDeviceId = 11L;
        GarminStepsManager.startBandService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fenix, GarminStepsManager.mGarminDevice);

        // The message travels as the decimal string of the packed long.
        montreEnvoie(fenix, Long.toString(MESSAGE));
        assertEquals(7.2f, GarminStepsManager.speed, 0.001f);
        assertEquals(90, GarminStepsManager.cadence);
        assertEquals(150, GarminStepsManager.hr);
        assertEquals(5, GarminStepsManager.nbJump);
        assertEquals(2, GarminStepsManager.nbReverse);
        // the first message only sets the timestamp
        assertEquals(0, GarminStepsManager.distance);

        // Moving the stored timestamp back by 10000 makes the next message cover that span without
        // sleeping.
        GarminStepsManager.lastTimestamp -= 10000;
        montreEnvoie(fenix, Long.toString(MESSAGE));
        // 7.2 km/h is 2 m/s: 20 m in 10 s, 16 steps of 1.26 m
        assertEquals(20f, GarminStepsManager.distancef, 1f);
        assertEquals(20, GarminStepsManager.distance, 1);
        assertEquals(16, GarminStepsManager.nbpas, 1);

        GarminStepsManager.stopBandService();
        // After stopping, a message with a different speed must be ignored, so speed stays at 7.2.
        montreEnvoie(fenix, Long.toString(0x100L << 16));
        assertEquals(7.2f, GarminStepsManager.speed, 0.001f);
        GarminStepsManager.resetDst();
        assertEquals(0, GarminStepsManager.distance);

        GarminStepsManager.startBandService();
        shadowOf(Looper.getMainLooper()).idle();
        // resetGarmin must also stop message delivery, even though the service was started again.
        GarminStepsManager.resetGarmin();
        montreEnvoie(fenix, Long.toString(0x100L << 16));
        assertEquals(7.2f, GarminStepsManager.speed, 0.001f);
    }

    @Test
    public void sauteUnElementQuiNEstPasUnNombre() throws Exception {
        installeGarminConnect();
        gcm.installeApp(GarminStepsManager.MY_APP, 3);
        GarminStepsManager.startBandService();
        shadowOf(Looper.getMainLooper()).idle();
        // The non-numeric element is skipped and the next one is still decoded. Even with
        // garminDeviceId left at 0, the forerunner's message is read.
        montreEnvoie(forerunner, "vitesse", Long.toString(MESSAGE));
        assertEquals(7.2f, GarminStepsManager.speed, 0.001f);
        GarminStepsManager.stopBandService();
    }

    @Test
    public void signaleLApplicationMontreAbsente() {
        installeGarminConnect();
        // MY_APP is not installed on the watch here, so starting the service must report it with a
        // toast.
        GarminStepsManager.startBandService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("App not installed : " + GarminStepsManager.MY_APP, ShadowToast.getTextOfLatestToast());
        GarminStepsManager.stopBandService();
    }

    @Test
    public void laListeSignaleGarminConnectAbsentOuInjoignable() {
        // Without the package, the list's empty view shows the initialization error. With it
        // installed but gcm unreachable, a different access error text is shown.
        ActivityController<MainActivity> controller = ouvreListe();
        assertEquals("Garmin initialization error : GCM_NOT_INSTALLED", controller.get().mEmptyView.getText().toString());
        controller.pause().stop().destroy();

        installeGarminConnect();
        gcm.setJoignable(false);
        controller = ouvreListe();
        assertTrue(controller.get().mEmptyView.getText().toString().startsWith("Unable to get acces to Garmin devices"));
        controller.pause().stop().destroy();
    }
}
