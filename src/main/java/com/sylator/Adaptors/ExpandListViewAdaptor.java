/*
 * Backs an expandable list whose groups are the strings in list_parent and whose children are
 * found in list_child under each group's string. Each group row carries a checkbox whose state
 * lives in days, one 0 or 1 per group position. Those entries are filled with zeros on the first
 * group view and updated on each click. Callers read the choices through
 * getCurrentEditTextContent, which hands back the same list the checkboxes write to. Group and
 * child rows both inflate listview_child and reuse convertView when it is given.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sylator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandListViewAdaptor extends BaseExpandableListAdapter {
    public Context context;
    public List<String> list_parent;
    /**
     * Keyed by the strings in list_parent; a group string with no entry makes getChild and
     * getChildrenCount throw NullPointerException.
     */
    public HashMap<String, List<String>> list_child;
    public LayoutInflater inflater;
    public TextView txt_child,txtDays;

    /**
     * Entry n is 1 when group n's box is checked and 0 otherwise; empty until getGroupView first
     * runs.
     */
    public ArrayList<Integer> days = new ArrayList<Integer>();

    public ExpandListViewAdaptor(Context context, List<String> list_parent,
                                     HashMap<String, List<String>> list_child) {
        this.context = context;
        this.list_parent = list_parent;
        this.list_child = list_child;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group's string first, then takes the child at childPosition from that
        // group's list.
        return list_child.get(list_parent.get(groupPosition)).get(
                childPosition);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return list_child.get(list_parent.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list_parent.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return list_parent.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupText = (String) getGroup(groupPosition);
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_child, null);
        }

        CheckBox txt_day = convertView.findViewById(R.id.checkBoxDays);

        // days only grows here, from empty to seven zeros on the first group view. After that,
        // days.get and days.set accept group positions 0 to 6, and position 7 or higher throws
        // IndexOutOfBoundsException.
        if(days.size() < 7)
            for (int i = 0; i< 7; i++)
                days.add(0);

        // The box shows this group's entry in days, also on a row recycled from another group
        txt_day.setChecked(days.get(groupPosition) == 1);

        // A new listener replaces the old one each time a row is bound, so a recycled checkbox
        // writes to the group it now shows, not the one it was first made for.
        txt_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles before calling onClick, so isChecked already holds the
                // new state and the stored value matches the box.
                if (((CheckBox) v).isChecked()){
                    days.set(groupPosition,1);
                }
                else {
                    days.set(groupPosition,0);
                }

            }
        });

        txtDays = convertView.findViewById(R.id.chk_parent);
        txtDays.setText(groupText);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_child, null);

        }

        txt_child = convertView.findViewById(R.id.txt_items);
        txt_child.setText(childText);

        return convertView;
    }

    /**
     * Returns the live days list, not a copy, so later clicks keep changing what the caller holds;
     * before any group view is built it is empty.
     */
    public ArrayList<Integer> getCurrentEditTextContent() {
        return days;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as not stable.
        return false;
    }
}
