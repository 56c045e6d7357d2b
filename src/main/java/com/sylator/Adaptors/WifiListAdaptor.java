/*
 * Builds rows for a list of Wi-Fi networks held as WifiListModel entries, for the DeviceParameter
 * screen. Each row shows the network name and a signal-strength text that modStatic.getRssiLevel
 * derives from the entry's WifiRSSI value. The list is kept by reference rather than copied.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylator.Activities.Process.DeviceParameter;
import com.sylator.Model.WifiListModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.ArrayList;

public class WifiListAdaptor extends BaseAdapter {
    private ArrayList<WifiListModel> data = new ArrayList<WifiListModel>();
    private String cMenu = "";

    private LayoutInflater mInflater;

    public WifiListAdaptor(DeviceParameter deviceParameter, ArrayList<WifiListModel> data) {
        super();
        this.mInflater = (LayoutInflater) deviceParameter.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated for every position, with no parent attached.
        View rowView = mInflater.inflate(R.layout.list_wifi, null);
        String wifi = data.get(position).WifiName;
        int signallevel = data.get(position).WifiRSSI;

        TextView txtWifiName = rowView.findViewById(R.id.txtWifi);
        txtWifiName.setText(wifi);

        TextView txtRssi = rowView.findViewById(R.id.txtRSSI);
        // The raw RSSI integer is never shown directly; modStatic.getRssiLevel turns it into the
        // text, using the row's context.
        txtRssi.setText(modStatic.getRssiLevel(rowView.getContext(),signallevel));

        return rowView;
    }
}
