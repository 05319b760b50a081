// Stand-in for Garmin Connect Mobile, the phone app that the Connect IQ SDK binds to: the
// IConnectIQService binder with the watches paired to the phone, the watch apps installed on them,
// and the broadcasts through which the SDK gets its answers and the watch app's messages.
package com.garmin.android.apps.connectmobile;

import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.garmin.android.apps.connectmobile.connectiq.IConnectIQService;
import com.garmin.android.connectiq.ConnectIQ;
import com.garmin.android.connectiq.ConnectIQ.IQOpenApplicationStatus;
import com.garmin.android.connectiq.IQApp;
import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.IQDevice.IQDeviceStatus;
import com.garmin.android.connectiq.IQMessage;
import com.garmin.monkeybrains.serialization.Serializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GarminConnectMobile extends IConnectIQService.Stub {

    private final Context context;
    private final Map<Long, IQDevice> montres = new LinkedHashMap<>();
    private final Map<String, Integer> appsInstallees = new HashMap<>();
    private final Set<String> appsLancees = new HashSet<>();
    // application id -> (package -> action) of the phone apps registered for its messages
    private final Map<String, Map<String, String>> inscriptions = new HashMap<>();
    private boolean joignable = true;

    public GarminConnectMobile(Context context) {
        this.context = context;
    }

    // Pairs a watch with the phone.
    public void appaireMontre(IQDevice montre, IQDeviceStatus statut) {
        montres.put(montre.getDeviceIdentifier(), copie(montre, statut));
    }

    // Installs a watch app (on the paired watches).
    public void installeApp(String appId, int version) {
        appsInstallees.put(appId, version);
    }

    // The watch connects or disconnects: every listening phone app is told.
    public void changeStatut(IQDevice montre, IQDeviceStatus statut) {
        montres.get(montre.getDeviceIdentifier()).setStatus(statut);
        context.sendBroadcast(new Intent(ConnectIQ.DEVICE_STATUS)
                .putExtra(ConnectIQ.EXTRA_REMOTE_DEVICE, copie(montre, statut))
                .putExtra(ConnectIQ.EXTRA_STATUS, statut.ordinal()));
    }

    // The watch app sends a message; each element is serialized with the Monkey types.
    public void envoieMessageMontre(IQDevice montre, String appId, Object... elements) throws Exception {
        Serializer serializer = new Serializer();
        for (Object element : elements) {
            serializer.addObject(element);
        }
        byte[] payload = serializer.serialize();
        for (Map.Entry<String, String> abonne : inscriptions.getOrDefault(appId, new HashMap<String, String>()).entrySet()) {
            context.sendBroadcast(new Intent(abonne.getValue()).setPackage(abonne.getKey())
                    .putExtra(ConnectIQ.EXTRA_REMOTE_DEVICE, montres.get(montre.getDeviceIdentifier()))
                    .putExtra(ConnectIQ.EXTRA_REMOTE_APPLICATION, new IQApp(appId))
                    .putExtra(ConnectIQ.EXTRA_PAYLOAD, payload));
        }
    }

    // Garmin Connect stopped: every call fails as with a dead binder.
    public void setJoignable(boolean joignable) {
        this.joignable = joignable;
    }

    private void verifie() throws RemoteException {
        if (!joignable) {
            throw new DeadObjectException();
        }
    }

    private static IQDevice copie(IQDevice montre, IQDeviceStatus statut) {
        IQDevice copie = new IQDevice(montre.getDeviceIdentifier(), montre.getFriendlyName());
        copie.setStatus(statut);
        return copie;
    }

    @Override
    public List<IQDevice> getKnownDevices() throws RemoteException {
        verifie();
        List<IQDevice> liste = new ArrayList<>();
        for (IQDevice montre : montres.values()) {
            liste.add(copie(montre, montre.getStatus()));
        }
        return liste;
    }

    @Override
    public int getStatus(IQDevice device) throws RemoteException {
        verifie();
        IQDevice montre = montres.get(device.getDeviceIdentifier());
        return (montre == null ? IQDeviceStatus.NOT_PAIRED : montre.getStatus()).ordinal();
    }

    @Override
    public void getApplicationInfo(String packageName, String action, IQDevice device, String appId) throws RemoteException {
        verifie();
        // Installed apps are kept by application id only, so the version answered is the same for
        // any watch passed in, whereas Garmin Connect looks the app up on the given watch.
        Integer version = appsInstallees.get(appId);
        context.sendBroadcast(new Intent(action).setPackage(packageName)
                .putExtra(ConnectIQ.EXTRA_REMOTE_DEVICE, device)
                .putExtra(ConnectIQ.EXTRA_APPLICATION_ID, appId)
                .putExtra(ConnectIQ.EXTRA_APPLICATION_VERSION, version == null ? 0xFFFF : version));
    }

    @Override
    public void openApplication(String packageName, String action, IQDevice device, IQApp app) throws RemoteException {
        verifie();
        IQOpenApplicationStatus resultat;
        if (!appsInstallees.containsKey(app.getApplicationId())) {
            resultat = IQOpenApplicationStatus.APP_IS_NOT_INSTALLED;
        } else if (!appsLancees.add(device.getDeviceIdentifier() + "/" + app.getApplicationId())) {
            resultat = IQOpenApplicationStatus.APP_IS_ALREADY_RUNNING;
        } else {
            resultat = IQOpenApplicationStatus.PROMPT_SHOWN_ON_DEVICE;
        }
        context.sendBroadcast(new Intent(action).setPackage(packageName)
                .putExtra(ConnectIQ.EXTRA_OPEN_APPLICATION_DEVICE, device)
                .putExtra(ConnectIQ.EXTRA_OPEN_APPLICATION_ID, app.getApplicationId())
                .putExtra(ConnectIQ.EXTRA_OPEN_APPLICATION_RESULT_CODE, resultat.ordinal()));
    }

    @Override
    public void registerApp(IQApp app, String action, String packageName) throws RemoteException {
        verifie();
        inscriptions.computeIfAbsent(app.getApplicationId(), k -> new HashMap<>()).put(packageName, action);
    }

    // Calls that the plug-in never makes.

    @Override
    public boolean openStore(String appId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IQDevice> getConnectedDevices() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendMessage(IQMessage message, IQDevice device, IQApp app) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendImage(IQMessage message, IQDevice device, IQApp app) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendTransientMessage(IQMessage message, IQDevice device, IQApp app) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPartNumber(IQDevice device) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IQDevice> getLinkedCompanionDevices() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterApp(IQApp app, String packageName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerAppWithBindingService(String packageName, String appId, String action) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterAppWithBindingService(String packageName, String appId) {
        throw new UnsupportedOperationException();
    }
}
