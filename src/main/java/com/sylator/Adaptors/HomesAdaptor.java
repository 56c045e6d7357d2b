/*
 * Binds a list of HomesModel entries to list_homes rows, setting only each entry's LocationName
 * into txtHomesA. The list is held by reference, so getCount follows its current size.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylator.Activities.HomesActivity;
import com.sylator.Model.HomesModel;
import com.sylator.R;

import java.util.ArrayList;

public class HomesAdaptor extends BaseAdapter {

    private ArrayList<HomesModel> mData = new ArrayList<HomesModel>();
    private LayoutInflater mInflater;

    private String mChooseMenu = "";

    public HomesAdaptor(HomesActivity activity, ArrayList<HomesModel> _mData) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Item ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A fresh row is inflated on every call and convertView is never reused, so nothing from
        // an earlier row can carry over.
        vi = mInflater.inflate(R.layout.list_homes, null);
        String C_CODE = mData.get(position).ClientID;
        String C_LONGNAME = mData.get(position).ClientName;
        String ModeName = mData.get(position).ModeName;
        String ModeTemp = mData.get(position).ModeTemp;
        String ModeFan = mData.get(position).ModeFan;
        String DeviceState = mData.get(position).DeviceState;

        TextView textView = vi.findViewById(R.id.txtHomesA);
        textView.setText(mData.get(position).LocationName);
        return vi;
    }
}
