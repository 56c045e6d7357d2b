/*
 * Collects a Wi-Fi SSID and password, checks them, and sends them over a socket to the host and
 * port held in modStatic, then moves to the map screen when the reply matches. A broadcast
 * receiver fills a list of nearby networks, strongest first, after onResume starts a scan, and
 * tapping a row copies its name into the SSID box. The save button runs the checks and starts
 * Post, which makes the socket call off the main thread and passes the reply to onPostExecute
 * through the veri_string field. A DM marker received in the intent is passed on to the next
 * screen.
 */
package com.sylator.Activities.Process;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sylator.Activities.MapsActivity;
import com.sylator.Activities.Socket.SimpleSocketClient;
import com.sylator.Adaptors.WifiListAdaptor;
import com.sylator.Model.WifiListModel;
import com.sylator.Model.WlanParameter;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

public class DeviceParameter extends AppCompatActivity {
    EditText edtSsid;
    EditText edtPassA;
    ProgressDialog pDialog;
    EditText edtName;
    EditText edtPass;
    Bundle extras;
    String resultIndoor;
    WifiManager wifi;

    CountDownTimer timer;
    /**
     * Holds the SSID and both password entries from the last save click; Post reads Ssid and
     * Password from it on its background thread.
     */
    WlanParameter param = new WlanParameter();
    /**
     * Raw reply of the last socket send; written in doInBackground and read in onPostExecute,
     * which AsyncTask runs after it.
     */
    String veri_string = "";
    ListView list_wifilist;
    String ID = "";
    String ESP_ID = "";
    Boolean chkInternet = false;
    /**
     * True while wifi_receiver is registered, so onPause unregisters it at most once; onReceive
     * and onPause both clear it after unregistering.
     */
    boolean receiverRegistered = false;
    int size = 0;
    WifiListAdaptor wifiListAdaptor;
    List<ScanResult> wifiResults;
    /**
     * Holds either the DM extra string or an empty string; CheckInternet forwards DM only when it
     * is non-empty.
     */
    Object state = "";
    private String resultData = "";
    /**
     * Backing list of the adapter; scanWifiNetworks clears it and wifi_receiver appends to it,
     * each time followed by notifyDataSetChanged.
     */
    ArrayList<WifiListModel> arrlst_resulWifi = new ArrayList<WifiListModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_parameter);
        getSupportActionBar().setTitle(getResources().getString(R.string.msgTitleParameters));
        Intent intent = getIntent();

        ID = intent.getStringExtra("ID");

        state = intent.getStringExtra("DM");
        if (state == null) {
            state = "";
        }

        list_wifilist = findViewById(R.id.list_wifilist);
        ESP_ID = modStatic.getWifiName(getApplicationContext());

        edtSsid = findViewById(R.id.edtSsid);
        edtPass = findViewById(R.id.edtPass);
        edtPassA = findViewById(R.id.edtPassA);

        edtPass.setTypeface(Typeface.DEFAULT);
        edtPassA.setTypeface(Typeface.DEFAULT);

        edtSsid.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtPassA.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        final Button btnSave = findViewById(R.id.btnSave);

        // A name containing a quote loses its first and last characters, e.g. "Home" with its
        // quotes becomes Home; the check looks for a quote anywhere, not only at both ends.
        if (ID.contains("\"")) {
            ID = ID.substring(1, ID.length() - 1);
        }

        edtSsid.setText(ID);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order and stop at the first failure: empty SSID, empty
                // password, password under 8 characters, empty confirmation, then mismatch. The
                // SSID is taken as typed, while both passwords are trimmed first, so a password
                // typed as "  abc  " counts as 3 characters.
                param.Ssid = edtSsid.getText().toString();
                if (param.Ssid.equals("")) {
                    modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.msgSsidEmpty), DeviceParameter.this);
                } else {
                    param.Password = edtPass.getText().toString().trim();

                    if (param.Password.equals("")) {
                        modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errpass), DeviceParameter.this);
                    } else {
                        param.PasswordA = edtPassA.getText().toString().trim();

                        if (param.Password.length() < 8) {
                            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errorpasslength), DeviceParameter.this);
                        } else if (param.PasswordA.equals("")) {
                            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errpass), DeviceParameter.this);
                        } else if (!param.Password.equals(param.PasswordA)) {
                            modStatic.ShowInfo(getResources().getString(R.string.warning), getResources().getString(R.string.errconfpass), DeviceParameter.this);
                        } else {

                            param.Password = param.Password.trim();
                            // The socket send starts only when modStatic reports Wi-Fi; otherwise
                            // a toast is shown and nothing is sent.
                            if (modStatic.isWifiCheck(getApplicationContext())) {

                                Post post = new Post();
                                post.execute();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }


                }

            }
        });


        // Each missing permission is requested on its own call, all with request code 1.
        int writePermissin = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissin = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        int accessWifi = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        int changeWifi = ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE);

        if (writePermissin != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        if (readPermissin != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        if (accessWifi != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, 1);
        }

        if (changeWifi != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CHANGE_WIFI_STATE}, 1);
        }
        wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // With Wi-Fi off, a toast is shown and Wi-Fi is switched on so that the scan started in
        // onResume can return results.
        if (!wifi.isWifiEnabled()) {
            Toast.makeText(getApplicationContext(), R.string.msgWifiOpen, Toast.LENGTH_LONG).show();
            wifi.setWifiEnabled(true);
        }

        wifiListAdaptor = new WifiListAdaptor(this, arrlst_resulWifi);
        list_wifilist.setAdapter(wifiListAdaptor);
        // A tapped row fills the SSID box with that network's name; the position indexes
        // arrlst_resulWifi directly because it is the adapter's own list.
        list_wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                edtSsid.setText(arrlst_resulWifi.get(myItemInt).WifiName);
            }
        });
    }

    /**
     * Opens MapsActivity in mode R, adding the DM extra when this screen got one, and finishes
     * this activity so Back does not return to the form.
     */
    public void CheckInternet() {
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);

        if (!state.equals("")) {
            intent.putExtra("DM", "DM");
        }
        intent.putExtra("Mode", "R");

        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        int fineLocationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);


        // WIFI Scan registeration
        registerReceiver(wifi_receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Registering before the scan lets the results of scanWifiNetworks reach wifi_receiver;
        // the flag tells onPause it has to unregister.
        receiverRegistered = true;

        // A scan starts on every branch; a missing location permission only adds a request first,
        // checked fine before coarse, so at most one location request is made per resume.
        if (fineLocationCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            scanWifiNetworks();
        } else if (coarseLocationCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            scanWifiNetworks();
        } else {
            scanWifiNetworks();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Results that have not arrived yet are dropped; onResume registers and scans again.
        if (receiverRegistered) {
            unregisterReceiver(wifi_receiver);
            receiverRegistered = false;
        }
    }

    /**
     * Empties the list and asks WifiManager for a new scan; results arrive later through
     * wifi_receiver, so the progress dialog is shown and dismissed within this call.
     */
    private void scanWifiNetworks() {
        pDialog = new ProgressDialog(DeviceParameter.this);
        pDialog.setMessage(getResources().getString(R.string.process));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();
        arrlst_resulWifi.clear();
        wifiListAdaptor.notifyDataSetChanged();
        wifi.startScan();
        Log.d("WifScanner", "scanWifiNetworks");
        Toast.makeText(DeviceParameter.this, R.string.msgScan, Toast.LENGTH_SHORT).show();
        pDialog.dismiss();
    }


    /**
     * Handles one batch of scan results and unregisters itself at once, so a later scan needs
     * onResume to register it again.
     */
    BroadcastReceiver wifi_receiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            Log.d("WifScanner", "onReceive");
            wifiResults = wifi.getScanResults();
            size = wifiResults.size();
            unregisterReceiver(this);
            receiverRegistered = false;
            try {
                // Walks the results from last to first, appending each SSID and level and sorting
                // the list again after every add, so the shown list stays ordered at each step.
                while (size > 0) {
                    size--;
                    WifiListModel model = new WifiListModel();
                    model.WifiName = wifiResults.get(size).SSID;
                    model.WifiRSSI = wifiResults.get(size).level;
                    arrlst_resulWifi.add(model);
                    /// Burada gelen sonuçları RSSI ya göre sıralıyoruz.
                    Collections.sort(arrlst_resulWifi, new Comparator<WifiListModel>() {
                        @Override
                        public int compare(WifiListModel lhs, WifiListModel rhs) {

                            // Negating both levels sorts strongest first: levels -40 and -70
                            // become 40 and 70, and 40 sorts before 70, so the -40 network is
                            // listed first.
                            return Integer.valueOf(-lhs.WifiRSSI).compareTo(-rhs.WifiRSSI);
                        }
                    });
                    wifiListAdaptor.notifyDataSetChanged();

                }
            } catch (Exception e) {
                // Any failure while filling the list is logged and ends the loop; rows already
                // added stay in the list.
                Log.w("WifScanner", "Exception: " + e);
            }
        }
    };


    /**
     * Sends the form to the device off the main thread; a non-cancelable progress dialog covers
     * the screen from onPreExecute until onPostExecute.
     */
    class Post extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(DeviceParameter.this);
            pDialog.setMessage(getResources().getString(R.string.process));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The request has the form Q=S&C=<ssid>&D=<password>, e.g. SSID Home and password
            // abcdefgh give Q=S&C=Home&D=abcdefgh; both values are inserted as typed, so any & or
            // = in them appears unchanged in the text.
            String content = "Q=S&C=" + param.Ssid + "&D=" + param.Password;
            SimpleSocketClient client = new SimpleSocketClient();
            veri_string = client.send(content, modStatic.url, modStatic.port);
            Log.d("HTTP POST CEVAP:", "" + veri_string);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss();
            // Only a reply containing HT500 moves on; any other reply leaves the form open with no
            // message.
            if (veri_string.contains("HT500")) {

                // The second #-separated token is stored as modStatic.EspID, e.g. HT500#A1#x gives
                // A1; the reply must hold at least two tokens here, or nextToken throws.
                StringTokenizer tok = new StringTokenizer(veri_string, "#");
                String str = tok.nextToken();
                str = tok.nextToken();
                modStatic.EspID = str;

                CheckInternet();

            }

        }
    }
}
