package com.ixmetia.running.garminconnectiqviewer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.IQDevice.IQDeviceStatus;

import java.util.List;

// Liste des appareils Garmin connus : nom de l'appareil et son statut sur deux lignes.
public class IQDeviceAdapter extends ArrayAdapter<IQDevice> {

    public IQDeviceAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
    }

    public void setDevices(List<IQDevice> devices) {
        clear();
        addAll(devices);
    }

    public void updateDeviceStatus(IQDevice device, IQDeviceStatus status) {
        int position = getPosition(device);
        if (position >= 0) {
            getItem(position).setStatus(status);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        IQDevice device = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(device.getFriendlyName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(device.getStatus().name());
        return row;
    }
}
