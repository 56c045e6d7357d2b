/*
 * Downloads the user list for the current client on a background task and shows it as a swipeable
 * expandable list, one group per user. onCreate starts GetData only when a connection is reported.
 * GetData writes the response body into the shared resultData field off the UI thread, then hands
 * it to SetData on the UI thread. SetData rebuilds lstUser, list_parent and list_child, then
 * installs a swipe-menu creator and an AppAdapter. The adapter reads those two collections
 * directly for every count, item and row. If the request throws, resultData stays empty, SetData's
 * parse fails, and the error is only logged.
 */
package com.sylator.Activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylator.Activities.Swipe.BaseSwipeMenuExpandableListAdapter;
import com.sylator.Activities.Swipe.ContentViewWrapper;
import com.sylator.Activities.Swipe.SwipeMenu;
import com.sylator.Activities.Swipe.SwipeMenuExpandableCreator;
import com.sylator.Activities.Swipe.SwipeMenuExpandableListView;
import com.sylator.Activities.Swipe.SwipeMenuItem;
import com.sylator.Model.UserModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActivity extends AppCompatActivity {
    public LayoutInflater inflater;
    /**
     * Group labels in display order, one user name per entry; SetData replaces this list on each
     * call and the adapter reads it by position.
     */
    public List<String> list_parent;
    TextView txt_Child;
    SwipeMenuExpandableListView expandlist_view;
    /**
     * Maps each group label to its child rows. A duplicate name overwrites the earlier entry while
     * list_parent keeps both, so both groups show the later user's role.
     */
    public HashMap<String, List<String>> list_child;
    ArrayList<UserModel> lstUser = new ArrayList<>();
    /**
     * Written by GetData.doInBackground and read by its onPostExecute; it keeps its previous value
     * if the request throws before the body is read.
     */
    private String resultData = "";

    AppAdapter mAppAdapter;
    private List<ApplicationInfo> mAppList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        this.getActionBar();

        // Without a reported connection nothing is requested and the list is never filled.
        if (modStatic.isInternetAvailable(UserActivity.this)) {
            GetData mData = new GetData("", "");
            mData.execute();
        }
    }

    /**
     * Parses a JSON array whose objects each hold Name and RoleName. A missing key or malformed
     * text throws and is caught below, so no adapter is installed, but lstUser keeps the entries
     * parsed before the failure.
     */
    public void SetData(String JsonData) {
        try {
            lstUser.clear();
            list_parent = new ArrayList<>();
            list_child = new HashMap<>();
            JSONArray jArray = new JSONArray(JsonData);
            // An empty array installs no swipe menu and no adapter.
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    UserModel oUserModel = new UserModel();
                    JSONObject json_data = jArray.getJSONObject(i);
                    oUserModel.NameSurname = json_data.getString("Name");
                    oUserModel.UserRoles = json_data.getString("RoleName");
                    lstUser.add(oUserModel);
                    // One group per user, its role as the only child.
                    list_parent.add(oUserModel.NameSurname);
                    list_child.put(oUserModel.NameSurname, Collections.singletonList(oUserModel.UserRoles));
                }

                // createGroup adds no items to group menus; only child menus receive the two
                // buttons built by createMenu.
                SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {
                    @Override
                    public void createChild(SwipeMenu menu) {
                        createMenu(menu);
                    }

                    @Override
                    public void createGroup(SwipeMenu group) {
                    }

                    // Adds two items of width 150: the edit icon on green, then the delete icon on
                    // red. The menu shows them in the order they are added here.
                    private void createMenu(SwipeMenu menu) {
                        // create "open" item
                        SwipeMenuItem openItem = new SwipeMenuItem(
                                getApplicationContext());
                        // set item background
                        openItem.setBackground(new ColorDrawable(Color.GREEN));
                        // set item width
                        openItem.setWidth(150);
                        // set item icon
                        openItem.setIcon(R.drawable.listedit);
                        // add to menu
                        menu.addMenuItem(openItem);

                        // create "delete" item
                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                getApplicationContext());
                        // set item background
                        deleteItem.setBackground(new ColorDrawable(Color.RED));
                        // set item width
                        deleteItem.setWidth(150);
                        // set a icon
                        deleteItem.setIcon(R.drawable.listdelete);
                        // add to menu
                        menu.addMenuItem(deleteItem);
                    }
                };
                // Looked up here rather than in onCreate, so this field stays null until a
                // non-empty response has been parsed.
                expandlist_view = findViewById(R.id.userExpandlist);
                // set creator
                expandlist_view.setMenuCreator(creator);

                // the caller may ask for the menu to stick in place
                boolean stickMode = getIntent().getBooleanExtra("stick_mode", false);
                if (stickMode) {
                    expandlist_view.setmMenuStickTo(1);
                }

                // The adapter reads list_parent and list_child, built from lstUser above.
                mAppAdapter = new AppAdapter();
                expandlist_view.setAdapter(mAppAdapter);

                expandlist_view.setClickable(true);

                // remove default group indicator
                expandlist_view.setGroupIndicator(null);
            }
        } catch (Exception ex) {
            // Catches failures from every step above, so a bad response is only logged instead of
            // ending the activity.
            Log.e("Error", ex.getMessage());
        }
    }
    /**
     * Serves user names as groups and roles as children to the swipe list. It holds no copies, so
     * it reads whatever lists SetData last assigned to the outer fields.
     */
    class AppAdapter extends BaseSwipeMenuExpandableListAdapter {
        public ArrayList<Integer> days = new ArrayList<>();

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Cycles child positions through three view types; for example, child 4 gets type 1.
            // Results must stay below the 3 returned by getChildTypeCount.
            return childPosition % 3;
        }

        @Override
        public int getChildTypeCount() {
            return 3;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // Same scheme for groups; for example, group 5 gets type 2.
            return groupPosition % 3;
        }

        @Override
        public int getGroupTypeCount() {
            return 3;
        }

        @Override
        public int getGroupCount() {
            return list_parent.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Looks up the group's name, then that name's child list. With the one-role lists
            // SetData builds, this is 1 for every group.
            return list_child.get(list_parent.get(groupPosition)) .size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list_parent.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list_child.get(list_parent.get(groupPosition)) .get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds returns false: an id follows the
            // position, not the user, when the lists are rebuilt.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @SuppressWarnings("deprecation")
        @Override
        public ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded,
                                                          View convertView, ViewGroup parent)
        {
            // Tells the swipe list whether a recycled row was passed in; true whenever convertView
            // is not null.
            boolean bReUsable = false;
            if (convertView == null)
            {
                // Constructing the ViewHolder already tags the row with itself, so setTag stores
                // the same object a second time.
                convertView = View.inflate(getApplicationContext() , R.layout.lst_usersparent, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            else
            {
                bReUsable = true;
            }

            String sText= (String) getGroup(groupPosition);
            if (convertView == null) {
                inflater = (LayoutInflater) UserActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
//inflate your customlayout for the textview
                convertView = inflater.inflate(R.layout.listview_child, null);

            }


            // The name view is found on every bind, whether the row is new or recycled.
            TextView txt_UserName= convertView.findViewById(R.id.txtuser);

            txt_UserName.setText(sText);

            return new ContentViewWrapper(convertView, bReUsable);
        }

        class ViewHolder
        {
            TextView tv_name;
            ImageView iv_icon;

            public ViewHolder(View view)
            {
                view.setTag(this);
            }
        }



        @SuppressWarnings("deprecation")
        @Override
        public ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition,
                                                          boolean isLastChild, View convertView, ViewGroup parent)
        {
            boolean bReUsable = false;
            if (convertView == null)
            {
                // Child rows carry no holder; the role text view is looked up on each bind.
                convertView = View.inflate(getApplicationContext() , R.layout.listview_child, null);

            }
            else
            {
                bReUsable = true;
            }

            // The role string for this group's user, taken from list_child.
            String sText = (String) getChild(groupPosition, childPosition);
            ((TextView) convertView.findViewById(R.id.txt_items)).setText(sText);


            if (convertView == null) {
                inflater = (LayoutInflater) UserActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
//inflate your customlayout for the textview
                convertView = inflater.inflate(R.layout.listview_child, null);
            }

            return new ContentViewWrapper(convertView, bReUsable);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        /**
         * Every child and every group may be swiped open, and every child is selectable.
         */
        @Override
        public boolean isChildSwipable(int groupPosition, int childPosition)
        {
            return true;
        }

        @Override
        public boolean isGroupSwipable(int groupPosition)
        {
            return true;
        }

        @Override
        public ArrayList<Integer> getCurrentEditTextContent() {
            return days;
        }
    }

    /**
     * Fetches the user list off the UI thread and passes the body to SetData on the UI thread. The
     * constructor stores two codes, while the request reads the client id and token from
     * modStatic.
     */
    public class GetData extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;
        GetData(String C_CODE, String H_CODE)
        {
            mC_CODE = C_CODE;
            mH_CODE = H_CODE;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try
            {
                // ClientName is appended directly, so the base address in modStatic has to end
                // where a query parameter can follow.
                URL url = new URL(modStatic.urlGetUserList + "ClientName=" + modStatic.EspID);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Sends the shared access token as a bearer credential; the connect and read
                // timeouts use the same modStatic value.
                conn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                conn.setConnectTimeout(modStatic.timeout);
                conn.setReadTimeout(modStatic.timeout);
                try {
                    // getInputStream throws for HTTP error statuses, which skips the assignment to
                    // resultData and reaches the outer catch.
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, so lines are joined without separators; the JSON
                    // stays parseable because it never relies on raw newlines.
                    while ((line = in.readLine()) != null)
                    {
                        sb.append(line);
                    }

                    in.close();
                    resultData = sb.toString();
                }
                finally
                {
                    // Disconnects whether or not reading succeeded; the reader is closed only on
                    // the success path.
                    conn.disconnect();
                }

            } catch (Exception e)
            {
                Log.e("ERROR", e.getMessage(), e);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread, which SetData needs because it looks up and configures views.
            SetData(resultData);
        }
    }
}
