package bike.bipr.hrservice.multidevicesearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bike.bipr.hrservice.R;

import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult;

import java.util.ArrayList;

/**
 * Shows each search result as its device type, its name (or its device number when it has none)
 * and its last RSSI.
 */
public class ArrayAdapter_MultiDeviceSearchResult extends ArrayAdapter<Activity_MultiDeviceSearchSampler.MultiDeviceSearchResultWithRSSI>
{
    public ArrayAdapter_MultiDeviceSearchResult(Context context, ArrayList<Activity_MultiDeviceSearchSampler.MultiDeviceSearchResultWithRSSI> results)
    {
        super(context, R.layout.layout_multidevice_searchresult, results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_multidevice_searchresult, parent, false);
        }
        Activity_MultiDeviceSearchSampler.MultiDeviceSearchResultWithRSSI result = getItem(position);
        MultiDeviceSearchResult device = result.mDevice;
        String nom = device.getDeviceDisplayName();
        ((TextView)convertView.findViewById(R.id.textView_multiDeviceType)).setText(device.getAntDeviceType().toString());
        ((TextView)convertView.findViewById(R.id.textView_multiDeviceName)).setText(nom != null ? nom : Integer.toString(device.getAntDeviceNumber()));
        // Integer.MIN_VALUE: no RSSI recorded yet.
        ((TextView)convertView.findViewById(R.id.label_RSSI)).setText(result.mRSSI == Integer.MIN_VALUE ? "" : result.mRSSI + " dBm");
        return convertView;
    }
}
