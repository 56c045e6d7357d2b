/*
 * Shows each ListWifiModel's ssid as one lst_ssid row for the DeviceParameter screen, with the
 * list held by reference so the row count follows its current size.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylator.Model.ListWifiModel;
import com.sylator.R;
import com.sylator.Activities.Process.DeviceParameter;

import java.util.ArrayList;

public class ListWifiAdaptor extends BaseAdapter {

    private ArrayList<ListWifiModel> mData = new ArrayList<ListWifiModel>();
    private LayoutInflater mInflater;

    private String mChooseMenu = "";

    public ListWifiAdaptor(DeviceParameter activity,
                           ArrayList<ListWifiModel> _mData) {
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is kept, not copied.
        mData = _mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // convertView is ignored; each call inflates a new row and sets only the ssid text.
        vi = mInflater.inflate(R.layout.lst_ssid, null);
        TextView textView = vi.findViewById(R.id.txtssidnewname);
        textView.setText(mData.get(position).ssid);
        return vi;
    }
}
