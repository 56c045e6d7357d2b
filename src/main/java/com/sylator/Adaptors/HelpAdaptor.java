/*
 * Lists help topics, inflating one lst_helptopic row per HelpModel and showing its MainTopic text.
 * The list from the constructor is used directly, so rows follow that list's contents and size.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylator.Help.HelpActivity;
import com.sylator.Model.HelpModel;
import com.sylator.R;

import java.util.ArrayList;

public class HelpAdaptor extends BaseAdapter {
    private ArrayList<HelpModel> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private String mChooseMenu = "";

    public HelpAdaptor(HelpActivity _activity, ArrayList<HelpModel> list) {
        mInflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //put items in array
        mData = list;
    }

    @Override
    public int getCount() { return mData.size(); }

    @Override
    public Object getItem(int i) { return mData.get(i); }

    /**
     * The id is the position itself, so it shifts if the list order changes.
     */
    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call; convertView is ignored.
        View itemView = mInflater.inflate(R.layout.lst_helptopic, null);

        String topic = mData.get(i).MainTopic;
        TextView txtTopic = itemView.findViewById(R.id.txtHelpTopic);
        txtTopic.setText(topic);
        return itemView;

    }
}
