package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import com.garmin.android.apps.connectmobile.GarminConnectMobile;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.IQDevice.IQDeviceStatus;
import com.ixmetia.running.garminconnectiqviewer.GarminStepsManager;
import com.ixmetia.running.garminconnectiqviewer.MainActivity;
import com.ixmetia.running.garminconnectiqviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample_Garmin {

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
        ((ListView) liste.get().findViewById(R.id.listGarmin)).performItemClick(null, 0, 0);
        liste.pause().stop().destroy();
        System.out.println("garminTrouve=" + GarminStepsManager.garminTrouve + " garminDeviceId=" + GarminStepsManager.garminDeviceId);
        GarminStepsManager.enregistreGarmin();

        // The run: the watch app sends its packed values (revolutions, jumps, speed, heart rate, cadence).
        GarminStepsManager.startBandService();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            gcm.envoieMessageMontre(montre, GarminStepsManager.MY_APP, Long.toString((1L << 48) + (4L << 32) + (0x260L << 16) + (148 << 8) + 170));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        System.out.println("speed=" + GarminStepsManager.speed + " cadence=" + GarminStepsManager.cadence
                + " nbJump=" + GarminStepsManager.nbJump + " nbReverse=" + GarminStepsManager.nbReverse
                + " distance=" + GarminStepsManager.distance + " nbpas=" + GarminStepsManager.nbpas);
        GarminStepsManager.stopBandService();
        GarminStepsManager.resetDst();
    }
}
