/*
 * Supplies list rows for AirConditionerModel entries, inflating one list_airconmodel row per
 * position from the list the activity passes in, which it keeps by reference rather than copying.
 * getView chooses the condition image from the Tekrar and Tekrar2 fields. It shows a remote icon
 * only when Tekrar is "1" and writes the Brand text into the row.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylator.Activities.AirConRemoteActivity;
import com.sylator.Model.AirConditionerModel;
import com.sylator.R;

import java.util.ArrayList;

public class AirConModelAdaptor extends BaseAdapter {
    private ArrayList<AirConditionerModel> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private String mChooseMenu = "";

    public AirConModelAdaptor(AirConRemoteActivity _activity, ArrayList<AirConditionerModel> list) {
        mInflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //put items in array
        mData = list;
    }

    @Override
    public int getCount() { return mData.size(); }

    @Override
    public Object getItem(int i) { return mData.get(i); }

    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is never reused, so scrolling builds
        // fresh views each time.
        View itemView = mInflater.inflate(R.layout.list_airconmodel, null);

        ImageView imgCond = itemView.findViewById(R.id.imgCond);
        // Only when both flags equal "1" does the row get onicon; a pair such as "1" and "0" gets
        // officon. A null Tekrar or Tekrar2 throws NullPointerException here.
        if(mData.get(i).Tekrar.equals("1") && mData.get(i).Tekrar2.equals("1"))
            imgCond.setImageResource(R.drawable.onicon);
        else
            imgCond.setImageResource(R.drawable.officon);


        String Brand = mData.get(i).Brand;
        ImageView txtChecked = itemView.findViewById(R.id.txtChecked);
        if(mData.get(i).Tekrar.equals("1")) {
            Drawable mDrawable =  itemView.getResources().getDrawable(R.drawable.remote2);
            txtChecked.setImageDrawable(mDrawable);
            txtChecked.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the icon's space, so brand texts stay aligned
            // whether or not the icon shows.
            txtChecked.setVisibility(View.INVISIBLE);
        }
        TextView brandText = itemView.findViewById(R.id.txtCondModel);
        brandText.setText(Brand);
        return itemView;

    }
}
