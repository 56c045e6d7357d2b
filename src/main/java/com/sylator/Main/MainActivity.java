/*
 * Drives a temperature-control screen. It shows a station's measured temperature on a rotated
 * progress ring, a setpoint label and a colour theme for the active mode. The user picks a mode
 * from a sliding bottom panel or steps a manual setpoint up and down. Server requests run as
 * AsyncTasks: each stores its raw reply in serverResult, and onPostExecute passes it to
 * setInitialBundle, setStationBundle or setupdateController. Those fill the initial-bundle and
 * station-bundle lists, then call SetProgressBar and SetModeSettings to repaint. A CountDownTimer
 * built in onResume keeps polling, a second timer resends manual changes, and a broadcast receiver
 * collects location fixes while location mode runs.
 */
package com.sylator.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sylator.Activities.AirConditionerActivity;
import com.sylator.Activities.HomesActivity;
import com.sylator.Activities.Login.LoginActivity;
import com.sylator.Activities.ModesActivity;
import com.sylator.Activities.ProgramModeActivity;
import com.sylator.Activities.SettingsActivity;
import com.sylator.Activities.WeatherActivity;
import com.sylator.Adaptors.MainPageAdaptor;
import com.sylator.Database.Database;
import com.sylator.Gps.GoogleService;
import com.sylator.Help.HelpActivity;
import com.sylator.Model.Datas;
import com.sylator.Model.MainPageModel;
import com.sylator.Model.ModelInitialBundle;
import com.sylator.Model.ModelStationBundle;
import com.sylator.Model.SetDegreeModel;
import com.sylator.R;
import com.sylator.Reports.NewReportsActivity;
import com.sylator.Static.modStatic;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters. onCreate binds views and parses any cached initial data. onStart and
 * onResume register the location receiver, and onResume builds both timers. onPause and onStop
 * cancel polling. Most state below is shared between the UI thread and the AsyncTask callbacks,
 * which also run on the UI thread.
 */
public class MainActivity extends AppCompatActivity {
    String sendValue;
    TextView txtProgress, txtOndalik, txtUserName, txtTimerRemaing, txtHomeImg;
    private TextView txtSetDegree;
    ListView listmainpage;
    ProgressBar pbMain;
    /**
     * progressStatus is the value the ring shows, kept in 0..100. prg is the target SetProgressBar
     * computes as the whole-degree temperature times three, capped at 100. diff is the change in
     * whole degrees since the last drawn reading and picks whether the animation counts up or
     * down. progressStatus is written by a background thread and read by runnables posted to
     * handler.
     */
    int progressStatus = 0, progress = 0, prg = 0, diff = 0;
    Object controlMain;
    String havaIcon, maxTemp;
    ArrayList<HashMap<String, String>> user;
    /**
     * Filled by SetData with one entry per parsed record; onResume clears it when the device is
     * offline.
     */
    ArrayList<Datas> lstData = new ArrayList<Datas>();
    /**
     * One model instance reused for every list row. Each rebuild overwrites its fields and adds it
     * four times, so all four entries of lst_main are this same object with the same values.
     */
    MainPageModel mainpagemodel = new MainPageModel();
    MainPageAdaptor mainPageAdaptor;
    /**
     * Created empty in onCreate, then cleared and refilled with exactly four entries by SetData
     * and by each bundle handler before a new MainPageAdaptor is attached.
     */
    ArrayList<MainPageModel> lst_main = null;
    BottomSheetDialog bottomSheetDialogFragment, bottomSheetDialogFragmentMan;
    Button btnUp, btnDown, btnModesDown, fab;
    ImageView imgFire;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; the progress animation thread posts its setProgress calls through it.
     */
    private Handler handler = new Handler();
    private ImageView imgDeviceState;
    private ImageView imgProfilPhoto;
    private TextView txtNavHeaderMail;
    /**
     * Whole-degree temperature last applied by the progress animation. onResume resets it to 0, so
     * the first reading after a resume gives a positive diff and animates upward from that
     * baseline.
     */
    private int tTemp = 0;
    /**
     * Setpoint text as produced by String.format("%.1f") or String.valueOf. It may hold a comma in
     * locales that use one, so every display path swaps ',' for '.' before adding the degree sign.
     */
    String set = "00";
    SetDegreeModel setdegree = new SetDegreeModel();
    /**
     * True when the GPS provider is enabled or, failing that, the network provider, as checked by
     * OpenLocation.
     */
    boolean GpsStatus = false;
    /**
     * Last fix delivered by broadcastReceiver. 0.0 in either coordinate counts as "no fix yet",
     * which makes OpenLocation check permissions before starting GoogleService.
     */
    Double lat = 0.0, longitute = 0.0;
    protected LocationManager locationManager;
    /**
     * 1 while a location session is active. OpenLocation sets it after registering broreceive, and
     * each received fix sets it too. Mode handlers, logout and setInitialBundle check it to
     * unregister the receiver, stop GoogleService and reset it to 0.
     */
    int receiver = 0;
    private LinearLayout parentView;
    /**
     * Created in onCreate. It is set to null whenever a location session is torn down, and
     * OpenLocation creates a new one when it finds null.
     */
    private broadcastReceiver broreceive;
    /**
     * Manual setpoint in degrees. The up and down buttons keep it at 5 or more and step it toward
     * 30 by modStatic.sensitivity. SetModeSettings, setStationBundle and setupdateController
     * overwrite it with the controller temperature. PostUpdateController sends it only when
     * newModeSection is manual.
     */
    private double degree = 5;
    /**
     * Raised from 0 to 1 on the first up or down release and left at 1 afterwards.
     */
    int subControl = 0;
    /**
     * "1" only after MqttTimerStop; onResume and the scan timer's finish reset it to "0".
     * DeviceState reads it, and the fab opens the mode panel only while it reads "0".
     */
    private String deviceResponse = "0";
    /**
     * Set to true by SetData when an incoming record's mode contains G.
     */
    Boolean openLoc = false;
    Geocoder geocoder;
    Toolbar toolbar;
    NavigationView navigationView;
    SharedPreferences mPref;
    SharedPreferences.Editor medit;
    /**
     * SetData stores the opposite of the incoming mode here: "C" becomes "E", and anything else
     * becomes "C".
     */
    private String deviceOnOff = "0";
    private Menu mMenu;
    /**
     * Drawer item whose title flips between TurnOn and TurnOff. The bundle handlers set it from
     * the station status. Tapping the item sets it immediately, before the power request returns.
     */
    private MenuItem nav_power = null;
    /**
     * Delays drawer actions by 250 ms; each new tap removes whatever is still pending.
     */
    private final Handler mDrawerHandler = new Handler();
    /**
     * dataTimer and manualTimer are replaced by new objects on every onResume. scanTimer is
     * replaced on every MqttTimerStart.
     */
    private CountDownTimer scanTimer, dataTimer, manualTimer;
    /**
     * Shared by every request task: doInBackground stores the raw reply here, and the matching
     * onPostExecute reads it from here rather than from a returned value.
     */
    private String serverResult = "";
    /**
     * Copied from the station's connectionProblem flag by each bundle parser; it starts as true.
     * It chooses the rssi text of the list rows and drives the early-return gate in
     * SetModeSettings.
     */
    private boolean connectionProblem = true;
    /**
     * Pairs with connectionProblem in SetModeSettings. It holds "0" or "1", so that the first
     * SetModeSettings call of each connection-problem period returns before touching the UI.
     */
    private String dialogCheck = "0";
    /**
     * Mode name that PostUpdateController sends. The handlers here set home, manual, manualA,
     * outside, night, calendar or location. manualA is sent as manual with temperature -1 and is
     * rewritten to manual as it is sent.
     */
    private String newModeSection = "home";
    /**
     * Initial-bundle lists. setInitialBundle clears them and adds at most one entry to each, and
     * other methods read index 0. lstController must be non-empty before setStationBundle or
     * setupdateController can update it.
     */
    private ArrayList<ModelInitialBundle.outsideTemperature> lstOutSideTemp = new ArrayList<ModelInitialBundle.outsideTemperature>();
    private ArrayList<ModelInitialBundle.controller> lstController = new ArrayList<ModelInitialBundle.controller>();
    private ArrayList<ModelInitialBundle.ResponseTag> lstResponseTag = new ArrayList<ModelInitialBundle.ResponseTag>();
    private ArrayList<ModelInitialBundle.SettingsTag> lstSettingsTag = new ArrayList<ModelInitialBundle.SettingsTag>();
    private ArrayList<ModelInitialBundle.StationCoordinatesTag> lstStationCoordinatesTag = new ArrayList<ModelInitialBundle.StationCoordinatesTag>();
    private ArrayList<ModelInitialBundle.StationTag> lstStationTag = new ArrayList<ModelInitialBundle.StationTag>();
    /**
     * Station-bundle lists, cleared and refilled the same way by setStationBundle. When they are
     * non-empty, SetModeSettings lets their values override the initial-bundle ones.
     */
    private ArrayList<ModelStationBundle.outsideTemperature> lstOutSideTempStation = new ArrayList<ModelStationBundle.outsideTemperature>();
    private ArrayList<ModelStationBundle.controller> lstControllerStation = new ArrayList<ModelStationBundle.controller>();
    private ArrayList<ModelStationBundle.ResponseTag> lstResponseTagStation = new ArrayList<ModelStationBundle.ResponseTag>();
    private ArrayList<ModelStationBundle.SettingsTag> lstSettingsTagStation = new ArrayList<ModelStationBundle.SettingsTag>();
    private ArrayList<ModelStationBundle.StationCoordinatesTag> lstStationCoordinatesTagStation = new ArrayList<ModelStationBundle.StationCoordinatesTag>();
    private ArrayList<ModelStationBundle.StationTag> lstStationTagStation = new ArrayList<ModelStationBundle.StationTag>();
    AlertDialog.Builder msg = null;
    AlertDialog alert = null;
    /**
     * Station status from the latest bundle. When false, each parser forces mode "C". The TurnOff
     * drawer item sends power-off when this is true and power-on when it is false.
     */
    private boolean isRunning = false;

    /**
     * Builds the screen and binds every listener. It parses the cached initial bundle right away,
     * so the screen is filled before the first poll; polling itself only starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        medit = mPref.edit();
        geocoder = new Geocoder(this, Locale.getDefault());
        // Only the first stored client row is used. Its userID replaces modStatic.user_id only
        // when non-empty, so an empty table or an empty ID leaves the current value in place.
        Database db = new Database(getApplicationContext());
        user = db.ListClient();
        if (user.size() > 0) {
            String userid = user.get(0).get("userID").toString();
            if (!userid.equals("")) {
                modStatic.user_id = userid;
            }
        }
        msg = new AlertDialog.Builder(this, R.style.my_dialog);
        imgFire = this.findViewById(R.id.imageFire);
        listmainpage = this.findViewById(R.id.lstbottom);
        txtSetDegree = this.findViewById(R.id.txtSetDegree);
        lst_main = new ArrayList<>();
        txtHomeImg = this.findViewById(R.id.txtHomeImg);
        txtHomeImg.setTypeface(modStatic.getTypeface(MainActivity.this, "fontawesomewebfont.ttf"));
        btnDown = findViewById(R.id.btndown);
        btnUp = findViewById(R.id.btnUp);
        txtTimerRemaing = findViewById(R.id.txtTimerRemaing);
        txtTimerRemaing.setText("");
        txtTimerRemaing.setVisibility(View.INVISIBLE);
        // Up/down stay hidden until a path into manual mode shows them: the Manual button, or the
        // manual and default branches of SetModeSettings.
        UpDownInVisible();
        // The sheet's window background is made transparent, so only the sheet's own layout is
        // drawn.
        bottomSheetDialogFragment = new BottomSheetDialog(MainActivity.this, R.style.AppTheme_PopupOverlay);
        bottomSheetDialogFragment.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        parentView = this.findViewById(R.id.viewbottom);
        // The mode panel starts hidden. The fab slides it up by its own height, and btnModesDown
        // slides it back down.
        parentView.setVisibility(View.INVISIBLE);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Created here but registered only in onStart and onResume. OpenLocation replaces it when
        // a torn-down location session has left it null.
        broreceive = new broadcastReceiver();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);

        mMenu = navigationView.getMenu();
        // Kept so the bundle parsers and the drawer handler can retitle the power item without
        // searching the menu again.
        nav_power = mMenu.findItem(R.id.TurnOff);
        View headerView = navigationView.getHeaderView(0);
        txtUserName = headerView.findViewById(R.id.txtNavHeader);
        txtNavHeaderMail = headerView.findViewById(R.id.txtNavHeaderMail);
        // Shows modStatic.username until setInitialBundle replaces it with the station's location
        // name.
        txtNavHeaderMail.setText(modStatic.username);

        btnModesDown = parentView.findViewById(R.id.btnModesDown);
        btnModesDown.setTypeface(modStatic.getTypeface(getApplicationContext(), "fontawesomewebfont.ttf"));

        txtProgress = this.findViewById(R.id.txtProgress);
        txtOndalik = this.findViewById(R.id.txtOndalik);
        pbMain = this.findViewById(R.id.pbMain);
        fab = this.findViewById(R.id.fab);
        pbMain.setVisibility(View.VISIBLE);
        toolbar.setTitle(R.string.Homes);
        controlMain = intent.getStringExtra("resultData");
        // modStatic.initialData is the reply of an earlier initial-bundle request. It is parsed at
        // once only when it contains the text success anywhere; setInitialBundle then checks the
        // result field exactly.
        if (modStatic.initialData.contains("success")) {
            setInitialBundle(String.valueOf(modStatic.initialData));
        }
        fab.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
        fab.setTextColor(this.getResources().getColor(R.color.colorPrimaryDark));
        //region .:: Button Click Events ::.
        fab.setOnClickListener(new View.OnClickListener() {
            // The panel slides up only while DeviceState() is "0". Every fab tap binds the panel
            // buttons again, which is harmless: setOnClickListener replaces the earlier listener,
            // so each button keeps one. The buttons are bound even when the panel stays closed.
            @Override
            public void onClick(View v) {

                if (DeviceState().equals("0")) {
                    parentView.setVisibility(View.VISIBLE);
                    // Moves from one panel height below to its resting place in 400 ms; fillAfter
                    // keeps the final position after the animation ends.
                    TranslateAnimation animate = new TranslateAnimation(
                            0, 0, parentView.getHeight(), 0);
                    animate.setDuration(400);
                    animate.setFillAfter(true);
                    parentView.startAnimation(animate);
                    fab.setVisibility(View.INVISIBLE);
                }

                btnModesDown.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        // The view is hidden first and then animated down by its height. The fab
                        // comes back, so the panel can be reopened.
                        parentView.setVisibility(View.INVISIBLE);
                        TranslateAnimation animate = new TranslateAnimation(
                                0, 0, 0, parentView.getHeight());
                        animate.setDuration(400);
                        animate.setFillAfter(true);
                        parentView.startAnimation(animate);
                        fab.setVisibility(View.VISIBLE);
                    }
                });
                Button btnManuel = parentView.findViewById(R.id.btnManuel);
                btnManuel.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        // Manual mode sends manualA, so the first request carries temperature -1
                        // with mode manual. Later up/down releases send the stepped setpoint
                        // through manualTimer. The setpoint label is not rewritten here.
                        if (modStatic.isInternetAvailable(MainActivity.this)) {
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.gray));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            UpDownVisible();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            }
                            // Cancel-then-start restarts the 8 s polling countdown, which pushes
                            // back the next station poll in onFinish. The timer's tickCount keeps
                            // its value across the restart.
                            dataTimer.cancel();
                            dataTimer.start();
                            pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable(R.drawable.barmanuel));
                            toolbar.setTitle(R.string.msgManual);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            }
                            // Leaving location mode: unregister the fix receiver, null it so
                            // OpenLocation builds a new one, stop GoogleService and clear the
                            // flag. Each mode handler repeats this same block.
                            if (receiver == 1) {
                                if (broreceive != null) {
                                    MainActivity.this.unregisterReceiver(broreceive);
                                    broreceive = null;
                                }
                                MainActivity.this.stopService(new Intent(MainActivity.this, GoogleService.class));
                                receiver = 0;
                            }
                            newModeSection = "manualA";
                            // The request runs in the background; its onPostExecute hands the
                            // reply to setupdateController, which repaints and triggers two
                            // follow-up fetches.
                            PostUpdateController updateController = new PostUpdateController();
                            updateController.execute();

                        } else {
                            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
                        }
                    }
                });
                Button btnEv = parentView.findViewById(R.id.btnEv);
                btnEv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The timer restart and icon colour happen before lstController.get(0)
                            // is read. With no initial bundle parsed, that get throws, and the
                            // catch only logs, so no mode change and no connectivity warning
                            // follow.
                            dataTimer.cancel();
                            dataTimer.start();
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.evmodu));
                            // "%.1f" rounds to one decimal in the default locale: 22.36 gives
                            // "22.4", or "22,4" in a comma locale, which the replace below turns
                            // into "22.4°".
                            set = String.format("%.1f", lstController.get(0).temperature);
                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                UpDownInVisible();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomhome));
                                    btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomhome));
                                }
                                if (receiver == 1) {
                                    if (broreceive != null) {
                                        MainActivity.this.unregisterReceiver(broreceive);
                                        broreceive = null;
                                    }
                                    MainActivity.this.stopService(new Intent(MainActivity.this, GoogleService.class));
                                    receiver = 0;
                                }

                                toolbar.setTitle(R.string.msgHome);
                                pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable(R.drawable.barhome));
                                txtSetDegree.setText(set.replace(',', '.') + "°");
                                newModeSection = "home";
                                PostUpdateController updateController = new PostUpdateController();
                                updateController.execute();
                            } else {
                                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
                            }
                        } catch (Exception ex) {
                            Log.e("Error==>", ex.getMessage());
                        }
                    }
                });
                Button btnDisari = parentView.findViewById(R.id.btnDisari);
                btnDisari.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Needs lstController filled by the initial bundle; until then the tap
                        // does nothing.
                        if (lstController.isEmpty()) {
                            return;
                        }
                        // Same format as the other buttons. This handler sends mode outside with
                        // temperature -1.
                        set = String.format("%.1f", lstController.get(0).temperature);
                        dataTimer.cancel();
                        dataTimer.start();
                        txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.disarimodu));
                        if (modStatic.isInternetAvailable(MainActivity.this)) {
                            UpDownInVisible();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomoutside));
                                btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomoutside));
                            }
                            if (receiver == 1) {
                                if (broreceive != null) {
                                    MainActivity.this.unregisterReceiver(broreceive);
                                    broreceive = null;
                                }
                                MainActivity.this.stopService(new Intent(MainActivity.this, GoogleService.class));
                                receiver = 0;
                            }
                            toolbar.setTitle(R.string.msgOutside);
                            pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable(R.drawable.bardisari));
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            newModeSection = "outside";
                            PostUpdateController updateController = new PostUpdateController();
                            updateController.execute();
                        } else {
                            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
                        }
                    }
                });
                Button btnUyku = parentView.findViewById(R.id.btnUyku);
                btnUyku.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lstController.isEmpty()) {
                            return;
                        }
                        set = String.format("%.1f", lstController.get(0).temperature);
                        dataTimer.cancel();
                        dataTimer.start();
                        // Unlike the Manual and Outside handlers, the fab and panel colours change
                        // before the connectivity check, so they update even when offline. The
                        // mode sent is night.
                        txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.uykumodu));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomsleep));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomsleep));
                        }
                        if (modStatic.isInternetAvailable(MainActivity.this)) {
                            UpDownInVisible();
                            if (receiver == 1) {
                                if (broreceive != null) {
                                    MainActivity.this.unregisterReceiver(broreceive);
                                    broreceive = null;
                                }
                                MainActivity.this.stopService(new Intent(MainActivity.this, GoogleService.class));
                                receiver = 0;
                            }
                            sendValue = "SET$0$0$U";

                            toolbar.setTitle(R.string.msgSleep);
                            pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable(R.drawable.barsleep));
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            newModeSection = "night";
                            PostUpdateController updateController = new PostUpdateController();
                            updateController.execute();
                        } else {
                            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
                        }
                    }
                });
                Button btnProgram = parentView.findViewById(R.id.btnProgram);
                btnProgram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This handler does not refresh set from lstController, so the label shows
                        // whatever setpoint text was last stored. The mode sent is calendar.
                        dataTimer.cancel();
                        dataTimer.start();
                        txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.programmodu));
                        if (modStatic.isInternetAvailable(MainActivity.this)) {
                            UpDownInVisible();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomprogram));
                                btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomprogram));
                            }
                            if (receiver == 1) {
                                if (broreceive != null) {
                                    MainActivity.this.unregisterReceiver(broreceive);
                                    broreceive = null;
                                }
                                MainActivity.this.stopService(new Intent(MainActivity.this, GoogleService.class));
                                receiver = 0;
                            }
                            toolbar.setTitle(R.string.msgProgram);
                            pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable(R.drawable.barprogram));
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            newModeSection = "calendar";
                            PostUpdateController updateController = new PostUpdateController();
                            updateController.execute();
                        } else {
                            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
                        }
                    }
                });
                Button btnKonum = parentView.findViewById(R.id.btnKonum);

                btnKonum.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    public void onClick(View v) {
                        // Fine or coarse location permission must already be granted. Otherwise a
                        // dialog offers the app's system settings page and the handler returns
                        // before restarting the timer. With permission, any running location
                        // session is torn down first, so OpenLocation registers a fresh receiver.
                        if (ActivityCompat.checkSelfPermission(
                                MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(
                                        MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                            alertDialog.setTitle(getResources().getString(R.string.locationDialogTitle));
                            alertDialog.setMessage(getResources().getString(R.string.locationDialogTitleDetails));
                            alertDialog.setNegativeButton(getResources().getString(R.string.btncancel), null);
                            alertDialog.setPositiveButton(getResources().getString(R.string.msgGotoSettings), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                            alertDialog.show();
                            return;
                        }
                        dataTimer.cancel();
                        dataTimer.start();
                        if (receiver == 1) {
                            if (broreceive != null) {
                                MainActivity.this.unregisterReceiver(broreceive);
                                broreceive = null;
                            }
                            MainActivity.this.stopService(new Intent(MainActivity.this, GoogleService.class));
                            receiver = 0;
                        }
                        OpenLocation();

                    }
                });
            }
        });

        btnUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_UP and returns true to consume the whole gesture, so one
                // press gives one step. Restarting manualTimer on each release delays the send
                // until 3 s after the last release, so several quick taps produce one request.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dataTimer.cancel();
                    dataTimer.start();
                    manualTimer.cancel();
                    manualTimer.start();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }

                    if (subControl == 0) {
                        subControl++;
                    }
                    // Values below 5 are raised to 5 first. The upper check comes before the add,
                    // so one step can go past 30: 29.8 with sensitivity 0.5 gives 30.3, and the
                    // next tap sets exactly 30.
                    if (degree < 5) {
                        degree = 5;
                    }
                    if (degree < 30) {
                        degree = degree + modStatic.sensitivity;
                        // Formatted, then any comma swapped for a dot: 21.5 shows as "21.5°" in
                        // every locale.
                        txtSetDegree.setText((String.format("%.1f", degree) + "°").replace(',', '.'));
                    } else {
                        degree = 30;
                        txtSetDegree.setText((String.format("%.1f", degree) + "°").replace(',', '.'));
                    }
                    // Only the field changes here; the request waits for manualTimer's onFinish,
                    // which reads degree at that moment.
                    newModeSection = "manual";

                }
                return true;
            }
        });
        btnDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dataTimer.cancel();
                    dataTimer.start();

                    manualTimer.cancel();
                    manualTimer.start();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    if (subControl == 0) {
                        subControl++;
                    }
                    if (degree < 5) {
                        degree = 5;
                    }
                    // The lower bound works the other way round. 5.2 minus 0.5 shows 4.7; the next
                    // tap lifts it to 5; since 5 is not above 5, later taps just show 5.0.
                    if (degree > 5) {
                        degree = degree - modStatic.sensitivity;
                        txtSetDegree.setText((String.format("%.1f", degree) + "°").replace(',', '.'));
                    } else {
                        txtSetDegree.setText((String.format("%.1f", degree) + "°").replace(',', '.'));
                    }
                    newModeSection = "manual";
                }
                return true;
            }
        });
        //endregion

        //region .:: NavigationView Menu Events Click ::.
        navigationView.setNavigationItemSelectedListener((new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem) {
                // removeCallbacksAndMessages(null) drops any action still waiting, so within 250
                // ms only the last tap runs. The drawer closes at once and the action follows 250
                // ms later. Each screen switch cancels dataTimer, so polling stops while another
                // activity is in front; onResume rebuilds it on return.
                final int id = menuItem.getItemId();
                mDrawerHandler.removeCallbacksAndMessages(null);
                mDrawerHandler.postDelayed(new Runnable() {
                    public void run() {

                        if (id == R.id.MainPage) {
                        } else if (id == R.id.Homes) {
                            Intent i = new Intent(getApplicationContext(), HomesActivity.class);
                            startActivity(i);
                            dataTimer.cancel();
                            finishActivity(0);

                        } else if (id == R.id.Modes) {
                            Intent intent = new Intent(getApplicationContext(), ModesActivity.class);
                            startActivity(intent);
                            dataTimer.cancel();
                            finishActivity(0);
                        } else if (id == R.id.ProgramMode) {
                            Intent intent = new Intent(getApplicationContext(), ProgramModeActivity.class);
                            startActivity(intent);
                            dataTimer.cancel();
                            finishActivity(0);
                        } else if (id == R.id.Reports) {
                            Intent intent = new Intent(getApplicationContext(), NewReportsActivity.class);
                            startActivity(intent);
                            dataTimer.cancel();
                            finishActivity(0);
                        } else if (id == R.id.Weather) {
                            Intent intent = new Intent(getApplicationContext(), WeatherActivity.class);
                            startActivity(intent);
                            dataTimer.cancel();
                            finishActivity(0);
                        } else if (id == R.id.AirConditioner) {
                            Intent intent = new Intent(getApplicationContext(), AirConditionerActivity.class);
                            startActivity(intent);
                            dataTimer.cancel();
                            finishActivity(0);
                        } else if (id == R.id.Settings) {
                            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                            startActivity(intent);
                            dataTimer.cancel();
                            finishActivity(0);
                        } else if (id == R.id.Help) {
                            Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                            startActivity(intent);
                            dataTimer.cancel();
                            finishActivity(0);
                        } else if (id == R.id.TurnOff) {

                            // isRunning comes from the last bundle. The title flips immediately,
                            // while isRunning and the forced mode C change only when a later
                            // bundle reports the new station status.
                            if (isRunning) {
                                PostPowerOff powerOff = new PostPowerOff();
                                powerOff.execute();
                                nav_power.setTitle(getResources().getString(R.string.TurnOn));

                            } else {
                                PostPowerOn powerOn = new PostPowerOn();
                                powerOn.execute();
                                nav_power.setTitle(getResources().getString(R.string.TurnOff));
                            }
                        } else if (id == R.id.Logout) {
                            // An active location session is torn down first. Then polling stops,
                            // the stored client rows are deleted and the login screen is started,
                            // and this activity finishes.
                            if (receiver == 1) {
                                MainActivity.this.unregisterReceiver(broreceive);
                                broreceive = null;
                                MainActivity.this.stopService(new Intent(MainActivity.this, GoogleService.class));
                                receiver = 0;
                            }
                            dataTimer.cancel();
                            Database db = new Database(getApplicationContext());
                            db.deleteClient();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 250);
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        }));
        //endregion
    }//OnCreate
    //region .:: Method(Functions) ::.
    public void OpenLocation() {
        // Enters location mode. It themes the screen, registers the fix receiver, checks the
        // providers, and either starts GoogleService or requests coarse permission with code 1.
        // When online, it then posts a location update in every case. Offline, it only shows the
        // connection warning. Any exception is logged, and the steps after it are skipped.
        try {
            txtHomeImg.setTextColor(this.getResources().getColor(R.color.konummodu));
            if (modStatic.isInternetAvailable(this)) {
                UpDownInVisible();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fab.setBackground(this.getResources().getDrawable(R.drawable.btnbottomlocation));
                    btnModesDown.setBackground(this.getResources().getDrawable(R.drawable.btnbottomlocation));
                }
                // Leaving location mode dropped the receiver; a new one takes the fixes again.
                if (broreceive == null) {
                    broreceive = new broadcastReceiver();
                }
                // Listens for GoogleService.str_receiver broadcasts. receiver = 1 marks the
                // session, so mode handlers and logout know there is something to tear down.
                this.registerReceiver(broreceive, new IntentFilter(GoogleService.str_receiver));
                receiver = 1;
                locationManager = (LocationManager) MainActivity.this.getSystemService(LOCATION_SERVICE);
                // The GPS provider is tried first and the network provider second. Only when both
                // are off is the settings dialog shown.
                GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!GpsStatus) {
                    GpsStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!GpsStatus) {
                        // The dialog does not block. The code after the provider checks still sets
                        // location mode and posts it, so the server receives location first.
                        // Cancel later posts home; OK opens the system location settings and
                        // leaves location mode in place.
                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.locationDialogTitle));
                        builder.setMessage(getResources().getString(R.string.locationDialogTitleDetails));
                        builder.setNegativeButton(getResources().getString(R.string.btncancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                newModeSection = "home";
                                PostUpdateController updateController = new PostUpdateController();
                                updateController.execute();
                            }
                        });
                        builder.setPositiveButton(getResources().getString(R.string.btnok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                        builder.create().show();
                    } else {
                        // A non-zero cached fix lets the service start without a permission check.
                        // With no fix yet, the permission state is checked first.
                        if (lat != 0.0 && longitute != 0.0) {
                            // startForegroundService exists from Android O; older versions use
                            // startService.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                startService(new Intent(getApplicationContext(), GoogleService.class));
                            } else {
                                startForegroundService(new Intent(this, GoogleService.class));
                            }
                        } else {
                            int coarsePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            int finePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                            // Without a cached fix, the service starts if coarse or fine
                            // permission is granted; otherwise coarse permission is requested
                            // with request code 1.
                            if (coarsePermissionState == PackageManager.PERMISSION_GRANTED || finePermissionState == PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    startService(new Intent(getApplicationContext(), GoogleService.class));
                                } else {
                                    startForegroundService(new Intent(this, GoogleService.class));
                                }

                                // lat and longitute are boxed Doubles; this puts them back to 0.0
                                // if either is null.
                                if (lat == null || longitute == null) {
                                    lat = 0.0;
                                    longitute = 0.0;
                                }

                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                }, 1);
                            }

                        }
                    }
                } else {//Gps active
                    // GPS provider enabled: same start-or-request logic as the network-provider
                    // branch.
                    if (lat != 0.0 && longitute != 0.0) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            startService(new Intent(getApplicationContext(), GoogleService.class));
                        } else {
                            startForegroundService(new Intent(this, GoogleService.class));
                        }
                    } else {
                        int coarsePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                        int finePermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                        if (coarsePermissionState == PackageManager.PERMISSION_GRANTED || finePermissionState == PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                startService(new Intent(getApplicationContext(), GoogleService.class));
                            } else {
                                startForegroundService(new Intent(this, GoogleService.class));
                            }

                            if (lat == null || longitute == null) {
                                lat = 0.0;
                                longitute = 0.0;
                            }

                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            }, 1);
                        }
                    }
                }
                deviceResponse.equals("1");
                toolbar.setTitle(R.string.msgKonum);
                pbMain.setProgressDrawable(this.getResources().getDrawable((R.drawable.barkonum)));
                txtSetDegree.setText(set.replace(',', '.') + "°");
                // Set last, so PostUpdateController sends location whichever provider branch ran.
                newModeSection = "location";
                PostUpdateController updateController = new PostUpdateController();
                updateController.execute();
            } else {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), this);
            }
        } catch (Exception ex) {
            Log.e("Error==>", ex.getMessage());
        }
    }

    protected void onStart() {
        // Registers broreceive for GoogleService.str_receiver broadcasts on every start. onResume
        // registers it again when online, and onStop unregisters it when it is not null.
        super.onStart();
        registerReceiver(broreceive, new IntentFilter(GoogleService.str_receiver));

    }

    protected void onStop() {
        // Unregisters the receiver and cancels polling, so no requests run while the screen is
        // hidden. manualTimer is not cancelled here.
        super.onStop();
        if (broreceive != null) {
            MainActivity.this.unregisterReceiver(broreceive);
        }
        dataTimer.cancel();
    }

    protected void onResume() {
        // Resets device state, registers the receiver when online, and rebuilds both timers. The
        // timers must exist before any button or navigation handler runs, since those call cancel
        // and start on them.
        super.onResume();
        // Resetting to "0" lets the fab open the mode panel again after a return.
        deviceResponse = "0";
        boolean online = modStatic.isInternetAvailable(getApplicationContext());
        if (online) {
            registerReceiver(broreceive, new IntentFilter(GoogleService.str_receiver));
        } else {
            // Offline: the parsed records are dropped and a warning shown. Both timers are still
            // built, but dataTimer is not started.
            lstData.clear();
            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), this);
        }
        // Sets the progress baseline to zero, so the next reading animates upward from zero.
        tTemp = 0;
        // With an 8000 ms span and 1000 ms interval, onTick runs about once a second from 0 s
        // to 7 s, then onFinish runs. Both timers are built on every resume, as the button
        // handlers, onPause and onStop all call them; polling starts only when online.
        dataTimer = new CountDownTimer(8000, 1000) {
            // This counter belongs to the timer object and is never reset. start() from onFinish
            // and the handlers' cancel/start calls keep its value. So the initial-bundle fetch at
            // 4 and the station fetch at 6 happen once per timer built; later cycles fetch only
            // the station bundle from onFinish, about every 8 s.
            int tickCount = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                if (tickCount == 4) {
                    PostgetInitialBundle getInitialBundle = new PostgetInitialBundle();
                    getInitialBundle.execute();
                }
                if (tickCount == 6) {
                    PostgetStationBundle getStationBundle = new PostgetStationBundle();
                    getStationBundle.execute();
                }
                tickCount++;
            }

            @Override
            public void onFinish() {

                PostgetStationBundle getStationBundle = new PostgetStationBundle();
                getStationBundle.execute();
                // Re-arms the same timer, so polling repeats until something cancels it.
                start();
            }
        };
        if (online) {
            dataTimer.start();
        }

        // Idle until an up/down release starts it. After 3 s it posts the current mode and
        // setpoint, then restarts itself, so it resends every 3 s until setupdateController
        // cancels it on a reply. The cancel right after construction keeps it idle at first.
        manualTimer = new CountDownTimer(3000, 1000) {
            int tickCount = 0;

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                PostUpdateController updateController = new PostUpdateController();
                updateController.execute();
                start();
            }
        };
        manualTimer.cancel();
    }

    public void AskDeviceManuel(String Send) {
        // Only starts the 10 s scan timer, which later puts deviceResponse back to "0".
        MqttTimerStart();
    }

    //endregion
    protected void onPause() {
        // Stops polling when the screen loses focus; onResume builds and starts a fresh timer.
        super.onPause();
        dataTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Warning)
                    .setMessage(R.string.msgExit)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            MainActivity.this.finish();
                        }
                    }).create().show();
        }
    }

    /**
     * Shown only on the manual paths: the Manual button, and the manual and default branches of
     * SetModeSettings.
     */
    public void UpDownVisible() {
        btnUp.setVisibility(View.VISIBLE);
        btnDown.setVisibility(View.VISIBLE);
    }

    public void UpDownInVisible() {
        btnUp.setVisibility(View.INVISIBLE);
        btnDown.setVisibility(View.INVISIBLE);
    }

    /**
     * Draws a rounded square in 0xff424242 on a transparent ARGB_8888 bitmap of the source size,
     * then draws the source with SRC_IN, so source pixels survive only inside that shape. The rect
     * runs from (10,10) to (height,height): for a 200×150 source it spans 10..150 on both axes,
     * and the rest stays transparent. The corner radius is fixed at 100 px.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(10, 10, bitmap.getHeight(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 100;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Parses a JSON array of device records. It fills lstData, sets the mode theme, rebuilds the
     * list rows, flips the power item title and animates the ring. The screen ends up showing the
     * last record in the array. Text that is not a JSON array, or a record missing a key, throws
     * JSONException, which is swallowed without a message.
     */
    public void SetData(String jsonresult) {
        try {
            // One instance is reused for every record, so each element of lstData is the same
            // object holding the latest values. That is why lstData.get(0) below reads the record
            // just parsed.
            Datas datas = new Datas();
            JSONArray array = new JSONArray(jsonresult.toString());
            lstData = new ArrayList<Datas>();

            if (array.length() > 0) {
                JSONObject jsonObject;
                for (int i = 0; i < array.length(); i++) {
                    jsonObject = array.getJSONObject(i);
                    datas.LocationName = jsonObject.getString("LocationName");
                    datas.ClientName = jsonObject.getString("ClientName");
                    datas.ESP_ID = jsonObject.getString("ESP_ID");
                    datas.Mode = jsonObject.getString("Mode");
                    datas.Temperature = jsonObject.getDouble("Temperature");
                    datas.InsertTime = jsonObject.getString("InsertTime");
                    // modStatic.EspID takes the record's ClientName value here; the bundle parsers
                    // later set it from stationID.
                    modStatic.EspID = datas.ClientName;
                    havaIcon = jsonObject.getString("Icon");
                    maxTemp = jsonObject.getString("MaxTemp");
                    lstData.add(datas);
                    if (datas.Mode.contains("G")) {
                        openLoc = true;
                    }
                    // Runs inside the loop, so each record repaints mode, rows and ring in turn.
                    SetModeSettings(datas.Mode);
                    lst_main.clear();
                    for (int x = 0; x < 4; x++) {
                        mainpagemodel.Location = lstData.get(0).LocationName;
                        mainpagemodel.Weather = "b";
                        mainpagemodel.User = modStatic.nameUser;
                        mainpagemodel.rssi = "connecting";
                        mainpagemodel.maxTemp = maxTemp.replace(',', '.');
                        mainpagemodel.havaIcon = havaIcon;
                        mainpagemodel.manuelModeChange = "0";
                        lst_main.add(mainpagemodel);
                    }

                    mainPageAdaptor = new MainPageAdaptor(this, lst_main);
                    listmainpage.setAdapter(mainPageAdaptor);
                    deviceOnOff = datas.Mode;
                    MenuItem item = navigationView.getMenu().findItem(R.id.TurnOff);
                    // Mode "C" gives the TurnOn title; any other mode gives TurnOff.
                    if (deviceOnOff.equals("C")) {
                        deviceOnOff = "E";
                        item.setTitle(R.string.TurnOn);
                    } else {
                        deviceOnOff = "C";
                        item.setTitle(R.string.TurnOff);
                    }
                    SetProgressBar((double) lstData.get(0).Temperature);
                }
            }
        } catch (JSONException exx) {

        }
    }

    //region Bitmap Manipulation
    private Bitmap getZoomedBitmap(float zoom, Bitmap src, float x, float y) {
        // Crops a window 1/zoom the size of src, centred at x% and y%, and returns it as a new
        // bitmap; a null src returns null. zoom below 0 or above 10 falls back to 2, and x or y
        // outside 0..100 falls back to 50. setDensity(0) changes the density of the bitmap passed
        // in.
        if (src != null) {
            src.setDensity(0);
        } else {
            return null;
        }

        if (zoom < 0) {
            zoom = 2;
        } else if (zoom > 10) {
            zoom = 2;
        }
        if (x < 0 || x > 100) {
            x = 50;
        }
        if (y < 0 || y > 100) {
            y = 50;
        }
        float w = (float) (src.getWidth());
        float h = (float) (src.getHeight());
        float nw = w / zoom;
        float nh = h / zoom;
        float dx, dy;
        // Example: width 200, zoom 2, x 90. nw is 100 and dx = 180 − 50 = 130. The loop below
        // moves dx down by 2 until the window fits, stopping at 100, so the crop spans 100..200.
        dx = w * x / 100 - nw / 2;
        dy = h * y / 100 - nh / 2;
        // Windows that would start left of or above the image are pinned to the edge.
        if (dx < 0) {
            dx = 0;
        }
        if (dy < 0) {
            dy = 0;
        }
        while (dx + nw > w)
            dx -= 2;
        while (dy + nh > h)
            dy -= 2;
        return Bitmap.createBitmap(src, Math.round(dx), Math.round(dy), Math.round(nw), Math.round(nh));
    }

    public void SetProgressBar(final Double Temperature) {
        // Integer part, truncated toward zero; the *100/100 leaves it unchanged. 21.37 gives 21.
        int tam = Integer.valueOf(Temperature.intValue()).intValue() * 100 / 100;
        // Takes the first decimal digit from the rounded hundredths: 21.37 → round(2137) = 2137, %
        // 100 = 37, / 10 = 3, so the labels read "21" and ".3 °".
        Double OndlikTemperature = (double) Math.round(Temperature * 100);
        Double Ondalik = OndlikTemperature % 100;
        txtProgress.setText(String.valueOf(tam));
        txtOndalik.setText("." + String.valueOf(Ondalik.intValue() / 10) + " °");
        // setRotation sets an absolute angle, so repeated calls do not add up.
        pbMain.setRotation(-90);
        prg = 0;
        // Computed before the animation thread updates tTemp, so its sign compares this reading
        // with the previous one.
        diff = tam - tTemp;
        // Three ring units per whole degree: 21 gives 63, and anything from 34 up reaches the 100
        // cap (34 × 3 = 102).
        prg = tam * 3;
        if (prg > 100) {
            prg = 100;
        }

        // Steps the ring about every 10 ms on a background thread, posting each value to the main
        // thread. A posted runnable reads progressStatus when it runs, so it may show a later
        // value than the one that posted it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: the ring sits at 60 after 20°, and the reading is 21. prg is 63 and
                // diff is 1, so three steps show 61, 62, 63 over about 30 ms. When diff is 0, the
                // first step jumps straight to tTemp × 3.
                if (progressStatus < prg) {
                    // Start the lengthy operation in a background thread
                    while (progressStatus < prg) {
                        progressStatus = doSomeWork();
                        // Update the progress bar
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pbMain.setProgress(progressStatus);
                            }
                        });
                    }
                } else if (prg < progressStatus) {
                    while (prg < progressStatus) {
                        progressStatus = doSomeWork();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pbMain.setProgress(progressStatus);
                            }
                        });
                    }
                }
                // Makes sure the ring is visible once the loop ends, whichever branch ran.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pbMain.setVisibility(View.VISIBLE);
                    }
                });
            }

            private int doSomeWork() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                // Updated on each step, so the next call's diff compares against this reading.
                tTemp = tam;
                if (diff > 0) {
                    progressStatus++;
                    if (progressStatus >= 100) {
                        progressStatus = 100;
                    }

                } else if (diff < 0) {
                    progressStatus--;
                    if (progressStatus <= 0) {
                        progressStatus = 0;
                    }
                } else {
                    progressStatus = tTemp * 3;
                }

                return progressStatus;
            }
        }).start();

    }

    //endregion

    public void SetModeSettings(String Mode) {

        // Applies the theme, title, setpoint label and flame icon for a mode string, in up to
        // three passes. Initial-bundle values come first. If the controller named in the bundle is
        // not the signed-in user, a purple theme applies and the method returns. Otherwise
        // station-bundle values, when present, are applied last and win. Any exception, including
        // an empty list read at index 0, ends the call with a log line.
        try {
            // Example: connectionProblem is true and dialogCheck is "0". The first call flips
            // dialogCheck to "1" and returns; the next call goes on. When a bundle reports no
            // problem, dialogCheck returns to "0", so a later problem again skips exactly one
            // update.
            if (connectionProblem && dialogCheck.equals("0")) {
                dialogCheck = "1";
                return;
            } else if (!connectionProblem && dialogCheck.equals("1")) {
                dialogCheck = "0";
            }

            imgFire.setVisibility(View.VISIBLE);
            txtTimerRemaing.setVisibility(View.INVISIBLE);
            if (lstController.size() > 0) {
                degree = (double) lstController.get(0).temperature;
                // A station reply, when present, supplies the displayed name; otherwise the
                // initial-bundle controller name does. Both inner branches pick the same element.
                if (lstResponseTagStation.size() > 0) {
                    modStatic.nameUser = lstResponseTagStation.get(0).name;
                } else {
                    if (lstController.size() == 1) {
                        modStatic.nameUser = lstController.get(0).name;
                    } else {
                        modStatic.nameUser = lstController.get(0).name;
                    }
                }
                // modStatic.controllername comes from the latest bundle or update reply, and
                // modStatic.name from the initial bundle's response name. When they differ, the
                // purple theme applies, and the switch below only sets label and title.
                if (!modStatic.controllername.equals(modStatic.name)) {
                    UpDownInVisible();
                    set = String.format("%.1f", lstController.get(0).temperature);
                    txtSetDegree.setText(set.replace(',', '.') + "°");
                    pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable(R.drawable.barpurple));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottompurple));
                        btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottompurple));
                        txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.violetsquare));
                    }
                    if (lstController.size() > 0) {
                        set = String.format("%.1f", lstController.get(0).temperature);
                    }
                    // When a station reply exists, its controller temperature replaces the initial
                    // one.
                    if (lstControllerStation.size() > 0) {
                        set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                    }

                    // status is a Boolean; equals(true) compares it with the boxed value.
                    // lstResponseTag must hold an entry here.
                    if (lstResponseTag.get(0).status.equals(true)) {
                        imgFire.setImageResource(R.drawable.js_images_aktificon);
                    } else {
                        imgFire.setImageResource(R.drawable.js_images_pasificon);
                    }


                    switch (Mode) {
                        case "home": // Home
                            UpDownInVisible();
                            // This branch reads lstControllerStation.get(0) without a size check.
                            // Before any station reply it throws, and the call ends in the catch.
                            set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            toolbar.setTitle(R.string.msgHome);


                            break;
                        case "manual": // Manuel
                            UpDownVisible();
                            set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            toolbar.setTitle(R.string.msgManual);


                            break;
                        case "night":

                            UpDownInVisible();
                            set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            toolbar.setTitle(R.string.msgSleep);

                            break;
                        case "outside":

                            UpDownInVisible();
                            set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            toolbar.setTitle(R.string.msgOutside);

                            break;
                        case "K":
                            imgFire.setVisibility(View.VISIBLE);
                            imgFire.setImageResource(R.drawable.js_images_pasificon);
                            UpDownInVisible();
                            // "K" and "C" use String.valueOf instead of "%.1f": 21.25 shows as
                            // "21.25°" here, but as "21.3°" in the formatted branches.
                            set = String.valueOf((Double) lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            toolbar.setTitle(R.string.msgClose);

                            break;
                        case "C":
                            imgFire.setVisibility(View.VISIBLE);
                            imgFire.setImageResource(R.drawable.js_images_pasificon);
                            UpDownInVisible();
                            set = String.valueOf((Double) lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            toolbar.setTitle(R.string.stationOff);

                            break;
                        case "calendar":

                            UpDownInVisible();
                            set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            toolbar.setTitle(R.string.msgProgram);

                            break;
                        case "location":

                            UpDownInVisible();
                            set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "°");
                            toolbar.setTitle(R.string.locationMode);

                            break;
                        default:
                            UpDownVisible();
                            // Takes the 2nd and 3rd characters: a mode string "A21" gives "21",
                            // which becomes set and brings the manual title. "CL" in those
                            // positions shows "00°". A mode shorter than 3 characters throws
                            // StringIndexOutOfBoundsException, and the call ends in the catch.
                            String modeValue = Mode.substring(1, 3);

                            if (modeValue.equals("CL")) {
                                imgFire.setVisibility(View.VISIBLE);
                                txtSetDegree.setText("00°");
                            } else {
                                set = modeValue;
                                toolbar.setTitle(R.string.msgManual);
                            }

                            break;
                    }
                    // In the purple branch, the station section below never runs.
                    return;
                }
                // The signed-in user controls the station: the theme per mode comes from the
                // initial-bundle controller. The method then continues to the station section.
                UpDownInVisible();
                if (lstController.size() > 0) {
                    set = String.format("%.1f", lstController.get(0).temperature);
                }
                if (lstControllerStation.size() > 0) {
                    set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                }
                txtSetDegree.setText(set.replace(',', '.') + "°");
                if (lstResponseTag.get(0).status.equals(true)) {
                    imgFire.setImageResource(R.drawable.js_images_aktificon);
                } else {
                    imgFire.setImageResource(R.drawable.js_images_pasificon);
                }
                switch (Mode) {
                    case "home": // Home
                        UpDownInVisible();
                        set = String.format("%.1f", lstController.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgHome);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barhome)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomhome));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomhome));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.evmodu));
                        }

                        break;
                    case "manual": // Manuel
                        UpDownVisible();
                        set = String.format("%.1f", lstController.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgManual);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barmanuel)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.gray));
                        }
                        break;
                    case "outside": // OutSide
                        UpDownInVisible();
                        set = String.format("%.1f", lstController.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgOutside);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.bardisari)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomoutside));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomoutside));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.disarimodu));
                        }

                        break;
                    case "night":
                        UpDownInVisible();
                        set = String.format("%.1f", lstController.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgSleep);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barsleep)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomsleep));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomsleep));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.uykumodu));
                        }

                        break;
                    case "K":
                        imgFire.setVisibility(View.VISIBLE);
                        imgFire.setImageResource(R.drawable.js_images_pasificon);
                        UpDownInVisible();
                        set = String.valueOf(lstController.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgClose);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.circular_progress_bar)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.colorAccent));
                        }

                        break;
                    case "C":
                        imgFire.setVisibility(View.VISIBLE);
                        imgFire.setImageResource(R.drawable.js_images_pasificon);
                        UpDownInVisible();
                        set = String.valueOf(lstController.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.stationOff);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.circular_progress_bar)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.colorAccent));
                        }
                        break;
                    case "calendar":
                        UpDownInVisible();
                        set = String.format("%.1f", lstController.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgProgram);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barprogram)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomprogram));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomprogram));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.programmodu));
                        }

                        break;
                    case "location":
                        UpDownInVisible();
                        set = String.format("%.1f", lstController.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.locationMode);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barkonum)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomlocation));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomlocation));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.konummodu));
                        }

                        break;
                    default:
                        UpDownVisible();
                        String modeValue = Mode.substring(1, 3);
                        if (modeValue.equals("CL")) {
                            imgFire.setVisibility(View.VISIBLE);
                            txtSetDegree.setText("00°");
                        } else {
                            set = modeValue;
                            toolbar.setTitle(R.string.msgManual);
                            pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barmanuel)));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                                btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                                txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.gray));
                            }
                        }
                        break;
                }
            }
            // Runs after the controller section when that did not return. Its values overwrite
            // degree, set, the displayed name, the theme and the title.
            if (lstControllerStation.size() > 0) {
                degree = lstControllerStation.get(0).temperature;

                if (lstControllerStation.size() == 1) {
                    modStatic.nameUser = lstControllerStation.get(0).name;
                } else {
                    modStatic.nameUser = lstControllerStation.get(0).name;
                }
                // For this one fixed controller name, the purple theme and home title apply
                // regardless of mode, and the method returns.
                if (modStatic.nameUser.equals("HT500 SET")) {
                    UpDownInVisible();
                    set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                    txtSetDegree.setText(set.replace(',', '.') + "°");
                    toolbar.setTitle(R.string.msgHome);
                    pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable(R.drawable.barpurple));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottompurple));
                        btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottompurple));
                        txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.violetsquare));
                    }
                    return;
                }
                UpDownInVisible();
                set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                txtSetDegree.setText(set.replace(',', '.') + "°");
                // setStationBundle adds the response entry before the controller entry, so a
                // non-empty lstControllerStation means lstResponseTagStation holds an entry too.
                if (lstResponseTagStation.get(0).status.equals(true)) {
                    imgFire.setImageResource(R.drawable.js_images_aktificon);
                } else {
                    imgFire.setImageResource(R.drawable.js_images_pasificon);
                }

                switch (Mode) {
                    case "home": // Home
                        UpDownInVisible();
                        set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgHome);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barhome)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomhome));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomhome));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.evmodu));
                        }

                        break;
                    case "manual": // Manuel
                        UpDownVisible();
                        set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgManual);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barmanuel)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.gray));
                        }
                        break;
                    case "outside": // OutSide
                        UpDownInVisible();
                        set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgOutside);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.bardisari)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomoutside));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomoutside));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.disarimodu));
                        }

                        break;
                    case "night":
                        UpDownInVisible();
                        set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgSleep);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barsleep)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomsleep));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomsleep));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.uykumodu));
                        }

                        break;
                    case "K":
                        imgFire.setVisibility(View.VISIBLE);
                        imgFire.setImageResource(R.drawable.js_images_pasificon);
                        UpDownInVisible();
                        set = String.format("%.1f", (Double) lstControllerStation.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgClose);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.circular_progress_bar)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.colorAccent));
                        }

                        break;
                    case "C":
                        imgFire.setVisibility(View.VISIBLE);
                        imgFire.setImageResource(R.drawable.js_images_pasificon);
                        UpDownInVisible();
                        set = String.valueOf((Double) lstControllerStation.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.stationOff);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.circular_progress_bar)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.colorAccent));
                        }
                        break;
                    case "calendar":
                        UpDownInVisible();
                        // "calendar" and "location" use String.valueOf here, unlike the controller
                        // section, so more than one decimal can show.
                        set = String.valueOf((Double) lstControllerStation.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.msgProgram);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barprogram)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomprogram));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomprogram));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.programmodu));
                        }
                        break;
                    case "location":
                        UpDownInVisible();
                        set = String.valueOf((Double) lstControllerStation.get(0).temperature);
                        txtSetDegree.setText(set.replace(',', '.') + "°");
                        toolbar.setTitle(R.string.locationMode);
                        pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barkonum)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomlocation));
                            btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottomlocation));
                            txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.konummodu));
                        }

                        break;
                    default:
                        UpDownVisible();
                        String modeValue = Mode.substring(1, 3);
                        if (modeValue.equals("CL")) {
                            imgFire.setVisibility(View.VISIBLE);
                            txtSetDegree.setText("00°");
                        } else {
                            set = modeValue;
                            toolbar.setTitle(R.string.msgManual);
                            pbMain.setProgressDrawable(MainActivity.this.getResources().getDrawable((R.drawable.barmanuel)));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                fab.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                                btnModesDown.setBackground(MainActivity.this.getResources().getDrawable(R.drawable.btnbottommanuel));
                                txtHomeImg.setTextColor(MainActivity.this.getResources().getColor(R.color.gray));
                            }

                        }
                        break;
                }
            }
        } catch (Exception ex) {
            Log.e("error0=>", ex.getMessage());
        }
    }

    //region .:: Separate Methods ::.
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Target view for the decoded bitmap. onPostExecute sets the result even when it is null,
         * which clears the image.
         */
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL argument is read. Any failure is logged and a null bitmap
            // returned.
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Builds a new 10 s timer on each call. When it finishes, deviceResponse drops back to "0", so
     * the fab can open the mode panel again.
     */
    public void MqttTimerStart() {
        scanTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onFinish() {
                deviceResponse = "0";
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        };
        scanTimer.start();
    }

    /**
     * Needs an earlier MqttTimerStart, since scanTimer is null before that. It stops the countdown
     * and marks the device as responded.
     */
    public void MqttTimerStop() {
        scanTimer.cancel();
        deviceResponse = "1";

    }

    /**
     * Returns "1" only when deviceResponse is exactly "1", and "0" for any other value.
     */
    public String DeviceState() {
        try {
            if (deviceResponse.equals("1")) {
                return "1";
            }
        } catch (Exception e) {
            return "0";
        }
        return "0";
    }

    /**
     * Parses the device reply into the initial-bundle lists and modStatic. It then repaints ring,
     * mode and rows, and loads photos when online. Every key read here is required: a missing key
     * throws JSONException, the rest is skipped and only a log line remains. The lists are cleared
     * first, so a failure can leave them partly filled.
     */
    public void setInitialBundle(String JsonString) {
        try {
            ModelInitialBundle modelInitialBundle = new ModelInitialBundle();
            if (JsonString == null || JsonString.equals("")) {
                return;
            }
            JSONObject reader = null;
            lstOutSideTemp.clear();
            lstResponseTag.clear();
            lstController.clear();
            lstSettingsTag.clear();
            lstStationCoordinatesTag.clear();
            lstStationTag.clear();

            reader = new JSONObject(JsonString);
            // The result must equal success exactly; any other value leaves all six lists empty.
            String executeResult = reader.getString("result");
            if (executeResult.equals("success")) {
                modelInitialBundle = new ModelInitialBundle();
                // The nested object is read back as text and parsed again; getString on an object
                // value returns its JSON text.
                String response = reader.getString("response");
                JSONObject ResponseTagReader = new JSONObject(response);
                ModelInitialBundle.ResponseTag responseTag = new ModelInitialBundle.ResponseTag();
                responseTag.code = ResponseTagReader.getInt("code");
                responseTag.name = ResponseTagReader.getString("name");
                responseTag.profilePhotoURL = ResponseTagReader.getString("profilePhotoURL");
                responseTag.isUserControlling = ResponseTagReader.getBoolean("isUserControlling");
                responseTag.intervalDuration = ResponseTagReader.getInt("intervalDuration");
                responseTag.status = ResponseTagReader.getBoolean("status");

                String setting = ResponseTagReader.getString("settings");
                JSONObject settingsTagReader = new JSONObject(setting);
                // Step size for the up and down buttons.
                modStatic.sensitivity = settingsTagReader.getDouble("sensitivity");

                modStatic.profileImageUrl = responseTag.profilePhotoURL;
                // Compared with the controller name in SetModeSettings to choose between the
                // purple theme and the per-mode theme.
                modStatic.name = responseTag.name;
                txtUserName.setText(modStatic.name);
                String stationTagString = ResponseTagReader.getString("station");
                ModelInitialBundle.StationTag stationTag = new ModelInitialBundle.StationTag();
                JSONObject stationTagReader = new JSONObject(stationTagString);
                stationTag.stationID = stationTagReader.getString("stationID");
                modStatic.EspID = stationTag.stationID;
                stationTag.stationRFID = stationTagReader.getString("stationRFID");
                stationTag.imageURL = stationTagReader.getString("imageURL");

                // SetPhotos loads into this view, so it relies on this lookup having run.
                imgProfilPhoto = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imgProfilPhoto);
                stationTag.temperature = stationTagReader.getDouble("temperature");
                stationTag.initialized = stationTagReader.getBoolean("initialized");
                stationTag.status = stationTagReader.getBoolean("status");
                isRunning = stationTag.status;
                stationTag.locationTitle = stationTagReader.getString("locationTitle");
                stationTag.locationName = stationTagReader.getString("locationName");
                stationTag.timezone = stationTagReader.getString("timezone");
                stationTag.lastNTSTime = stationTagReader.getString("lastNTSTime");
                stationTag.connectionProblem = stationTagReader.getBoolean("connectionProblem");
                connectionProblem = stationTag.connectionProblem;
                lstStationTag.add(stationTag);

                String stationCoordinatesTagString = stationTagReader.getString("coordinates");
                ModelInitialBundle.StationCoordinatesTag stationCoordinatesTag = new ModelInitialBundle.StationCoordinatesTag();
                JSONObject stationCoordinatesTagReader = new JSONObject(stationCoordinatesTagString);
                stationCoordinatesTag.latitude = stationCoordinatesTagReader.getDouble("latitude");
                stationCoordinatesTag.longitude = stationCoordinatesTagReader.getDouble("longitude");
                modStatic.latitude = stationCoordinatesTag.latitude;
                modStatic.longitute = stationCoordinatesTag.longitude;
                lstStationCoordinatesTag.add(stationCoordinatesTag);
                // users and invitedUsers must be present, even if empty. Empty arrays leave the
                // fields unset.
                JSONArray userJsonArray = stationTagReader.getJSONArray("users");
                if (userJsonArray.length() > 0) {
                    String[] users = new String[userJsonArray.length()];
                    for (int i = 0; i < users.length; i++) {
                        users[i] = userJsonArray.getString(i);
                    }
                    responseTag.users = users;
                }
                userJsonArray = stationTagReader.getJSONArray("invitedUsers");
                if (userJsonArray.length() > 0) {
                    String[] invitedUsers = new String[userJsonArray.length()];
                    for (int i = 0; i < invitedUsers.length; i++) {
                        invitedUsers[i] = userJsonArray.getString(i);
                    }
                    responseTag.invitedUsers = invitedUsers;
                }
                // Added only after both arrays are read. SetModeSettings reads
                // lstResponseTag.get(0), so a failure above leaves it empty.
                lstResponseTag.add(responseTag);
                String controllerString = stationTagReader.getString("controller");
                JSONObject controllerReader = new JSONObject(controllerString);
                ModelInitialBundle.controller controller = new ModelInitialBundle.controller();
                controller.email = controllerReader.getString("email");
                controller.name = controllerReader.getString("name");
                modStatic.controllername = controller.name;
                controller.mode = controllerReader.getString("mode");
                // A stopped station shows as mode "C", whatever the controller reports, and the
                // power item offers TurnOn.
                if (isRunning == false) {
                    controller.mode = "C";
                    nav_power.setTitle(getResources().getString(R.string.TurnOn));
                } else {
                    nav_power.setTitle(getResources().getString(R.string.TurnOff));
                }
                controller.temperature = controllerReader.getDouble("temperature");
                txtNavHeaderMail.setText(stationTag.locationName);
                lstController.add(controller);
                // A location-mode controller rebuilds the location session: any old receiver and
                // service are dropped, then OpenLocation starts anew and posts location mode
                // again.
                if (controller.mode.equals("location")) {
                    if (receiver == 1) {
                        if (broreceive != null) {
                            MainActivity.this.unregisterReceiver(broreceive);
                            broreceive = null;
                        }
                        MainActivity.this.stopService(new Intent(MainActivity.this, GoogleService.class));
                        receiver = 0;
                    }
                    OpenLocation();
                }
                String outsideTemperature = stationTagReader.getString("outsideTemperature");
                JSONObject outsideTemperatureReader = new JSONObject(outsideTemperature);
                ModelInitialBundle.outsideTemperature _outsideTemperture = new ModelInitialBundle.outsideTemperature();
                _outsideTemperture.date = outsideTemperatureReader.getString("date");
                _outsideTemperture.temperature = outsideTemperatureReader.getDouble("temperature");
                _outsideTemperture.icon = outsideTemperatureReader.getString("icon");
                lstOutSideTemp.add(_outsideTemperture);
                // Order matters: lstController and lstResponseTag are filled above before
                // SetModeSettings reads them, and the rows are built after the name is set.
                SetProgressBar(stationTag.temperature);
                SetModeSettings(controller.mode);
                lst_main.clear();
                for (int x = 0; x < 4; x++) {
                    mainpagemodel.Location = stationTag.locationName;
                    mainpagemodel.Weather = "b";
                    mainpagemodel.User = modStatic.nameUser;
                    // "noconnection" marks the rows when the station reports a connection problem;
                    // otherwise rssi is empty.
                    if (stationTag.connectionProblem) {
                        mainpagemodel.rssi = "noconnection";
                    } else {
                        mainpagemodel.rssi = "";
                    }
                    mainpagemodel.maxTemp = String.valueOf(String.format("%.1f", _outsideTemperture.temperature)).replace(',', '.');
                    mainpagemodel.havaIcon = _outsideTemperture.icon;
                    mainpagemodel.manuelModeChange = "0";
                    lst_main.add(mainpagemodel);
                }

                mainPageAdaptor = new MainPageAdaptor(this, lst_main);
                listmainpage.setAdapter(mainPageAdaptor);
                mainPageAdaptor.notifyDataSetChanged();
                // Photos load only when online. SetPhotosDevice swallows its own exceptions, so
                // the header simply keeps its old background on failure.
                if (modStatic.isInternetAvailable(getApplicationContext())) {
                    SetPhotosDevice(stationTag.imageURL);
                    SetPhotos();
                }

            }

        } catch (Exception exception) {
            Log.e("Error==>", exception.getMessage());
        }
    }

    public void SetPhotos() {
        // Picasso loads the profile URL stored by setInitialBundle and shows the placeholder until
        // the image arrives.
        Picasso.get().load(modStatic.profileImageUrl).placeholder(R.drawable.profilarkaplan).into(imgProfilPhoto);
    }

    public void SetPhotosDevice(String photoUrl) {
        // Makes a GET with 3 s connect and read timeouts, then decodes the image from a stream
        // opened on the same URL. The result becomes the nav header background. Any exception is
        // swallowed and the header left unchanged.
        try {
            Bitmap image;
            URL imageUrl = new URL(photoUrl);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setReadTimeout(3000);//milliseconds
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();
            InputStream stream = new BufferedInputStream(conn.getURL().openStream());
            image = BitmapFactory.decodeStream(stream);
            View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
            BitmapDrawable dr = new BitmapDrawable(image);
            ((LinearLayout) header.findViewById(R.id.navHeaderMain)).setBackground(dr);
        } catch (Exception ex) {

        }
    }

    /**
     * Parses a station reply into the station-bundle lists. It syncs the setpoint into
     * lstController, then repaints ring, mode and rows. Like setInitialBundle, it clears its lists
     * first and stops at the first missing key.
     */
    public void setStationBundle(String JsonString) {
        try {

            if (JsonString == null || JsonString.equals("")) {
                return;
            }
            JSONObject reader = null;
            lstOutSideTempStation.clear();
            lstResponseTagStation.clear();
            lstControllerStation.clear();
            lstSettingsTagStation.clear();
            lstStationCoordinatesTagStation.clear();
            lstStationTagStation.clear();


            reader = new JSONObject(JsonString);
            String executeResult = reader.getString("result");
            if (executeResult.equals("success")) {

                String response = reader.getString("response");
                JSONObject ResponseTagReader = new JSONObject(response);
                ModelStationBundle.ResponseTag responseTag = new ModelStationBundle.ResponseTag();
                responseTag.code = ResponseTagReader.getInt("code");
                responseTag.name = ResponseTagReader.getString("name");
                responseTag.isUserControlling = ResponseTagReader.getBoolean("isUserControlling");
                responseTag.status = ResponseTagReader.getBoolean("status");
                // Needs a parsed initial bundle: with lstResponseTag empty this get throws, and
                // the rest of the station reply is skipped.
                lstResponseTag.get(0).status = responseTag.status;
                String stationTagString = ResponseTagReader.getString("station");
                ModelStationBundle.StationTag stationTag = new ModelStationBundle.StationTag();
                JSONObject stationTagReader = new JSONObject(stationTagString);
                stationTag.stationID = stationTagReader.getString("stationID");
                modStatic.EspID = stationTag.stationID;
                stationTag.stationRFID = stationTagReader.getString("stationRFID");
                stationTag.imageURL = stationTagReader.getString("imageURL");

                stationTag.temperature = stationTagReader.getDouble("temperature");
                stationTag.initialized = stationTagReader.getBoolean("initialized");
                stationTag.status = stationTagReader.getBoolean("status");
                isRunning = stationTag.status;
                stationTag.locationTitle = stationTagReader.getString("locationTitle");
                stationTag.locationName = stationTagReader.getString("locationName");
                // modStatic.locationTitle is set only by this parser.
                modStatic.locationTitle = stationTag.locationTitle;
                stationTag.lastNTSTime = stationTagReader.getString("lastNTSTime");
                stationTag.connectionProblem = stationTagReader.getBoolean("connectionProblem");
                connectionProblem = stationTag.connectionProblem;
                stationTag.imageURL = stationTagReader.getString("imageURL");
                lstStationTagStation.add(stationTag);

                String stationCoordinatesTagString = stationTagReader.getString("coordinates");
                ModelStationBundle.StationCoordinatesTag stationCoordinatesTag = new ModelStationBundle.StationCoordinatesTag();
                JSONObject stationCoordinatesTagReader = new JSONObject(stationCoordinatesTagString);
                stationCoordinatesTag.latitude = stationCoordinatesTagReader.getDouble("latitude");
                stationCoordinatesTag.longitude = stationCoordinatesTagReader.getDouble("longitude");
                lstStationCoordinatesTagStation.add(stationCoordinatesTag);

                JSONArray userJsonArray = stationTagReader.getJSONArray("users");
                if (userJsonArray.length() > 0) {
                    String[] users = new String[userJsonArray.length()];
                    for (int i = 0; i < users.length; i++) {
                        users[i] = userJsonArray.getString(i);
                    }
                    responseTag.users = users;
                }
                lstResponseTagStation.add(responseTag);
                String controllerString = stationTagReader.getString("controller");
                JSONObject controllerReader = new JSONObject(controllerString);
                ModelStationBundle.controller controller = new ModelStationBundle.controller();
                controller.email = controllerReader.getString("email");
                controller.name = controllerReader.getString("name");
                modStatic.controllername = controller.name;
                controller.mode = controllerReader.getString("mode");
                if (isRunning == false) {
                    controller.mode = "C";
                    nav_power.setTitle(getResources().getString(R.string.TurnOn));
                } else {
                    nav_power.setTitle(getResources().getString(R.string.TurnOff));
                }
                controller.temperature = controllerReader.getDouble("temperature");
                // Keeps both setpoint copies equal, so SetModeSettings shows the same value
                // whichever list it reads.
                degree = controller.temperature;
                lstController.get(0).temperature = degree;
                lstControllerStation.add(controller);

                String outsideTemperature = stationTagReader.getString("outsideTemperature");
                JSONObject outsideTemperatureReader = new JSONObject(outsideTemperature);
                ModelStationBundle.outsideTemperature _outsideTemperture = new ModelStationBundle.outsideTemperature();
                _outsideTemperture.date = outsideTemperatureReader.getString("date");
                _outsideTemperture.temperature = outsideTemperatureReader.getDouble("temperature");
                // set briefly holds the outside temperature; SetModeSettings below rewrites it in
                // every branch that reaches a mode switch.
                set = String.format("%.1f", _outsideTemperture.temperature);
                _outsideTemperture.icon = outsideTemperatureReader.getString("icon");
                lstOutSideTempStation.add(_outsideTemperture);
                SetProgressBar(stationTag.temperature);
                SetModeSettings(controller.mode);
                lst_main.clear();
                for (int x = 0; x < 4; x++) {

                    mainpagemodel.Location = stationTag.locationName;
                    mainpagemodel.Weather = "b";
                    // Rows here show the controller name, while setInitialBundle uses the
                    // displayed user name.
                    mainpagemodel.User = modStatic.controllername;
                    if (stationTag.connectionProblem) {
                        mainpagemodel.rssi = "noconnection";
                    } else {
                        mainpagemodel.rssi = "";
                    }
                    mainpagemodel.maxTemp = String.valueOf(String.format("%.1f", _outsideTemperture.temperature)).replace(',', '.');
                    mainpagemodel.havaIcon = _outsideTemperture.icon;
                    mainpagemodel.manuelModeChange = "0";
                    lst_main.add(mainpagemodel);
                }

                mainPageAdaptor = new MainPageAdaptor(this, lst_main);
                listmainpage.setAdapter(mainPageAdaptor);
            }

        } catch (Exception exception) {
            Log.e("Error==>", exception.getMessage());
        }
    }

    /**
     * Handles the reply to a mode or setpoint change. It updates the setpoint everywhere,
     * repaints, sets the flame icon from setpoint against measured temperature, rebuilds the rows
     * and fetches fresh bundles. It needs a parsed station bundle: the lists it indexes at 0 must
     * be non-empty, or the catch logs and the remaining steps are skipped.
     */
    public void setupdateController(String JsonString) {
        try {
            // Cancelled before any check, so any reply, even an empty one, stops the 3 s resend
            // loop.
            manualTimer.cancel();

            if (JsonString == null || JsonString.equals("")) {
                return;
            }
            JSONObject reader = null;
            reader = new JSONObject(JsonString);
            reader.getString("result");

            String response = reader.getString("response");
            JSONObject ResponseTagReader = new JSONObject(response);
            String code = ResponseTagReader.getString("code");

            String controllerString = ResponseTagReader.getString("controller");
            String status = ResponseTagReader.getString("status");
            JSONObject controllerReader = new JSONObject(controllerString);
            String email = controllerReader.getString("email");
            String name = controllerReader.getString("name");
            String mode = controllerReader.getString("mode");
            modStatic.controllername = name;
            // As in the bundle parsers, a stopped station is shown as mode "C".
            if (isRunning == false) {
                mode = "C";
                nav_power.setTitle(getResources().getString(R.string.TurnOn));
            } else {
                nav_power.setTitle(getResources().getString(R.string.TurnOff));
            }
            double temperature = controllerReader.getDouble("temperature");

            degree = temperature;
            lstControllerStation.get(0).temperature = degree;
            lstController.get(0).temperature = degree;
            set = String.format("%.1f", (Double) temperature);
            txtSetDegree.setText(set.replace(',', '.') + "°");
            // The ring is redrawn from the last station reading, since this reply carries only the
            // controller.
            SetProgressBar(lstStationTagStation.get(0).temperature);

            SetModeSettings(mode);

            // Example: setpoint 22.0 with measured 21.4 gives the active icon and status true;
            // setpoint 21.0 gives the inactive icon.
            if (degree <= lstStationTagStation.get(0).temperature) {
                lstResponseTag.get(0).status = false;
                lstResponseTagStation.get(0).status = false;
                imgFire.setImageResource(R.drawable.js_images_pasificon);
            } else {
                lstResponseTag.get(0).status = true;
                lstResponseTagStation.get(0).status = true;
                imgFire.setImageResource(R.drawable.js_images_aktificon);
            }
            lst_main.clear();
            for (int x = 0; x < 4; x++) {
                mainpagemodel.Location = lstStationTagStation.get(0).locationName;
                mainpagemodel.Weather = "b";
                modStatic.nameUser = name;
                mainpagemodel.User = modStatic.nameUser;
                if (connectionProblem) {
                    mainpagemodel.rssi = "noconnection";
                } else {
                    mainpagemodel.rssi = "";
                }
                mainpagemodel.maxTemp = String.valueOf(String.format("%.1f", lstOutSideTempStation.get(0).temperature)).replace(',', '.');
                mainpagemodel.havaIcon = lstOutSideTempStation.get(0).icon;
                mainpagemodel.manuelModeChange = "0";
                lst_main.add(mainpagemodel);
            }

            mainPageAdaptor = new MainPageAdaptor(this, lst_main);
            listmainpage.setAdapter(mainPageAdaptor);
            mainPageAdaptor.notifyDataSetChanged();

            // Two follow-ups: a station fetch that repaints from fresh data, and an initial-bundle
            // fetch that only refreshes the cached modStatic.initialData.
            PostgetStationBundle getStationBundle = new PostgetStationBundle();
            getStationBundle.execute();
            PostgetInitialBundleUpdate getInitialBundleUpdate = new PostgetInitialBundleUpdate();
            getInitialBundleUpdate.execute();

        } catch (Exception exception) {
            Log.e("Error==>", exception.getMessage());
        }
    }

    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Any fix marks the location session as active.
            receiver = 1;
            // The extras are read under these exact keys. A missing or non-numeric value makes
            // Double.valueOf throw inside onReceive.
            lat = Double.valueOf(intent.getStringExtra("latutide")).doubleValue();
            longitute = Double.valueOf(intent.getStringExtra("longitude")).doubleValue();
        }
    }

    public class PostPowerOn extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject postDataParams = new JSONObject();
            try {
                postDataParams.put("token", modStatic.access_token);
                postDataParams.put("stationID", modStatic.EspID);
                serverResult = modStatic.makeRequest(modStatic.urlPostPowerOnApi, postDataParams.toString());

            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    public class PostPowerOff extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject postDataParams = new JSONObject();
            try {
                postDataParams.put("token", modStatic.access_token);
                postDataParams.put("stationID", modStatic.EspID);
                serverResult = modStatic.makeRequest(modStatic.urlPostPowerOffApi, postDataParams.toString());

            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    public class PostUpdateController extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject postDataParams = new JSONObject();
            try {
                postDataParams.put("token", modStatic.access_token);
                postDataParams.put("stationID", modStatic.EspID);
                // Both branches send the same text: an empty JSON object, "{}".
                if (newModeSection.equals("location")) {
                    JSONObject coordinates = new JSONObject();
                    postDataParams.put("coordinates", coordinates.toString());
                } else {
                    JSONObject coordinates = new JSONObject();
                    postDataParams.put("coordinates", coordinates.toString());
                }
                // Manual sends the setpoint with a dot decimal: 21.5 is formatted "21,5" in a
                // comma locale and sent as "21.5". Every other mode sends -1.
                if (newModeSection.equals("manual")) {
                    postDataParams.put("temperature", String.format("%.1f", degree).toString().replace(',', '.'));
                } else if (newModeSection.equals("manualA")) {
                    // manualA becomes manual before the mode is written, so the server receives
                    // manual with -1, and later timer sends use the setpoint.
                    newModeSection = "manual";
                    postDataParams.put("temperature", -1);
                } else {
                    postDataParams.put("temperature", -1);
                }

                postDataParams.put("mode", newModeSection);
                serverResult = modStatic.makeRequest(modStatic.urlPostUpdateControllerApi, postDataParams.toString());

            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            setupdateController(serverResult);
        }
    }


    public class PostgetStationBundle extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject postDataParams = new JSONObject();
            try {
                postDataParams.put("token", modStatic.access_token);
                postDataParams.put("stationID", modStatic.EspID);
                serverResult = modStatic.makeRequest(modStatic.urlPostStationApi, postDataParams.toString());

            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            setStationBundle(serverResult);
        }
    }

    public class PostgetInitialBundleUpdate extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject postDataParams = new JSONObject();
            try {
                postDataParams.put("token", modStatic.access_token);
                serverResult = modStatic.makeRequest(modStatic.urlGetDeviceApi, postDataParams.toString());

            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            modStatic.initialData = serverResult;
        }
    }

    public class PostgetInitialBundle extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            JSONObject postDataParams = new JSONObject();
            try {
                postDataParams.put("token", modStatic.access_token);
                serverResult = modStatic.makeRequest(modStatic.urlGetDeviceApi, postDataParams.toString());

            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            modStatic.initialData = serverResult;
            setInitialBundle(serverResult);
        }
    }

}
