/*
 * Lists AirConditionerModel entries by brand, inflating one lst_ssid row per position and putting
 * the entry's Brand into txtBrand. The list from the constructor is kept by reference, so count
 * and items follow that list.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylator.Activities.AirConditionerActivity;
import com.sylator.Model.AirConditionerModel;
import com.sylator.R;

import java.util.ArrayList;

public class AirConditionerAdaptor extends BaseAdapter {
    private ArrayList<AirConditionerModel> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private String mChooseMenu = "";

    public AirConditionerAdaptor(AirConditionerActivity _activity, ArrayList<AirConditionerModel> list) {
        mInflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //put items in array
        mData = list;
    }

    @Override
    public int getCount() { return mData.size(); }

    @Override
    public Object getItem(int i) { return mData.get(i); }

    /**
     * Ids are the positions themselves, so an item's id changes if the list order changes.
     */
    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Each call inflates a new row and ignores convertView, so no row is recycled.
        View itemView = mInflater.inflate(R.layout.lst_ssid, null);

        String Brand = mData.get(i).Brand;
        TextView brandText = itemView.findViewById(R.id.txtBrand);
        brandText.setText(Brand);
        return itemView;

    }
}
