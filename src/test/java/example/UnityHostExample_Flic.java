package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixmetia.bike.flicbuttonservice.ButtonManagerActivity;
import com.ixmetia.bike.flicbuttonservice.FlicButtonService;
import com.ixmetia.bike.flicbuttonservice.FlicManageur;

import io.flic.lib.FlicBroadcastReceiver;
import io.flic.lib.FlicManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample_Flic {

	@Test
	public void flic() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The phone has the Flic app (stand-in: its package, installed in the package manager).
		PackageInfo flicApp = new PackageInfo();
		flicApp.packageName = FlicManager.FLIC_APP_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(flicApp);

		// The game: create the plug-in, hand it its activity.
		Activity jeu = Robolectric.buildActivity(Activity.class).setup().get();
		FlicManageur.createInstance("");
		Field instance = FlicManageur.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((FlicManageur) instance.get(null)).setContext(jeu);

		// Job 5: grab a button. The plug-in's screen opens the Flic app's grab screen, which
		// answers with the button the player pressed.
		FlicManageur.grabButtonActivity();
		ActivityController<ButtonManagerActivity> ecran =
				Robolectric.buildActivity(ButtonManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		Intent grab = shadowOf(ecran.get()).getNextStartedActivityForResult().intent;
		shadowOf(ecran.get()).receiveResult(grab, Activity.RESULT_OK, new Intent()
				.putExtra(FlicManager.EXTRA_BUTTON_ID, "80:e4:da:71:93:7b").putExtra(FlicManager.EXTRA_BUTTON_NAME, "Guidon"));
		ecran.pause().stop().destroy();
		System.out.println("Flic: boutonTrouve=" + FlicManageur.boutonTrouve + " newButtonGrabbed=" + FlicManageur.newButtonGrabbed
				+ " buttonId=" + FlicManageur.buttonId + " nomBouton=" + FlicManageur.nomBouton);

		// Job 6: the game stores the new button and connects to it.
		FlicManageur.setButtonId(FlicManageur.buttonId);
		FlicManageur.idMajEffectuee();
		FlicManageur.connectToBoutonAvecAdresse(FlicManageur.buttonId);
		Robolectric.buildService(FlicButtonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		// Job 7: the player clicks twice, double clicks and holds; the Flic app broadcasts each event.
		for (String evenement : new String[] {FlicBroadcastReceiver.EVENT_CLICK, FlicBroadcastReceiver.EVENT_CLICK,
				FlicBroadcastReceiver.EVENT_DOUBLE_CLICK, FlicBroadcastReceiver.EVENT_HOLD}) {
			app.sendBroadcast(new Intent(FlicBroadcastReceiver.ACTION_EVENT)
					.putExtra(FlicManager.EXTRA_BUTTON_ID, FlicManageur.buttonId).putExtra(FlicBroadcastReceiver.EXTRA_EVENT, evenement));
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Flic: nbClics=" + FlicManageur.nbClics + " nbDbleClics=" + FlicManageur.nbDbleClics
				+ " nbHold=" + FlicManageur.nbHold);

		FlicManageur.disconnectFromBouton();
		System.out.println("Flic: service stopped=" + shadowOf(FlicButtonService.instanceFlic).isStoppedBySelf());
	}
}
