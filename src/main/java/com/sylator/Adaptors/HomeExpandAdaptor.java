/*
 * Feeds an expandable list with one group row per location and one child row under each, both
 * built from the same LocationsModel entry at the group's position. Group rows show name, title,
 * temperature and profile image, and draw a border around the location whose stationID equals
 * mCurrentLocation. The child row shows outside and mode temperatures, an icon for the mode parsed
 * from the controller JSON, and two buttons. The select button runs PostDevice; only when its
 * reply contains "success" does it store the station in modStatic.EspID and chain
 * PostgetInitialBundle, which stores device data and starts HomesActivity. The two tasks hand
 * their replies from background to main thread through the adapter's string fields.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sylator.Activities.HomeDetails;
import com.sylator.Activities.HomesActivity;
import com.sylator.Model.LocationsModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeExpandAdaptor extends BaseExpandableListAdapter {

    /**
     * Group position indexes straight into this list, so its order is the display order; rows read
     * it when bound and buttons read it again when clicked.
     */
    public List<LocationsModel> mlist_parent;
    public List<LocationsModel> mlist_child;
    public Context mContext;

    public LayoutInflater inflater;
    /**
     * These view fields are reassigned on every getGroupView/getChildView call, so they refer to
     * whichever row was bound last, not to a particular row.
     */
    public TextView txt_child, txt, txtHomes, txtHomeLocation, txtModDegree;
    public ImageView imgHomeProfile, imgHomeTemp, imgOutsideTemp, imgBorder;
    public TextView txtMeasureDegree, txtMeasureTempAck, txtOutsideDegreeAck, txtOutsideDegree;
    public Button btnSelectedDevice, btnDeviceDetails;

    /**
     * Written by PostgetInitialBundle on its background thread and read in its onPostExecute;
     * emptied on any request failure.
     */
    private String serverResult = "";
    /**
     * Written by PostDevice.doInBackground; set to "" on failure so the "success" check in
     * onPostExecute fails.
     */
    private String resultIndoor = "";
    /**
     * stationID of the selected location, fixed at construction; each row compares its own
     * stationID against it to choose border and button state.
     */
    private String mCurrentLocation = "";

    public static int getAgain = 0;

    public HomeExpandAdaptor(Context mContext, List<LocationsModel> parent_list, String mCurrentLocation) {
        this.mContext = mContext;
        this.mlist_parent = parent_list;
        this.mCurrentLocation = mCurrentLocation;
    }

    @Override
    public int getGroupCount() {
        return mlist_parent.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mlist_parent.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child index itself rather than a data object, since each group has exactly
        // one child and it reads the group's entry.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        try {
            // A recycled row is reused as is; a new one is inflated only when the list passes
            // none.
            if (convertView == null) {
                inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_homes, null);
            }

            imgBorder = convertView.findViewById(R.id.imgBorder);
            imgHomeProfile = convertView.findViewById(R.id.imgHomeProfile);
            txtHomes = convertView.findViewById(R.id.txtHomesA);
            txtHomeLocation = convertView.findViewById(R.id.txtHomeLocation);
            txtModDegree = convertView.findViewById(R.id.txtModDegree);

            String imgPRofile = mlist_parent.get(groupPosition).imageURL;
            String profileLocation = mlist_parent.get(groupPosition).locationTitle;
            String profileName = mlist_parent.get(groupPosition).locationName;

            txtHomes.setText(profileName);
            txtHomeLocation.setText(profileLocation);
            // temperature is a string parsed with Double.valueOf and rounded to one decimal with
            // the default locale, e.g. "21.46" becomes "21.5 °C"; a non-numeric value throws and
            // skips the rest of this row's binding.
            txtModDegree.setText(String.format("%.1f", Double.valueOf(mlist_parent.get(groupPosition).temperature)) + " °C");
            String currentHome = mlist_parent.get(groupPosition).stationID;
            // Only the row whose stationID matches mCurrentLocation shows the border; all others
            // hide it but keep its space (INVISIBLE, not GONE).
            if (currentHome.equals(mCurrentLocation))
                imgBorder.setVisibility(View.VISIBLE);
            else imgBorder.setVisibility(View.INVISIBLE);

            // The URL is compared with the literal text "null"; that case shows the placeholder
            // drawable directly, any other value is loaded by Picasso with the same placeholder
            // shown while loading.
            if (!"null".equals(imgPRofile)) {
                Picasso.get().load(mlist_parent.get(groupPosition).imageURL).placeholder(R.drawable.profilarkaplan).into(imgHomeProfile);
            } else {
                imgHomeProfile.setImageDrawable(convertView.getResources().getDrawable(R.drawable.profilarkaplan));
            }

        } catch (Exception err) {
            // Any binding failure is only logged, and the possibly half-bound row is still
            // returned below.
            Log.e("Error=>", err.getMessage());
        }
        return convertView;
    }


    public void SetPhotos(int groupPosition) {
        try {
            URL url = new URL(mlist_parent.get(groupPosition).imageURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(1500);
            connection.setConnectTimeout(1500);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            connection.getResponseCode();
            InputStream input = connection.getURL().openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(input));
            input.close();
            connection.disconnect();
            imgHomeProfile.setImageBitmap(bitmap);
        } catch (Exception err) {

        }
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Same reuse rule as the group row: inflate only when no recycled view is given.
        if (convertView == null) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lst_homeparameters, null);
        }

        imgHomeTemp = convertView.findViewById(R.id.imgHomeTemp);
        imgOutsideTemp = convertView.findViewById(R.id.imgOutsideTemp);

        txtMeasureDegree = convertView.findViewById(R.id.txtMeasureDegree);
        txtMeasureTempAck = convertView.findViewById(R.id.txtMeasureTempAck);

        txtOutsideDegree = convertView.findViewById(R.id.txtOutsideDegree);
        txtOutsideDegreeAck = convertView.findViewById(R.id.txtOutsideDegreeAck);

        btnSelectedDevice = convertView.findViewById(R.id.btnSelectedDevice);
        btnDeviceDetails = convertView.findViewById(R.id.btnDeviceDetails);

        imgHomeTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.leaf));
        imgOutsideTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.degreehome));

        // Both values are parsed and rounded like the group temperature, but without a try block
        // here, so a non-numeric string throws out of getChildView.
        txtOutsideDegree.setText(String.format("%.1f", Double.valueOf(mlist_parent.get(groupPosition).outsideTemperature)) + " °C");
        txtMeasureDegree.setText(String.format("%.1f", Double.valueOf(mlist_parent.get(groupPosition).modTemperature)) + " °C");

        // controller holds a JSON object as text; if it does not parse or lacks "mode", detail
        // stays "" and the switch below falls to its default icon.
        String jsonMode = mlist_parent.get(groupPosition).controller;
        String detail = "";
        try {
            JSONObject json = new JSONObject(jsonMode);
            detail = json.getString("mode");
        } catch (JSONException e) {
        }

        // The listener looks up the entry when clicked, not when bound. FLAG_ACTIVITY_NEW_TASK
        // lets startActivity work when mContext is not an Activity.
        btnDeviceDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeDetails.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("stationID", mlist_parent.get(groupPosition).stationID);
                mContext.startActivity(intent);
            }
        });


        // With no connection the click does nothing and shows nothing; otherwise the row's
        // stationID is posted as the task's first argument.
        btnSelectedDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modStatic.isInternetAvailable(mContext)) {
                    new PostDevice(mlist_parent.get(groupPosition).stationID, "").execute((Void) null);
                }
            }
        });

        // Every branch, including default, sets imgOutsideTemp, so the mode icon always replaces
        // the image set a few lines above; an unknown mode shows the manual icon.
        switch (detail) {
            case "manual":
                imgOutsideTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_manuel));
                break;
            case "home":
                imgOutsideTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.home3));
                break;
            case "outside":
                imgOutsideTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.outside3));
                break;
            case "night":
                imgOutsideTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.sleep3));
                break;
            case "location":
                imgOutsideTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_konum));
                break;
            case "calendar":
                imgOutsideTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_program));
                break;
            default:
                imgOutsideTemp.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_manuel));
                break;
        }

        // The selected location's select button is disabled and relabelled; every other row gets
        // an enabled select button. The details button is enabled in both cases.
        String currentID = mlist_parent.get(groupPosition).stationID;
        if (currentID.equals(mCurrentLocation)) {
            btnSelectedDevice.setEnabled(false);
            btnSelectedDevice.setText(convertView.getResources().getString(R.string.buttonHomeSelected));
            btnSelectedDevice.setBackground(convertView.getResources().getDrawable(R.drawable.buttonstyleoffgeneral));
            btnDeviceDetails.setEnabled(true);
            btnDeviceDetails.setBackground(convertView.getResources().getDrawable(R.drawable.buttonstylegenerala));
        } else {
            btnSelectedDevice.setText(convertView.getResources().getString(R.string.buttonHomeSelect));
            btnSelectedDevice.setEnabled(true);
            btnSelectedDevice.setBackground(convertView.getResources().getDrawable(R.drawable.buttonstylegenerala));
            btnDeviceDetails.setEnabled(true);
            btnDeviceDetails.setBackground(convertView.getResources().getDrawable(R.drawable.buttonstylegenerala));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int arg0) {
        // Each group always has exactly one child: the parameter panel built in getChildView.
        return 1;
    }


    /**
     * Posts the chosen station to the set-location endpoint off the main thread, then on the main
     * thread starts the device data fetch if the reply reports success.
     */
    public class PostDevice extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE, mH_CODE;

        PostDevice(String c_code, String h_code) {
            mC_CODE = c_code;
            mH_CODE = h_code;
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject postData = new JSONObject();
            try {
                // Request body is a JSON object with the access token and the chosen stationID.
                postData.put("token", modStatic.access_token);
                postData.put("stationID", mC_CODE);
                resultIndoor = modStatic.makeRequest(modStatic.urlPostsetLocationsApi, postData.toString());
            } catch (Exception err) {
                resultIndoor = "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            // Success is a substring test on the raw reply text, so any reply containing "success"
            // anywhere counts; otherwise the task ends without any message.
            if (resultIndoor.contains("success")) {
                // EspID is updated before the follow-up fetch is started.
                modStatic.EspID = mC_CODE;
                new PostgetInitialBundle().execute((Void) null);
            }
        }
    }

    /**
     * Fetches device data into modStatic.initialData, then starts HomesActivity. onPostExecute
     * runs even when the request threw, so initialData is then emptied.
     */
    public class PostgetInitialBundle extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            JSONObject postData = new JSONObject();
            try {
                postData.put("token", modStatic.access_token);
                // The device request sends only the token; the reply text is kept as is for
                // onPostExecute.
                serverResult = modStatic.makeRequest(modStatic.urlGetDeviceApi, postData.toString());
            } catch (Exception err) {
                serverResult = "";
                Log.e("Error==>", err.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            modStatic.initialData = serverResult;
            Intent intent = new Intent(mContext, HomesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

}
