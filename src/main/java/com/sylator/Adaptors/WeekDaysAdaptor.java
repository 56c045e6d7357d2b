/*
 * Turns a list of WeekdaysModel entries into one-line rows, each showing the entry's day text, for
 * a list in ProgramModeActivity. The list is kept by reference, so the rows reflect the caller's
 * list at the moment the widget queries it.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylator.Activities.ProgramModeActivity;
import com.sylator.Model.WeekdaysModel;
import com.sylator.R;

import java.util.ArrayList;

public class WeekDaysAdaptor extends BaseAdapter {
    private ArrayList<WeekdaysModel> data = new ArrayList<WeekdaysModel>();
    private String cMenu="";

    private LayoutInflater mInflater;

    public WeekDaysAdaptor(ProgramModeActivity activity, ArrayList<WeekdaysModel> data) {
        super();
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Position is returned as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each row is inflated anew, ignoring convertView.
        View rowView = mInflater.inflate(R.layout.list_weekdays, null);

        String day = data.get(position).day;

        TextView txtWeekDays = rowView.findViewById(R.id.txtWeekDays);
        txtWeekDays.setText(day);
        return rowView;
    }
}
