package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import bike.bipr.hrservice.ANTHr;
import bike.bipr.hrservice.ANTHrReceiver;
import bike.bipr.hrservice.ANTStride;
import bike.bipr.hrservice.R;
import bike.bipr.hrservice.multidevicesearch.Activity_MultiDeviceSearchSampler;

import com.dsi.ant.plugins.antplus.pcc.AntPlusFitnessEquipmentPcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample_Ant {

	@Test
	public void ant() {
		Application app = RuntimeEnvironment.getApplication();
		// In range (stand-in for the ANT+ plugin service and sensors): a heart-rate monitor and a trainer.
		AntPluginPcc.putInRange(DeviceType.HEARTRATE, 4321, "Ceinture", -62, false);
		AntPluginPcc.putInRange(DeviceType.FITNESS_EQUIPMENT, 33, null, -55, false);

		// The game: create the plug-in, hand it its activity.
		Activity jeu = Robolectric.buildActivity(Activity.class).setup().get();
		ANTHrReceiver.createInstance("0", "0");
		ANTHrReceiver.instance.setContext(jeu);

		// Jobs 1 and 2: pick the monitor, then the trainer (type 8); the player taps the first result.
		ANTHrReceiver.scannerHR();
		Activity recherche = Robolectric.buildActivity(Activity_MultiDeviceSearchSampler.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) recherche.findViewById(R.id.listView_FoundDevices)).performItemClick(null, 0, 0);
		ANTHrReceiver.setType(8);
		ANTHrReceiver.scannerStride();
		recherche = Robolectric.buildActivity(Activity_MultiDeviceSearchSampler.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) recherche.findViewById(R.id.listView_FoundDevices)).performItemClick(null, 0, 0);
		System.out.println("ANT+: HRTrouve=" + ANTHrReceiver.HRTrouve + " numId=" + ANTHrReceiver.instance.numId
				+ " strideTrouve=" + ANTHrReceiver.strideTrouve + " numIdStride=" + ANTHrReceiver.instance.numIdStride);

		// Job 3: stream heart rate; the monitor sends 138 bpm.
		ANTHrReceiver.instance.demarrerHR();
		ANTHr hr = Robolectric.buildService(ANTHr.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		hr.hrPcc.pushHeartRate(138);

		// Job 4: stream the trainer; it pedals at 200 W, 90 rpm; the game asks resistance 2.5.
		ANTHrReceiver.instance.demarrerStride();
		ANTStride stride = Robolectric.buildService(ANTStride.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		AntPlusFitnessEquipmentPcc trainer = stride.fePccFEC;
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

}
