/*
 * Shows and edits one weekday's schedule for a device as a grid of 48 half-hour buttons, each
 * cycling through four states, and loads and saves that schedule over HTTP. onCreate builds the
 * grid with view ids 0 to 47 and starts GetWeekMobile. SetWeekMobile turns the fetched 48-letter
 * string of E, D, K and U into button tags "0" to "3". PostProgram does the reverse and posts the
 * letters under the chosen weekday's JSON key. The field Saat is the running time label shared by
 * grid building and decoding. The activity also starts and binds an MQTT service and talks to it
 * through Messenger messages whose replies reach ServiceHandler; after a successful save it
 * publishes a command to the device's topic.
 */
package com.sylator.Activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.sylator.MQTT.MQTTservice;
import com.sylator.Model.WeekdaysModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDaysActivity extends AppCompatActivity {

    /**
     * Weekday index "0" to "6" from the "day" extra. SetWeekMobile and PostProgram both map it to
     * the JSON keys Monday through Sunday, and any other value makes both skip the day field
     * entirely.
     */
    String SeciliGun;
    /**
     * Title from the "gun" extra; it is only shown in the action bar.
     */
    String Gun = "";
    ActionBar actionBar;
    /**
     * Reply body of the save request. PostProgram writes it on its worker thread and reads it in
     * its onPostExecute on the main thread; it stays null until a request returns.
     */
    String resultProgram;
    /**
     * Response body of GetWeekMobile. It stays null until a fetch succeeds, and null makes
     * SetWeekMobile return without touching the grid.
     */
    String resultWeekMobile;
    /**
     * Next view id to give a grid button. onCreate assigns 0 to 47 in row-major order, so slot c
     * can later be found with findViewById(c); the counter ends at 48.
     */
    int ID = 0;
    /**
     * Running time label, advanced half an hour per slot: "00:00", "00:30", "1:00", "1:30" up to
     * "23:30". Hours after the first are rebuilt with String.valueOf and so are not zero padded.
     * After the 48 steps in onCreate it reads "24:00", which is why SetWeekMobile resets it before
     * relabelling.
     */
    String Saat = "00:00";

    /**
     * Null until onServiceConnected. Every send below dereferences it, so requests may only be
     * sent while the service is connected; a publish before that is reported and dropped.
     */
    private Messenger service = null;
    /**
     * Passed as replyTo on every request, so the service's answers are delivered to
     * ServiceHandler.handleMessage on the thread that created this activity.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());
    /**
     * Null when onCreate found no connection; the onResume and onPause guards rely on that.
     */
    private PushReceiver pushReceiver;
    private IntentFilter intentFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_days);

        // Receiver, service start, grid and first fetch all depend on this check. Without a
        // connection only a toast appears, and the layout's save button gets no listener.
        if(modStatic.isInternetAvailable(ProgramDaysActivity.this)){

            Intent intent = getIntent();
            SeciliGun = intent.getStringExtra("day");
            Gun = intent.getStringExtra("gun");

            actionBar = getSupportActionBar();
            actionBar.setTitle(Gun);

            // This action string is the same literal that onServiceConnected sends to the service
            // as "intentname", so the two must be changed together.
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
            pushReceiver = new PushReceiver();
            registerReceiver(pushReceiver, intentFilter, null, null);

            // The service is started here, not only bound, because onStart binds with flags 0, and
            // such a bind does not create the service by itself.
            startService(new Intent(ProgramDaysActivity.this, MQTTservice.class));

            final TableLayout tablelayout = findViewById(R.id.tablelayout);
            Button savebtn = findViewById(R.id.btnSaveProgram);

            // 12 rows of 4 buttons give 48 slots, one per half hour of the day. Button k shows the
            // k-th time in Saat's sequence; for example, button 5 shows "2:30".
            for(int rows=0; rows<12; rows++) {
                final TableRow row = new TableRow(this);
                row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
                tablelayout.addView(row );

                for(int columns=0; columns<4; columns++) {
                    final Button content = new Button(this);
                    content.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,(float) 2));
                    content.setText(getResources().getString(R.string.home) + "\n" + Saat);
                    // The id equals the slot index. SetWeekMobile and PostProgram rely on this to
                    // reach slot c with findViewById(c).
                    content.setId(ID);
                    // The tag "0" to "3" is the slot's state. Every button starts in state "0"
                    // with the home label until SetWeekMobile applies the fetched schedule.
                    content.setTag("0");
                    content.setBackgroundResource(R.drawable.btndinamikgenel);
                    content.setPadding(3, 1, 3, 1);
                    content.setTextSize(12);
                    content.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));

                    content.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // View.findViewById matches the view itself first, so this yields the
                            // clicked button.
                            Button btntime = v.findViewById(v.getId());
                            String gettext = btntime.getText().toString();

                            //Extract Time
                            StringTokenizer stringTokenizer = new StringTokenizer(gettext, "\n");
                            stringTokenizer.nextToken(); // skip the label
                            // Every label in this file is written as "label\ntime", so the second
                            // token is the time. The time is kept while the label changes; a label
                            // containing a newline would shift the tokens.
                            String time = stringTokenizer.nextToken();

                            // Each click moves the state one step around the cycle 0 to 1 to 2 to
                            // 3 and back to 0, updating background, label and tag together. The
                            // letters E, D, K and U used by SetWeekMobile and PostProgram follow
                            // the same numbering.
                            if(v.getTag().equals("0")){
                                btntime.setBackgroundResource(R.drawable.btndinamikdisari);
                                btntime.setText(getResources().getString(R.string.outside) + "\n" + time);
                                v.setTag("1");
                            }
                            else if(v.getTag().equals("1")) {
                                btntime.setBackgroundResource(R.drawable.btndinamikkonum);
                                btntime.setText(getResources().getString(R.string.fa_power)  + "\n" + time);
                                v.setTag("2");
                            }
                            else if(v.getTag().equals("2")) {
                                btntime.setBackgroundResource(R.drawable.btndinamikuyku);
                                btntime.setText(getResources().getString(R.string.uyku) + "\n" + time);
                                v.setTag("3");
                            }
                            else if(v.getTag().equals("3")) {
                                btntime.setBackgroundResource(R.drawable.btndinamikgenel);
                                btntime.setText(getResources().getString(R.string.home) + "\n" + time);
                                v.setTag("0");
                            }
                        }
                    });

                    // Incremented after setId, so the next button in row-major order gets the next
                    // slot index.
                    ID++;

                    //Saat arttır
                    if(Saat.contains(":00")){
                        Saat = Saat.replace(":00", ":30");
                    }
                    else {
                        // A "h:30" time is parsed and its hour incremented: "9:30" gives "10:00".
                        // The ":00" branch then turns "10:00" into "10:30".
                        StringTokenizer stringTokenizer1 = new StringTokenizer(Saat, ":");
                        String hours = stringTokenizer1.nextToken();
                        int hour = Integer.valueOf(hours);
                        hour++;
                        hours = String.valueOf(hour);
                        Saat = hours + ":00";
                    }

                    row.addView(content);
                }
            }

            // Connectivity is checked again at click time, since it may have changed after
            // onCreate.
            savebtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(modStatic.isInternetAvailable(ProgramDaysActivity.this)) {
                        new PostProgram().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if(modStatic.isInternetAvailable(ProgramDaysActivity.this)) {
                // Started only after the grid loop, so the 48 buttons with ids 0 to 47 exist when
                // SetWeekMobile runs from onPostExecute.
                new GetWeekMobile().execute();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }
    }


    //Mqtt Connection
    @Override
    protected void onStart() {
        super.onStart();
        // Flags 0 binds without auto-creating the service. The connection forms once the service
        // started in onCreate is running, and serviceConnection then registers this client.
        bindService(new Intent(this, MQTTservice.class), serviceConnection, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the bind from onStart. The service stays started, because it was launched with
        // startService.
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so the receiver only listens while the
        // activity is in the foreground. The receiver only exists when internet was available in
        // onCreate.
        if (pushReceiver != null) {
            registerReceiver(pushReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // Replaces any previous Messenger; from here on the publish and subscribe helpers can
            // send.
            service = new Messenger(iBinder);

            // register this client for push broadcasts
            Bundle data = new Bundle();
            // Request code 0 carries the broadcast action this activity listens for. It is sent
            // with replyTo, so the answer comes back to ServiceHandler case 0.
            data.putCharSequence("intentname", "com.rfesoft.www.clientprocess.MQTT.PushReceived");

            Message msg = Message.obtain(null, 0);
            msg.setData(data);
            msg.replyTo = serviceHandler;
            try {
                service.send(msg);
            } catch (RemoteException e) {
                // A RemoteException is only printed, and the registration is not attempted again
                // until the next connection.
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Codes 0, 1 and 2 match the three requests sent from this activity: register in
            // onServiceConnected, subscribe, and publish.
            switch (msg.what) {
                case 0:
                case 1:
                case 2:
                    Bundle data = msg.getData();
                    if (data != null) {
                        // Bundle.getBoolean yields false when "status" is absent, so a reply
                        // without that key shows the toast as well.
                        if (!Boolean.valueOf(data.getBoolean("status")))
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgRegisterSucc), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    // Any other code gets Handler's default handling.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Registered for the action in intentFilter; it receives the pushes the service broadcasts
     * under that action.
     */
    public class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("topic");
            intent.getStringExtra("message");
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, ProgramModeActivity is started explicitly and this
        // activity is finished, so back lands on a fresh ProgramModeActivity.
        super.onBackPressed();
        Intent ıntent = new Intent(getApplicationContext(), ProgramModeActivity.class);
        startActivity(ıntent);
        finish();
    }

    /**
     * Publishes Mesaj on the topic named by modStatic.EspID, so commands go to the device whose
     * schedule is being edited.
     */
    public void AskDevice(String Mesaj) {
        addPublishButtonListener(modStatic.EspID, Mesaj);
    }


    /**
     * Sends request code 1 with the topic to subscribe to; the service's reply arrives in
     * ServiceHandler case 1.
     */
    private void addSubscribeButtonListener(String Topic) {

        Bundle data = new Bundle();
        data.putCharSequence("topic", Topic);

        Message msg = Message.obtain(null, 1);
        msg.setData(data);
        msg.replyTo = serviceHandler;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void addPublishButtonListener(String Topic, String Mesaj) {
        if (service == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgRegisterSucc), Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle data = new Bundle();
        data.putCharSequence("topic", Topic);
        data.putCharSequence("message", Mesaj);

        // Request code 2 carries both topic and message; its reply is handled by ServiceHandler
        // case 2.
        Message msg = Message.obtain(null, 2);
        msg.setData(data);
        msg.replyTo = serviceHandler;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the device's weekly schedule on a worker thread and hands the body to SetWeekMobile
     * on the main thread, where buttons may be changed.
     */
    public class GetWeekMobile extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = null;
                // EspID is appended directly after the base URL, so modStatic.urlGetWeekMobile
                // must already end where a query parameter can start.
                URL url = new URL(modStatic.urlGetWeekMobile + "EspID=" + modStatic.EspID);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Authenticated with the bearer token held in modStatic.access_token.
                connection.setRequestProperty("Authorization","Bearer "+modStatic.access_token);
                // The same timeout applies to connecting and to reading, so a slow server ends the
                // task through the catch below instead of hanging it.
                connection.setConnectTimeout(modStatic.timeout);
                connection.setReadTimeout(modStatic.timeout);
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, so a multi-line body is joined into one string.
                    // That still parses as JSON.
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }

                    bufferedReader.close();
                    resultWeekMobile = builder.toString();
                }
                finally {
                    // Disconnect is in finally, so the connection is released even when reading
                    // throws.
                    connection.disconnect();
                }
            }

            catch (Exception e) {
                // Any failure, such as a bad URL, a timeout, or an error status that makes
                // getInputStream throw, is only logged. resultWeekMobile keeps its previous value.
                Log.e("ERROR", e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground, whether or not the fetch succeeded.
            SetWeekMobile(resultWeekMobile);
        }
    }

    /**
     * Applies one weekday's schedule from a JSON array of objects keyed by weekday name. SeciliGun
     * "0" to "6" selects Monday to Sunday, and the seven branches differ only in that key.
     */
    public void SetWeekMobile(String result){
        try {
            // Reset first because grid building in onCreate leaves Saat at "24:00". Without it,
            // button 0 would be relabelled "24:00" instead of "00:00".
            Saat = "00:00";
            // Null means the fetch failed; the grid then keeps the all-home state from onCreate.
            if (result == null) {
                return;
            }
            // A body that is not a JSON array throws JSONException, which the catch at the end
            // swallows, leaving the grid unchanged.
            JSONArray jsonArray = new JSONArray(result);
            if(jsonArray.length()>0){
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The model only holds the selected day's string while it is decoded.
                    WeekdaysModel weekmodel = new WeekdaysModel();

                    if(SeciliGun.equals("0")){
                        // getString throws JSONException when the object has no key for this day,
                        // so nothing is applied from that object.
                        weekmodel.day = jsonObject.getString("Monday");
                        // The day string is read one letter per slot for 48 slots, so it needs at
                        // least 48 characters. Letter c sets button c: E gives tag "0", D "1", K
                        // "2", U "3". For example, "EEDK" at the start leaves buttons 0 and 1 at
                        // home with 00:00 and 00:30, makes button 2 outside at 1:00, and puts
                        // button 3 in state "2" at 1:30.
                        for (int c = 0; c < 48; c++) {
                            String Durum = weekmodel.day.substring(c,c+1);
                            // A letter other than E, D, K or U matches no case and leaves button c
                            // as it is. The time below still advances, so labels stay in step with
                            // the button index.
                            switch (Durum){
                                case "E" :
                                    Button btnEv = findViewById(c);
                                    btnEv.setBackgroundResource(R.drawable.btndinamikgenel);
                                    btnEv.setText(getResources().getString(R.string.home) + "\n" + Saat);
                                    btnEv.setTag("0");
                                    break;
                                case "D" :
                                    Button btnDisari = findViewById(c);
                                    btnDisari.setBackgroundResource(R.drawable.btndinamikdisari);
                                    btnDisari.setText(getResources().getString(R.string.outside) + "\n" + Saat);
                                    btnDisari.setTag("1");
                                    break;
                                case "K" :
                                    Button btnKonum = findViewById(c);
                                    btnKonum.setBackgroundResource(R.drawable.btndinamikkonum);
                                    btnKonum.setText(getResources().getString(R.string.fa_power) + "\n" + Saat);
                                    btnKonum.setTag("2");
                                    break;
                                case "U" :
                                    Button btnUyku = findViewById(c);
                                    btnUyku.setBackgroundResource(R.drawable.btndinamikuyku);
                                    btnUyku.setText(getResources().getString(R.string.uyku) + "\n" + Saat);
                                    btnUyku.setTag("3");
                            }
                            //Saat arttır
                            if(Saat.contains(":00")){
                                Saat = Saat.replace(":00", ":30");
                            }
                            else {
                                StringTokenizer stringTokenizer1 = new StringTokenizer(Saat, ":");
                                String hours = stringTokenizer1.nextToken();
                                int hour = Integer.valueOf(hours);
                                hour++;
                                hours = String.valueOf(hour);
                                Saat = hours + ":00";
                            }
                        }
                    }

                    else if(SeciliGun.equals("1")){
                        // Same decoding as the Monday branch, reading the "Tuesday" key.
                        weekmodel.day = jsonObject.getString("Tuesday");
                        for (int c = 0; c < 48; c++) {
                            String Durum = weekmodel.day.substring(c,c+1);
                            switch (Durum){
                                case "E" :
                                    Button btnEv = findViewById(c);
                                    btnEv.setBackgroundResource(R.drawable.btndinamikgenel);
                                    btnEv.setText(getResources().getString(R.string.home) + "\n" + Saat);
                                    btnEv.setTag("0");
                                    break;
                                case "D" :
                                    Button btnDisari = findViewById(c);
                                    btnDisari.setBackgroundResource(R.drawable.btndinamikdisari);
                                    btnDisari.setText(getResources().getString(R.string.outside) + "\n" + Saat);
                                    btnDisari.setTag("1");
                                    break;
                                case "K" :
                                    Button btnKonum = findViewById(c);
                                    btnKonum.setBackgroundResource(R.drawable.btndinamikkonum);
                                    btnKonum.setText(getResources().getString(R.string.fa_power) + "\n" + Saat);
                                    btnKonum.setTag("2");
                                    break;
                                case "U" :
                                    Button btnUyku = findViewById(c);
                                    btnUyku.setBackgroundResource(R.drawable.btndinamikuyku);
                                    btnUyku.setText(getResources().getString(R.string.uyku) + "\n" + Saat);
                                    btnUyku.setTag("3");
                            }
                            //Saat arttır
                            if(Saat.contains(":00")){
                                Saat = Saat.replace(":00", ":30");
                            }
                            else {
                                StringTokenizer stringTokenizer1 = new StringTokenizer(Saat, ":");
                                String hours = stringTokenizer1.nextToken();
                                int hour = Integer.valueOf(hours);
                                hour++;
                                hours = String.valueOf(hour);
                                Saat = hours + ":00";
                            }
                        }
                    }

                    else if(SeciliGun.equals("2")){
                        // Same decoding, reading the "Wednesday" key.
                        weekmodel.day = jsonObject.getString("Wednesday");
                        for (int c = 0; c < 48; c++) {
                            String Durum = weekmodel.day.substring(c,c+1);
                            switch (Durum){
                                case "E" :
                                    Button btnEv = findViewById(c);
                                    btnEv.setBackgroundResource(R.drawable.btndinamikgenel);
                                    btnEv.setText(getResources().getString(R.string.home) + "\n" + Saat);
                                    btnEv.setTag("0");
                                    break;
                                case "D" :
                                    Button btnDisari = findViewById(c);
                                    btnDisari.setBackgroundResource(R.drawable.btndinamikdisari);
                                    btnDisari.setText(getResources().getString(R.string.outside) + "\n" + Saat);
                                    btnDisari.setTag("1");
                                    break;
                                case "K" :
                                    Button btnKonum = findViewById(c);
                                    btnKonum.setBackgroundResource(R.drawable.btndinamikkonum);
                                    btnKonum.setText(getResources().getString(R.string.fa_power) + "\n" + Saat);
                                    btnKonum.setTag("2");
                                    break;
                                case "U" :
                                    Button btnUyku = findViewById(c);
                                    btnUyku.setBackgroundResource(R.drawable.btndinamikuyku);
                                    btnUyku.setText(getResources().getString(R.string.uyku) + "\n" + Saat);
                                    btnUyku.setTag("3");
                            }
                            //Saat arttır
                            if(Saat.contains(":00")){
                                Saat = Saat.replace(":00", ":30");
                            }
                            else {
                                StringTokenizer stringTokenizer1 = new StringTokenizer(Saat, ":");
                                String hours = stringTokenizer1.nextToken();
                                int hour = Integer.valueOf(hours);
                                hour++;
                                hours = String.valueOf(hour);
                                Saat = hours + ":00";
                            }
                        }
                    }

                    else if(SeciliGun.equals("3")){
                        // Same decoding, reading the "Thursday" key.
                        weekmodel.day = jsonObject.getString("Thursday");
                        for (int c = 0; c < 48; c++) {
                            String Durum = weekmodel.day.substring(c,c+1);
                            switch (Durum){
                                case "E" :
                                    Button btnEv = findViewById(c);
                                    btnEv.setBackgroundResource(R.drawable.btndinamikgenel);
                                    btnEv.setText(getResources().getString(R.string.home) + "\n" + Saat);
                                    btnEv.setTag("0");
                                    break;
                                case "D" :
                                    Button btnDisari = findViewById(c);
                                    btnDisari.setBackgroundResource(R.drawable.btndinamikdisari);
                                    btnDisari.setText(getResources().getString(R.string.outside) + "\n" + Saat);
                                    btnDisari.setTag("1");
                                    break;
                                case "K" :
                                    Button btnKonum = findViewById(c);
                                    btnKonum.setBackgroundResource(R.drawable.btndinamikkonum);
                                    btnKonum.setText(getResources().getString(R.string.fa_power) + "\n" + Saat);
                                    btnKonum.setTag("2");
                                    break;
                                case "U" :
                                    Button btnUyku = findViewById(c);
                                    btnUyku.setBackgroundResource(R.drawable.btndinamikuyku);
                                    btnUyku.setText(getResources().getString(R.string.uyku) + "\n" + Saat);
                                    btnUyku.setTag("3");
                            }
                            //Saat arttır
                            if(Saat.contains(":00")){
                                Saat = Saat.replace(":00", ":30");
                            }
                            else {
                                StringTokenizer stringTokenizer1 = new StringTokenizer(Saat, ":");
                                String hours = stringTokenizer1.nextToken();
                                int hour = Integer.valueOf(hours);
                                hour++;
                                hours = String.valueOf(hour);
                                Saat = hours + ":00";
                            }
                        }
                    }

                    else if(SeciliGun.equals("4")){
                        // Same decoding, reading the "Friday" key.
                        weekmodel.day = jsonObject.getString("Friday");
                        for (int c = 0; c < 48; c++) {
                            String Durum = weekmodel.day.substring(c,c+1);
                            switch (Durum){
                                case "E" :
                                    Button btnEv = findViewById(c);
                                    btnEv.setBackgroundResource(R.drawable.btndinamikgenel);
                                    btnEv.setText(getResources().getString(R.string.home) + "\n" + Saat);
                                    btnEv.setTag("0");
                                    break;
                                case "D" :
                                    Button btnDisari = findViewById(c);
                                    btnDisari.setBackgroundResource(R.drawable.btndinamikdisari);
                                    btnDisari.setText(getResources().getString(R.string.outside) + "\n" + Saat);
                                    btnDisari.setTag("1");
                                    break;
                                case "K" :
                                    Button btnKonum = findViewById(c);
                                    btnKonum.setBackgroundResource(R.drawable.btndinamikkonum);
                                    btnKonum.setText(getResources().getString(R.string.fa_power) + "\n" + Saat);
                                    btnKonum.setTag("2");
                                    break;
                                case "U" :
                                    Button btnUyku = findViewById(c);
                                    btnUyku.setBackgroundResource(R.drawable.btndinamikuyku);
                                    btnUyku.setText(getResources().getString(R.string.uyku) + "\n" + Saat);
                                    btnUyku.setTag("3");
                            }
                            //Saat arttır
                            if(Saat.contains(":00")){
                                Saat = Saat.replace(":00", ":30");
                            }
                            else {
                                StringTokenizer stringTokenizer1 = new StringTokenizer(Saat, ":");
                                String hours = stringTokenizer1.nextToken();
                                int hour = Integer.valueOf(hours);
                                hour++;
                                hours = String.valueOf(hour);
                                Saat = hours + ":00";
                            }
                        }
                    }

                    else if(SeciliGun.equals("5")){
                        // Same decoding, reading the "Saturday" key.
                        weekmodel.day = jsonObject.getString("Saturday");
                        for (int c = 0; c < 48; c++) {
                            String Durum = weekmodel.day.substring(c,c+1);
                            switch (Durum){
                                case "E" :
                                    Button btnEv = findViewById(c);
                                    btnEv.setBackgroundResource(R.drawable.btndinamikgenel);
                                    btnEv.setText(getResources().getString(R.string.home) + "\n" + Saat);
                                    btnEv.setTag("0");
                                    break;
                                case "D" :
                                    Button btnDisari = findViewById(c);
                                    btnDisari.setBackgroundResource(R.drawable.btndinamikdisari);
                                    btnDisari.setText(getResources().getString(R.string.outside) + "\n" + Saat);
                                    btnDisari.setTag("1");
                                    break;
                                case "K" :
                                    Button btnKonum = findViewById(c);
                                    btnKonum.setBackgroundResource(R.drawable.btndinamikkonum);
                                    btnKonum.setText(getResources().getString(R.string.fa_power) + "\n" + Saat);
                                    btnKonum.setTag("2");
                                    break;
                                case "U" :
                                    Button btnUyku = findViewById(c);
                                    btnUyku.setBackgroundResource(R.drawable.btndinamikuyku);
                                    btnUyku.setText(getResources().getString(R.string.uyku) + "\n" + Saat);
                                    btnUyku.setTag("3");
                            }
                            //Saat arttır
                            if(Saat.contains(":00")){
                                Saat = Saat.replace(":00", ":30");
                            }
                            else {
                                StringTokenizer stringTokenizer1 = new StringTokenizer(Saat, ":");
                                String hours = stringTokenizer1.nextToken();
                                int hour = Integer.valueOf(hours);
                                hour++;
                                hours = String.valueOf(hour);
                                Saat = hours + ":00";
                            }
                        }
                    }

                    else if(SeciliGun.equals("6")) {
                        // Last branch, for the "Sunday" key. An index outside "0" to "6" matches
                        // no branch and leaves the grid as it was.
                        weekmodel.day = jsonObject.getString("Sunday");
                        for (int c = 0; c < 48; c++) {
                            String Durum = weekmodel.day.substring(c, c + 1);
                            switch (Durum) {
                                case "E":
                                    Button btnEv = findViewById(c);
                                    btnEv.setBackgroundResource(R.drawable.btndinamikgenel);
                                    btnEv.setText(getResources().getString(R.string.home) + "\n" + Saat);
                                    btnEv.setTag("0");
                                    break;
                                case "D":
                                    Button btnDisari = findViewById(c);
                                    btnDisari.setBackgroundResource(R.drawable.btndinamikdisari);
                                    btnDisari.setText(getResources().getString(R.string.outside) + "\n" + Saat);
                                    btnDisari.setTag("1");
                                    break;
                                case "K":
                                    Button btnKonum = findViewById(c);
                                    btnKonum.setBackgroundResource(R.drawable.btndinamikkonum);
                                    btnKonum.setText(getResources().getString(R.string.fa_power) + "\n" + Saat);
                                    btnKonum.setTag("2");
                                    break;
                                case "U":
                                    Button btnUyku = findViewById(c);
                                    btnUyku.setBackgroundResource(R.drawable.btndinamikuyku);
                                    btnUyku.setText(getResources().getString(R.string.uyku) + "\n" + Saat);
                                    btnUyku.setTag("3");
                            }
                            //Saat arttır
                            if (Saat.contains(":00")) {
                                Saat = Saat.replace(":00", ":30");
                            } else {
                                StringTokenizer stringTokenizer1 = new StringTokenizer(Saat, ":");
                                String hours = stringTokenizer1.nextToken();
                                int hour = Integer.valueOf(hours);
                                hour++;
                                hours = String.valueOf(hour);
                                Saat = hours + ":00";
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
        }
    }



    /**
     * Encodes the grid into the 48-letter day string and posts it with the device id. The reply
     * then decides in onPostExecute whether the device is notified and the screen closed.
     */
    public class PostProgram extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The body has the form {"EspID": id, "<Weekday>": "<48 letters>"}, with the weekday
            // chosen by SeciliGun.
            JSONObject postprogram = new JSONObject();
            try {

                postprogram.put("EspID", modStatic.EspID);
                String Durumu = "";

                for (int c=0; c<48; c++){
                    // Buttons are reached by their slot ids 0 to 47 inside the table, in the order
                    // SetWeekMobile decodes, so letter c describes slot c.
                    Button button = ((TableLayout) findViewById(R.id.tablelayout)).findViewById(c);
                    String Evdurum = button.getTag().toString();
                    button.getText().toString();

                    //Durum
                    switch(Evdurum) {
                        // This is the reverse of SetWeekMobile's mapping: tag "0" becomes E, "1"
                        // D, "2" K and "3" U. Tags 0, 0, 1, 2, 3 in the first five slots give a
                        // string starting "EEDKU".
                        case "0": Durumu=Durumu+ "E";
                            break;
                        case "1": Durumu=Durumu+ "D";
                            break;
                        case "2": Durumu=Durumu+ "K";
                            break;
                        case "3": Durumu=Durumu+ "U";
                            break;
                    }
                }

                // Only the selected day's key is added, so each save sends a single day. An index
                // outside "0" to "6" sends EspID alone.
                switch (SeciliGun) {
                    case "0":
                        postprogram.put("Monday", Durumu);
                        break;
                    case "1":
                        postprogram.put("Tuesday", Durumu);
                        break;
                    case "2":
                        postprogram.put("Wednesday", Durumu);
                        break;
                    case "3":
                        postprogram.put("Thursday", Durumu);
                        break;
                    case "4":
                        postprogram.put("Friday", Durumu);
                        break;
                    case "5":
                        postprogram.put("Saturday", Durumu);
                        break;
                    case "6":
                        postprogram.put("Sunday", Durumu);
                        break;
                    default:
                        break;
                }

                // Posts the JSON text to modStatic.urlPostWeekParam; the returned string is the
                // reply compared in onPostExecute. If anything above throws, this assignment is
                // skipped.
                resultProgram = modStatic.makeRequest(modStatic.urlPostWeekParam, postprogram.toString());
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Per this method, the reply "0" means the save failed and "1" means it succeeded. No
            // reply at all (the request threw) is a failed save too. Any other reply shows nothing.
            if(resultProgram == null || resultProgram.equals("0")){
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgSaveErr), ProgramDaysActivity.this);
            }

            else if(resultProgram.equals("1")){
                // After the server reports a stored save, the device is told through an MQTT
                // publish on its EspID topic. The command is four fields joined with "$". If the
                // service is not connected, the publish is dropped with a toast while the dialog
                // below still appears.
                AskDevice("SENDC" + "$" + "0" + "$" + "0" + "$" + "R");

                AlertDialog.Builder builder2 = new AlertDialog.Builder(ProgramDaysActivity.this);
                builder2.setTitle(R.string.Warning);
                builder2.setIcon(R.mipmap.usericon_round);
                builder2.setMessage(R.string.msgSave);
                builder2.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming leaves for ProgramModeActivity and finishes this screen, the
                        // same way onBackPressed does.
                        Intent ıntent = new Intent(getApplicationContext(), ProgramModeActivity.class);
                        startActivity(ıntent);
                        finish();
                    }
                });
                AlertDialog dialog2 = builder2.create();
                dialog2.show();
            }
        }
    }

}
