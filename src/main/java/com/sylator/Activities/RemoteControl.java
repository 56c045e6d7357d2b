/*
 * Shows an air-conditioner remote whose buttons look up a stored code for the chosen temperature,
 * mode and fan step, then publish that code over MQTT through a bound service. Each press builds a
 * key such as "24HA" from degree, durum and the fan fields. It reads the first matching row from
 * Database, appends that row's markstart and dataformat columns to the prefix "SEND$0$0$", and
 * hands the text to AskDevice, which sends it to MQTTservice as a Messenger message on the topic
 * modStatic.EspID. The service is started in onCreate and bound in onStart; until
 * onServiceConnected runs, presses only show a toast. Replies from the service arrive in
 * ServiceHandler, and GetAirConds, when executed, fetches a JSON list that SetAirConds copies into
 * the shared AirConds model.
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylator.Database.Database;
import com.sylator.MQTT.MQTTservice;
import com.sylator.Model.AirCondsModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handlers, service callbacks and onPostExecute all run on the main thread, so the fields
 * below are read and written from there. The one exception is resultAirConds, which GetAirConds
 * writes from its background thread before onPostExecute reads it.
 */
public class RemoteControl extends AppCompatActivity {

    /*********************** SERVICE **************************************************************/

    private Messenger service = null;
    /**
     * Set as replyTo on every message sent to the service, so any answer sent back to replyTo is
     * handled by ServiceHandler.handleMessage on the main thread.
     */
    private final Messenger serviceHandler = new Messenger(new ServiceHandler());
    /**
     * Holds the same action string that onServiceConnected passes to the service. It stays null,
     * like pushReceiver, when there was no connection in onCreate.
     */
    private IntentFilter intentFilter = null;
    private PushReceiver pushReceiver;

    /**
     * Set temperature, kept between 18 and 30 by the plus and minus buttons, and starting at the
     * lower limit. It is the numeric part of every lookup key.
     */
    int degree = 18;
    String mod;
    /**
     * Mode state shared by all buttons. The mode button reads it before flipping it, and the other
     * buttons read it afterwards. At 0 the mode button sends cold and sets it to 1; at 1 it sends
     * heat and sets it to 0. So for the fan, plus and minus buttons, 1 means cold was sent last
     * and gives "C", while 0 means heat was sent last (or mode was never pressed) and gives "H".
     */
    int durum = 0;
    /**
     * Lookup key for Database.GetCodesFromDB, rebuilt from the start on every press as degree,
     * mode letter and fan letter.
     */
    String Degree;
    String lrc;
    String crcCheck;
    String sendValue;
    String set;
    String dataSbt = "88";
    int temperature = 0;
    int subControl = 0;

    ArrayList<AirCondsModel> lstAirConds = null;
    /**
     * Raw body of the last GetAirConds request that read a response. It is null until one does,
     * and a failed request leaves the earlier text in place.
     */
    String resultAirConds;
    /**
     * Single model instance that SetAirConds overwrites field by field; the mode button copies its
     * ColdMode or HeatMode into mod.
     */
    AirCondsModel AirConds = new AirCondsModel();
    /**
     * These fields keep the last code found. A lookup with no rows leaves them untouched, so the
     * press resends the previous code, or only the prefix "SEND$0$0$" if no row has been found
     * yet.
     */
    String dataFormatA="";
    String dataformatDB ="";
    String dataformatDBA= "";

    /*############################################################################################

    GLOBAL VARIABLES

    ############################################################################################*/

    int FanDurum = 0;
    /**
     * This is the fan step the fan button sent last (0 auto, 1 low, 2 medium, 3 high). The mode,
     * plus and minus buttons build their key from it, so they repeat the fan speed last sent and
     * shown; FanDurum is already the next step.
     */
    int FanSent = 0;

    /**
     * Shows the set temperature. Only the plus and minus buttons write it, on every press,
     * including presses at a limit.
     */
    TextView txtDegreeMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);

        // Receiver registration, service start and all button wiring happen only when a connection
        // exists at creation time. Otherwise the buttons get no handlers, and pushReceiver and
        // intentFilter stay null.
        if (modStatic.isInternetAvailable(this)) {

            intentFilter = new IntentFilter();
            intentFilter.addAction("com.rfesoft.www.clientprocess.MQTT.PushReceived");
            pushReceiver = new PushReceiver();
            // With a null scheduler, onReceive runs on the main thread.
            registerReceiver(pushReceiver, intentFilter, null, null);
            // Started here because onStart binds with flags 0, which does not create the service.
            // Without this start, the bind would not connect until something else started the
            // service.
            startService(new Intent(this, MQTTservice.class));

            txtDegreeMain = findViewById(R.id.txtDegreeMain);

            Button btnMode = findViewById(R.id.btnMode);
            Button btnFanMode = findViewById(R.id.btnFanMode);
            Button btnClose = findViewById(R.id.btnClose);
            Button btnPlus = findViewById(R.id.btnPlus);
            Button btnMinus = findViewById(R.id.btnMinus);

            // All five buttons use the same icon font file loaded through modStatic.getTypeface,
            // so their labels are glyphs from that font.
            btnPlus.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
            btnMinus.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
            btnMode.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
            btnFanMode.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
            btnClose.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));

            final ImageView imgHeat = findViewById(R.id.imgHeat);
            final ImageView imgCold = findViewById(R.id.imgCold);

            final ImageView imgFanAuto = findViewById(R.id.imgFanAuto);
            final ImageView imgFanHigh = findViewById(R.id.imgFanHigh);
            final ImageView imgFanMedium = findViewById(R.id.imgFanMedium);
            final ImageView imgFanLow = findViewById(R.id.imgFanLow);

            // Both mode icons start in the off state because no mode has been sent yet.
            imgHeat.setImageResource(R.drawable.heatoff);
            imgCold.setImageResource(R.drawable.coldoff);

            // Checked again with the application context. The dialog appears only if the
            // connection is gone by this point, after the receiver and service have already been
            // set up.
            if (!modStatic.isInternetAvailable(getApplicationContext())) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                builder.setTitle(R.string.Warning);
                builder.setIcon(R.mipmap.usericon_round);
                builder.setMessage(R.string.msgconnection);
                builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }

            // Toggles between cold and heat. Each branch lights the icon of the mode it sends,
            // builds the key from its entry value of durum and FanSent, publishes, and then flips
            // durum. For example, durum 0, degree 22 and FanSent 0 send the code stored under
            // "22CA" and leave durum at 1.
            btnMode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (durum == 0) {

                        imgHeat.setImageResource(R.drawable.heatoff);
                        imgCold.setImageResource(R.drawable.cold);

                        // durum is 0 in this branch, so the switch takes case 0 and the mode
                        // letter is C.
                        switch (durum) {
                            case 0:
                                mod = AirConds.ColdMode;
                                Degree = String.valueOf(degree) + "C";
                                break;
                            case 1:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                            case 2:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                            default:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                        }

                        // Uses FanSent rather than FanDurum, so the fan letter matches the step
                        // the fan button last sent. Before any fan press it is 0, which gives A.
                        switch (FanSent) {
                            case 0:
                                Degree = Degree + "A";
                                break;
                            case 1:
                                Degree = Degree + "L";
                                break;
                            case 2:
                                Degree = Degree + "M";
                                break;
                            case 3:
                                Degree = Degree + "H";
                                break;
                            default:
                                Degree = Degree + "A";
                                break;
                        }

                        Database db = new Database(getApplicationContext());
                        // The lookup key is degree, then the mode letter, then the fan letter. For
                        // example, degree 22 in cold mode with FanSent 2 gives "22CM". Only the
                        // first matching row is used.
                        ArrayList<HashMap<String, String>> codes = db.GetCodesFromDB(Degree);
                        if (codes.size() > 0)
                        {
                            dataformatDB = codes.get(0).get("dataformat");
                            dataformatDBA= codes.get(0).get("markstart");

                        }
                        dataFormatA = dataformatDB;

                        // The body is the fixed prefix followed by markstart and then dataformat,
                        // with no separator between the two. For a row with markstart M and
                        // dataformat D, the text is "SEND$0$0$MD".
                        sendValue = "SEND" + "$" + "0" + "$" + "0" + "$" + dataformatDBA+dataFormatA;
                        // If the service is not bound yet, this only shows a toast. durum still
                        // flips on the next line, so the icons and state move on even though
                        // nothing was published.
                        AskDevice(sendValue);
                        durum++;

                    } else if (durum == 1) {

                        imgHeat.setImageResource(R.drawable.heat);
                        imgCold.setImageResource(R.drawable.coldoff);

                        // durum is 1 in this branch, so case 1 gives the H letter, and durum goes
                        // back to 0 below.
                        switch (durum) {
                            case 0:
                                mod = AirConds.ColdMode;
                                Degree = String.valueOf(degree) + "C";
                                break;
                            case 1:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                            case 2:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                            default:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                        }

                        switch (FanSent) {
                            case 0:
                                Degree = Degree + "A";
                                break;
                            case 1:
                                Degree = Degree + "L";
                                break;
                            case 2:
                                Degree = Degree + "M";
                                break;
                            case 3:
                                Degree = Degree + "H";
                                break;
                            default:
                                Degree = Degree + "A";
                                break;
                        }

                        Database db = new Database(getApplicationContext());
                        ArrayList<HashMap<String, String>> codes = db.GetCodesFromDB(Degree);
                        if (codes.size() > 0)
                        {
                            dataformatDB = codes.get(0).get("dataformat");
                            dataformatDBA= codes.get(0).get("markstart");
                        }
                        dataFormatA= dataformatDB;

                        sendValue = "SEND" + "$" + "0" + "$" + "0" + "$" + dataformatDBA+dataFormatA;
                        AskDevice(sendValue);
                        durum = 0;

                    }
                }
            });

            // Cycles the fan step 0, 1, 2, 3 and back to 0, sending A, L, M and H in that order.
            // FanSent is set first to the step about to be sent, so the other buttons repeat it,
            // and FanDurum then moves on to the next step. The four images act as a bar: auto
            // shows all four, low shows one, medium shows two and high shows three.
            btnFanMode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    FanSent = FanDurum;
                    if (FanDurum == 0) {

                        imgFanAuto.setVisibility(View.VISIBLE);
                        imgFanHigh.setVisibility(View.VISIBLE);
                        imgFanMedium.setVisibility(View.VISIBLE);
                        imgFanLow.setVisibility(View.VISIBLE);

                        // Mode letter follows the meaning durum has after the mode button flips
                        // it: 0 gives H and 1 gives C. For example, degree 18, durum 0 and
                        // FanDurum 0 give the key "18HA".
                        switch (durum) {
                            case 0:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                            case 1:
                                mod = AirConds.ColdMode;
                                Degree = String.valueOf(degree) + "C";
                                break;
                            default:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                        }

                        // FanDurum is 0 in this branch, so A is appended.
                        switch (FanDurum) {
                            case 0:
                                Degree = Degree + "A";
                                break;
                            case 1:
                                Degree = Degree + "L";
                                break;
                            case 2:
                                Degree = Degree + "M";
                                break;
                            case 3:
                                Degree = Degree + "H";
                                break;
                            default:
                                Degree = Degree + "A";
                                break;
                        }


                        Database db = new Database(getApplicationContext());
                        ArrayList<HashMap<String, String>> codes = db.GetCodesFromDB(Degree);
                        if (codes.size() > 0)
                        {
                            dataformatDB = codes.get(0).get("dataformat");
                            dataformatDBA= codes.get(0).get("markstart");
                        }
                        dataFormatA= dataformatDB;

                        sendValue = "SEND" + "$" + "0" + "$" + "0" + "$" + dataformatDBA+dataFormatA;
                        AskDevice(sendValue);
                        // Advances to the next step whether or not the publish went out.
                        FanDurum++;

                    } else if (FanDurum == 1) {
                        imgFanAuto.setVisibility(View.GONE);
                        imgFanHigh.setVisibility(View.GONE);
                        imgFanMedium.setVisibility(View.GONE);
                        imgFanLow.setVisibility(View.VISIBLE);

                        switch (durum) {
                            case 0:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                            case 1:
                                mod = AirConds.ColdMode;
                                Degree = String.valueOf(degree) + "C";
                                break;
                            default:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                        }

                        // FanDurum is 1 in this branch, so L is appended.
                        switch (FanDurum) {
                            case 0:
                                Degree = Degree + "A";
                                break;
                            case 1:
                                Degree = Degree + "L";
                                break;
                            case 2:
                                Degree = Degree + "M";
                                break;
                            case 3:
                                Degree = Degree + "H";
                                break;
                            default:
                                Degree = Degree + "A";
                                break;
                        }


                        Database db = new Database(getApplicationContext());
                        ArrayList<HashMap<String, String>> codes = db.GetCodesFromDB(Degree);
                        if (codes.size() > 0)
                        {
                            dataformatDB = codes.get(0).get("dataformat");
                            dataformatDBA= codes.get(0).get("markstart");

                        }
                        dataFormatA = dataformatDB;

                        sendValue = "SEND" + "$" + "0" + "$" + "0" + "$" + dataformatDBA+dataFormatA;
                        AskDevice(sendValue);
                        FanDurum++;

                    } else if (FanDurum == 2) {

                        imgFanAuto.setVisibility(View.GONE);
                        imgFanHigh.setVisibility(View.GONE);
                        imgFanMedium.setVisibility(View.VISIBLE);
                        imgFanLow.setVisibility(View.VISIBLE);

                        switch (durum) {
                            case 0:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                            case 1:
                                mod = AirConds.ColdMode;
                                Degree = String.valueOf(degree) + "C";
                                break;
                            default:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                        }

                        // FanDurum is 2 in this branch, so M is appended. For example, degree 24
                        // with durum 1 gives "24CM".
                        switch (FanDurum) {
                            case 0:
                                Degree = Degree + "A";
                                break;
                            case 1:
                                Degree = Degree + "L";
                                break;
                            case 2:
                                Degree = Degree + "M";
                                break;
                            case 3:
                                Degree = Degree + "H";
                                break;
                            default:
                                Degree = Degree + "A";
                                break;
                        }


                        Database db = new Database(getApplicationContext());
                        ArrayList<HashMap<String, String>> codes = db.GetCodesFromDB(Degree);
                        if (codes.size() > 0)
                        {
                            dataformatDB = codes.get(0).get("dataformat");
                            dataformatDBA= codes.get(0).get("markstart");

                        }
                        dataFormatA = dataformatDB;

                        sendValue = "SEND" + "$" + "0" + "$" + "0" + "$" + dataformatDBA+dataFormatA;
                        AskDevice(sendValue);
                        FanDurum++;

                    } else if (FanDurum == 3) {

                        imgFanAuto.setVisibility(View.GONE);
                        imgFanHigh.setVisibility(View.VISIBLE);
                        imgFanMedium.setVisibility(View.VISIBLE);
                        imgFanLow.setVisibility(View.VISIBLE);

                        switch (durum) {
                            case 0:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                            case 1:
                                mod = AirConds.ColdMode;
                                Degree = String.valueOf(degree) + "C";
                                break;
                            default:
                                mod = AirConds.HeatMode;
                                Degree = String.valueOf(degree) + "H";
                                break;
                        }

                        // FanDurum is 3 in this branch, so H is appended; the same letter also
                        // marks heat mode, but it always comes last in the key.
                        switch (FanDurum) {
                            case 0:
                                Degree = Degree + "A";
                                break;
                            case 1:
                                Degree = Degree + "L";
                                break;
                            case 2:
                                Degree = Degree + "M";
                                break;
                            case 3:
                                Degree = Degree + "H";
                                break;
                            default:
                                Degree = Degree + "A";
                                break;
                        }


                        Database db = new Database(getApplicationContext());
                        ArrayList<HashMap<String, String>> codes = db.GetCodesFromDB(Degree);
                        if (codes.size() > 0)
                        {
                            dataformatDB = codes.get(0).get("dataformat");
                            dataformatDBA= codes.get(0).get("markstart");

                        }
                        dataFormatA = dataformatDB;

                        sendValue = "SEND" + "$" + "0" + "$" + "0" + "$" + dataformatDBA+dataFormatA;
                        AskDevice(sendValue);
                        // Wraps back to auto after high, so the next press sends A again.
                        FanDurum = 0;

                    }

                }
            });

            // Sends the code stored under the key "CL", whatever the degree, mode or fan. durum,
            // FanDurum, FanSent and the icons are left as they are, so the next press continues
            // from the same state.
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    Database db = new Database(getApplicationContext());
                    ArrayList<HashMap<String, String>> codes = db.GetCodesFromDB("CL");
                    if (codes.size() > 0)
                    {
                         dataformatDB = codes.get(0).get("dataformat");
                         dataformatDBA= codes.get(0).get("markstart");

                    }
                    dataFormatA = dataformatDB;

                    sendValue = "SEND" + "$" + "0" + "$" + "0" + "$" + dataformatDBA+dataFormatA;
                    AskDevice(sendValue);

                }
            });

            btnPlus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // subControl makes the subscription to EspID + "/Data" happen once, on the
                    // first plus or minus press once the service is connected, instead of on every
                    // press.
                    if (subControl == 0 && service != null) {
                        addSubscribeButtonListener(modStatic.EspID + "/Data");
                        subControl++;
                    }

                    // Upper limit 30. At 30 the text is refreshed and the same code for 30 is sent
                    // again. For example, 29 becomes 30, and with durum 0 and FanSent 0 the key is
                    // "30HA".
                    if (degree < 30) {
                        ++degree;
                        txtDegreeMain.setText(degree + " °C");

                    } else {
                        txtDegreeMain.setText(degree + " °C");
                    }

                    // Same mapping as the fan button: durum 0 gives H and durum 1 gives C.
                    switch (durum) {
                        case 0:
                            mod = AirConds.HeatMode;
                            Degree = String.valueOf(degree) + "H";
                            break;
                        case 1:
                            mod = AirConds.ColdMode;
                            Degree = String.valueOf(degree) + "C";
                            break;
                        default:
                            mod = AirConds.HeatMode;
                            Degree = String.valueOf(degree) + "H";
                            break;
                    }

                    switch (FanSent) {
                        case 0:
                            Degree = Degree + "A";
                            break;
                        case 1:
                            Degree = Degree + "L";
                            break;
                        case 2:
                            Degree = Degree + "M";
                            break;
                        case 3:
                            Degree = Degree + "H";
                            break;
                        default:
                            Degree = Degree + "A";
                            break;
                    }

                    Database db = new Database(getApplicationContext());
                    ArrayList<HashMap<String, String>> codes = db.GetCodesFromDB(Degree);
                    if (codes.size() > 0)
                    {
                         dataformatDB = codes.get(0).get("dataformat");
                         dataformatDBA= codes.get(0).get("markstart");

                    }
                    dataFormatA = dataformatDB;

                    sendValue = "SEND" + "$" + "0" + "$" + "0" + "$" + dataformatDBA+dataFormatA;
                    AskDevice(sendValue);


                }
            });

            btnMinus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (subControl == 0 && service != null) {
                        addSubscribeButtonListener(modStatic.EspID + "/Data");
                        subControl++;
                    }

                    // Lower limit 18, which is also the starting value. A press at 18 keeps 18 and
                    // resends its code, for example "18HA" with durum 0 and FanSent 0.
                    if (degree > 18) {
                        --degree;
                        txtDegreeMain.setText(degree + " °C");

                    } else {
                        txtDegreeMain.setText(degree + " °C");
                    }

                    switch (durum) {
                        case 0:
                            mod = AirConds.HeatMode;
                            Degree = String.valueOf(degree) + "H";
                            break;
                        case 1:
                            mod = AirConds.ColdMode;
                            Degree = String.valueOf(degree) + "C";
                            break;
                        default:
                            mod = AirConds.HeatMode;
                            Degree = String.valueOf(degree) + "H";
                            break;
                    }

                    switch (FanSent) {
                        case 0:
                            Degree = Degree + "A";
                            break;
                        case 1:
                            Degree = Degree + "L";
                            break;
                        case 2:
                            Degree = Degree + "M";
                            break;
                        case 3:
                            Degree = Degree + "H";
                            break;
                        default:
                            Degree = Degree + "A";
                            break;
                    }

                    Database db = new Database(getApplicationContext());
                    ArrayList<HashMap<String, String>> codes = db.GetCodesFromDB(Degree);
                    if (codes.size() > 0)
                    {
                         dataformatDB = codes.get(0).get("dataformat");
                         dataformatDBA= codes.get(0).get("markstart");

                    }
                    dataFormatA = dataformatDB;

                    sendValue = "SEND" + "$" + "0" + "$" + "0" + "$" + dataformatDBA+dataFormatA;
                    AskDevice(sendValue);

                }
            });

        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onStart() {
        // Binds on every start and unbinds in onStop, so the connection exists only while the
        // screen is visible. serviceConnection receives the Messenger once binding completes,
        // which happens asynchronously after this call.
        super.onStart();
        bindService(new Intent(this, MQTTservice.class),
                serviceConnection, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver only exists when internet was available in onCreate
        if (pushReceiver != null) {
            registerReceiver(pushReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters on every pause so no broadcast reaches onReceive while the screen is in the
        // background. The null check mirrors onResume for the case with no connection at creation.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // service stays null until this callback runs. AskDevice and
            // addSubscribeButtonListener send through it, so before that a press sends nothing
            // and AskDevice reports the service as not answering.
            service = new Messenger(binder);
            // The first message, with what 0, gives the service the same broadcast action that
            // intentFilter listens for. It sets replyTo so that a reply with what 0 is handled by
            // ServiceHandler.
            Bundle bundle = new Bundle();
            bundle.putCharSequence("intentname", "com.rfesoft.www.clientprocess.MQTT.PushReceived");
            Message msg = Message.obtain(null, 0);
            msg.setData(bundle);
            msg.replyTo = serviceHandler;
            try {
                service.send(msg);
            } catch (RemoteException ex) {
                // A failed send is only logged. service stays set, so later publishes still go
                // through it.
                ex.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    /**
     * Receives broadcasts matching intentFilter and reads the topic and message extras they carry.
     */
    public class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String topic = intent.getStringExtra("topic");
            String message = intent.getStringExtra("message");
        }
    }

    /**
     * Handles replies for the three request kinds sent from this class: 0 from onServiceConnected,
     * 1 from a subscribe and 2 from a publish. All three are treated alike, and other values go to
     * the default Handler.
     */
    class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                case 1:
                case 2:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // getBoolean returns false when the key is missing, so a reply without a
                        // status shows the toast just as an explicit false does.
                        Boolean state = bundle.getBoolean("status");
                        if (!state) {
                            Toast.makeText(getApplicationContext(),  getResources().getString(R.string.msgRegisterSucc), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Shared entry point for every button. It publishes sendVal on the topic modStatic.EspID,
     * whose "/Data" subtopic the plus and minus buttons subscribe to.
     */
    public void AskDevice(String sendVal) {
        addPublishButtonListener(modStatic.EspID, sendVal);
    }

    /**
     * Sends what 1 to ask the service to subscribe to getTopic. There is no null check here, so
     * callers may call it only once service is set, as the plus and minus buttons ensure.
     */
    private void addSubscribeButtonListener(String getTopic) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("topic", getTopic);
        Message msg = Message.obtain(null, 1);
        msg.setData(bundle);
        msg.replyTo = serviceHandler;
        try {
            service.send(msg);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends what 2 with the topic and message. Without a bound service, the message is dropped,
     * not queued, so a later connection will not send it.
     */
    private void addPublishButtonListener(String getTopic,String sendVal) {
        if (service == null) {
            Toast.makeText(getApplicationContext(),  getResources().getString(R.string.msgRegisterSucc), Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putCharSequence("topic", getTopic);
        bundle.putCharSequence("message", sendVal);
        Message msg = Message.obtain(null, 2);
        msg.setData(bundle);
        msg.replyTo = serviceHandler;
        try {
            service.send(msg);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses result as a JSON array and copies each object's fields into the one shared AirConds,
     * so after the loop it holds the last element's values. An empty array leaves AirConds
     * unchanged. A missing key or an unconvertible value throws JSONException, which is logged;
     * the loop stops there, and fields set before that point keep their new values.
     */
    public void SetAirConds(String result) {
        try {

            JSONArray jarray = new JSONArray(result);
            lstAirConds = new ArrayList<>();
            if (jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jObject = jarray.getJSONObject(i);
                    AirConds.Brand = jObject.getString("Brand");
                    // getInt needs Addvalue to be a number or a numeric string; any other value
                    // throws JSONException and stops the loop at this object.
                    AirConds.Addvalue = jObject.getInt("Addvalue");
                    AirConds.BitLenght = jObject.getString("BitLenght");
                    AirConds.DataFormat = jObject.getString("DataFormat");
                    AirConds.Close = jObject.getString("Close");
                    AirConds.HeatMode = jObject.getString("HeatMode");
                    AirConds.HumMode = jObject.getString("HumMode");
                    AirConds.ColdMode = jObject.getString("ColdMode");
                    AirConds.FanMode = jObject.getString("FanMode");
                    AirConds.Fan1 = jObject.getString("Fan1");
                    AirConds.Fan2 = jObject.getString("Fan2");
                    AirConds.Fan3 = jObject.getString("Fan3");
                    AirConds.FanAuto = jObject.getString("FanAuto");
                    AirConds.Mark = jObject.getString("Mark");
                    AirConds.MarkStart = jObject.getString("MarkStart");
                    AirConds.Space = jObject.getString("Space");
                    AirConds.Space0 = jObject.getString("Space0");
                    AirConds.SpaceStart = jObject.getString("SpaceStart");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*################################################################################################################
    API
    ################################################################################################################*/

    public class GetAirConds extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;

        GetAirConds(String C_CODE, String H_CODE) {
            mC_CODE = C_CODE;
            mH_CODE = H_CODE;

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the main thread. It sends a GET to the remotes API for modStatic.EspID,
            // using the bearer token and the connect and read timeouts from modStatic. Any
            // exception is swallowed, including one from getInputStream on an HTTP status of 400
            // or above, so resultAirConds then keeps its earlier value.
            String result = "";
            try {

                String apiString = modStatic.urlGetAirCondRemotesApi + "ClientID=" + modStatic.EspID;

                URL url = new URL(apiString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder write = new StringBuilder();
                    String inputString = "";
                    // readLine drops line breaks, so a body spread over several lines is joined
                    // into one string before parsing.
                    while ((inputString = reader.readLine()) != null) {
                        write.append(inputString);
                    }
                    reader.close();
                    result = write.toString();
                    resultAirConds = result;


                } finally {
                    // disconnect runs even when reading throws, which releases the connection
                    // before the outer catch swallows the error.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            // Runs on the main thread after doInBackground returns. If the request failed,
            // resultAirConds may still be null or may still hold a previous response.
            SetAirConds(resultAirConds);


        }
    }
}
