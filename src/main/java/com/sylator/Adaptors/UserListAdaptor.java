/*
 * Expandable list adapter whose groups are the titles in list_parent and whose children are the
 * strings list_child maps each title to. Only group header rows are built, showing the title in
 * txtuser of lst_usersparent. The public fields have no constructor to set them, so the caller has
 * to assign list_parent, list_child and context before the list first asks for counts or views.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sylator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class UserListAdaptor extends BaseExpandableListAdapter {
    public List<String> list_parent;
    /**
     * Keyed by group title; two groups with the same title share one child list.
     */
    public HashMap<String, List<String>> list_child;
    public TextView txt_child, txtDays;
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<Integer> days = new ArrayList<Integer>();



    @Override
    public int getGroupCount() {
        return list_parent.size();
    }

    /**
     * Every group reports the length of its own list in list_child, found by the group's title.
     */
    @Override
    public int getChildrenCount(int gropu_position) {
        return list_child.get(list_parent.get(gropu_position)).size();
    }

    @Override
    public Object getGroup(int group_position) {
        return list_parent.get(group_position);
    }

    @Override
    public Object getChild(int group_position, int child_position) {
        // A title with no entry in list_child makes the map return null, and the following get
        // throws.
        return list_child.get(list_parent.get(group_position)).get(child_position);
    }


    @Override
    public long getGroupId(int group_position) {
        return group_position;
    }

    @Override
    public long getChildId(int group_position, int child_position) {
        return child_position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the lists change, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int group_position, boolean is_expand, View view, ViewGroup parent) {
        String group_title = (String) getGroup(group_position);
        // A recycled header is reused; only a missing one is inflated from the context's inflater.
        if (view == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lst_usersparent, null);
        }
        TextView txt_list = view.findViewById(R.id.txtuser);
        txt_list.setText(group_title);
        return view;
    }

    @Override
    public View getChildView(int group_position, int child_position, boolean is_last_child, View view, ViewGroup parent) {
       return null;
    }

    @Override
    public boolean isChildSelectable(int group_position, int child_position) {
        // Child rows report as not selectable.
        return false;
    }
}
