/*
 * Shows one location's details, chosen by the "stationID" extra, and lets the user listed first
 * for it edit that location. Each onResume posts the access token to the locations endpoint on a
 * background task. SetDataA parses the reply into lstLocations, picks the entry matching EspID,
 * and fills the temperatures, mode icon, map marker, photo and user table, where Setusers reveals
 * the edit buttons. The invite, rename and remove-user tasks refresh on a reply containing
 * "success" or show a warning for a known code; the photo upload only refreshes; deleting the
 * location opens the homes list instead.
 */
package com.sylator.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.sylator.Main.MainActivity;
import com.sylator.Main.TokenActivity;
import com.sylator.Model.HomesModel;
import com.sylator.Model.LocationsModel;
import com.sylator.Model.UserModel;
import com.sylator.R;
import com.sylator.Static.modStatic;
import com.sylator.Activities.Process.selectwlanrematch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the map callback in onCreate, so onMapReady hands over the GoogleMap that SetMaps
 * draws on; the two my-location listeners are attached there too.
 */
public class HomeDetails extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener {

    /**
     * Null until onMapReady runs. A SetMaps call before that throws inside its try and is only
     * logged, so that refresh draws no marker.
     */
    private GoogleMap mMap;
    /**
     * Rebuilt by SetData on every call; an empty array gives an empty list, and a parse error
     * part-way keeps the entries added before it.
     */
    ArrayList<HomesModel> lstData = null;

    ImageView ImgHomeImg;
    ImageView imageUser;
    Button btnAddUser,btnStation,btnStationRe, btnFotoCek, btnDosyadanSec;
    Button btnUpdateLocation;
    /**
     * SetMaps appends each point it builds and nothing here clears the list, so the polyline runs
     * through the points of every refresh since this screen opened; repeated identical coordinates
     * give a line of zero length.
     */
    private ArrayList<LatLng> arrayPoints = new ArrayList<>();
    PolylineOptions rectOptions;
    /**
     * Base64 image text set by onActivityResult and read by PostPhoto on its background thread; it
     * keeps the last image if a later pick is cancelled.
     */
    String ImagesSend = "";
    String DeviceName = "";
    /**
     * Station id from the launching intent. Every request body carries it, and getItemPos uses it
     * to find this screen's entry in lstLocations.
     */
    String EspID = "";
    String resultData = "";
    CountDownTimer timer;
    /**
     * Both request codes are 1. The camera intent uses REQUEST_IMAGE_CAPTURE and the gallery pick
     * uses this constant, so both results reach its one case in onActivityResult. Changing either
     * value alone splits them apart.
     */
    public static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /** The camera's permission request, answered in onRequestPermissionsResult. */
    static final int REQUEST_CAMERA_PERMISSION = 2;
    TextView txtHomeCurrent, txtOutsideDegree, txtDegreeHome, txtCity, txtMyLocation;
    /**
     * Set from the chosen location's coordinates JSON in SetDataA (or the Lat/Longi strings in
     * SetData) just before SetMaps is called with them.
     */
    Double lat, lng;
    String locationName;
    Double longitute = lat = 0.0;
    /**
     * Written by the invite dialog on the UI thread, then read by PostEmail.doInBackground, so it
     * must be set before the task is executed.
     */
    String newEmailInvited;
    String resultDataDevice, resultDataA;
    /**
     * Reply text shared by PostDeleteInvitedUser and PostDelete; each writes it in doInBackground
     * and reads it in its own onPostExecute.
     */
    String responseDelete;


    /**
     * Users of the chosen location in display order, rebuilt by Setusers; entry 0 decides whether
     * the edit buttons appear.
     */
    ArrayList<UserModel> lstUser = new ArrayList<UserModel>();
    int inviteCount = 0;
    int deviceCount = 0;
    ProgressDialog pDialog;
    /**
     * One model per location from the last successful fetch; it is cleared only when a non-empty
     * locations array arrives.
     */
    private ArrayList<LocationsModel> lstLocations = new ArrayList<LocationsModel>();
    /**
     * Position in lstLocations of the entry whose stationID matches EspID, or -1 before the first
     * successful load or when no entry matches.
     */
    private int index = -1;
    LinearLayout linearUsers;

    /**
     * Reply of PostName, written in its background step and read in its onPostExecute.
     */
    private String resultName = "";
    private ArrayList<UserModel> lstUsers = new ArrayList<UserModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_details);
        Intent intent = getIntent();
        txtCity = findViewById(R.id.txtCity);
        // The map loads asynchronously, so the locations fetch started in onResume may finish
        // before onMapReady; SetMaps then finds no map and logs the failure.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);
        // With no such extra EspID is null; equalsIgnoreCase(null) is false for every entry, so
        // getItemPos returns -1 and SetDataA's catch opens TokenActivity.
        EspID = intent.getStringExtra("stationID");
        btnFotoCek = findViewById(R.id.btnFotoCek);
        btnAddUser = findViewById(R.id.btnAddUser);
        btnUpdateLocation = findViewById(R.id.btnUpdateLocation);
        btnStation = findViewById(R.id.btnStation);
        btnStationRe = findViewById(R.id.btnStationRe);
        txtMyLocation = findViewById(R.id.txtMyLocation);
        txtHomeCurrent = findViewById(R.id.txtHomeCurrent);
        txtOutsideDegree = findViewById(R.id.txtOutsideDegreeAck);
        txtDegreeHome = findViewById(R.id.txtDegreeHome);
        ImgHomeImg = findViewById(R.id.ImgHomeImg);
        imageUser = findViewById(R.id.imageUser);
        btnFotoCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works because onCreate registers this button for a context menu; the menu is
                // built in onCreateContextMenu and handled in onContextItemSelected.
                openContextMenu(v);
            }
        });

        btnAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText txtEmail = new EditText(HomeDetails.this);
                // Caps the typed address at 50 characters.
                txtEmail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                TextView subtitle = new TextView(getApplicationContext());
                subtitle.setText(R.string.inviteUserDetail);
                subtitle.setTextColor(getResources().getColor(R.color.colorAccent));
                subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                alert.setTitle(getResources().getString(R.string.inviteUser));
                alert.setCustomTitle(subtitle);
                alert.setView(txtEmail);
                alert.setNegativeButton(R.string.btncancel, null);
                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        {
                            // Lowercased so the address is sent in one case; a blank entry is
                            // rejected, and any text containing "@" is accepted, so "a@" passes.
                            newEmailInvited = txtEmail.getText().toString().toLowerCase();
                            if (newEmailInvited.equals("")) {
                                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.invalidEmail), HomeDetails.this);
                            } else if (newEmailInvited.contains("@")) {
                                // Connectivity is checked when OK is pressed; offline, only a
                                // toast appears and nothing is sent.
                                if (modStatic.isInternetAvailable(HomeDetails.this)) {
                                    PostEmail postEmail = new PostEmail("", "");
                                    postEmail.execute((Void) null);
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.invalidEmail), HomeDetails.this);
                            }
                        }
                    }
                });
                alert.show();
            }
        });

        btnUpdateLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText txtResponse = new EditText(HomeDetails.this);
                txtResponse.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                // Prefilled with the current name from lstLocations at index; the button stays
                // hidden until Setusers shows it after a successful load, so index is set by then.
                txtResponse.setText(lstLocations.get(index).locationName);
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.updateLocationName);
                alert.setView(txtResponse);
                alert.setNegativeButton(R.string.btncancel, null);

                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        {
                            // Not trimmed or lowercased; only an empty string is refused, so a
                            // single space is sent as a name.
                            locationName = txtResponse.getText().toString();
                            if (locationName.equals("")) {
                                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.enterLocationName), HomeDetails.this);
                            } else {
                                if (modStatic.isInternetAvailable(HomeDetails.this)) {
                                    PostName postName = new PostName();
                                    postName.execute((Void) null);
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
                alert.show();
            }
        });


        btnStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                alert.setTitle(R.string.deleteLocationPrompt);
                alert.setMessage(R.string.deleteLocationPromptSubtitle);
                alert.setNegativeButton(R.string.btncancel, null);

                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (modStatic.isInternetAvailable(HomeDetails.this)) {
                            // The location is deleted only after this confirmation; on success
                            // PostDelete leaves this screen for the homes list.
                            PostDelete postDelete = new PostDelete("", "");
                            postDelete.execute((Void) null);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });

        btnStationRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the Wi-Fi matching flow with "Rematch" set to "0" and finishes this
                // screen, so Back from there does not return here.
                Intent i = new Intent(getApplicationContext(), selectwlanrematch.class);
                i.putExtra("Rematch", "0");
                startActivity(i);
                finish();
            }
        });

        // Hidden until Setusers compares the signed-in name with the first listed user;
        // btnStationRe is not hidden and stays usable by anyone.
        btnAddUser.setVisibility(View.INVISIBLE);
        btnFotoCek.setVisibility(View.INVISIBLE);
        btnUpdateLocation.setVisibility(View.INVISIBLE);
        btnStation.setVisibility(View.INVISIBLE);
        // Needed for openContextMenu on the photo button to show anything.
        registerForContextMenu(findViewById(R.id.btnFotoCek));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        menu.setHeaderTitle(getResources().getString(R.string.uploadPhoto));
        // Item id and order equal the array position; onContextItemSelected treats id 0 as the
        // camera and id 1 as the gallery, and any further entry does nothing.
        String[] menuItems = getResources().getStringArray(R.array.MenuItems);
        for (int i = 0; i < menuItems.length; i++) {
            menu.add(Menu.NONE, i, i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        int readPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Camera path: with all three permissions already granted the capture starts at once,
        // otherwise it waits for the permission answer.
        if (menuItemIndex == 0) {
            // requestPermissions returns at once and a request made while another is pending is
            // ignored, so all three are asked in one request and the camera starts only in
            // onRequestPermissionsResult, after the user's answer.
            if ((writePermission != PackageManager.PERMISSION_GRANTED) || (readPermission != PackageManager.PERMISSION_GRANTED) || (cameraPermission != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            else {
                dispatchTakePictureIntent();
            }
        }
        if (menuItemIndex == 1) {
            // Gallery path: the picker is started in both branches, so it opens whether or not the
            // requests are answered; these requests use code 1, which onRequestPermissionsResult
            // does not act on.
            if ((writePermission != PackageManager.PERMISSION_GRANTED) || (readPermission != PackageManager.PERMISSION_GRANTED) || (cameraPermission != PackageManager.PERMISSION_GRANTED)) {
                if (writePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                if (readPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
                }
                Intent fotoGalleriIntent = new Intent(Intent.ACTION_PICK);
                fotoGalleriIntent.setType("image/*");
                startActivityForResult(fotoGalleriIntent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
            }
            else {
                Intent fotoGalleriIntent = new Intent(Intent.ACTION_PICK);
                fotoGalleriIntent.setType("image/*");
                startActivityForResult(fotoGalleriIntent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
            }
        }
        // Returning true marks the selection as handled.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The capture intent needs only the camera permission; the storage ones may stay denied.
        if (requestCode == REQUEST_CAMERA_PERMISSION && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            dispatchTakePictureIntent();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again after returning from the camera, the picker or another
        // screen, so every return refreshes the location data.
        if (modStatic.isInternetAvailable(HomeDetails.this)) {
            PostgetLocations postgetLocations = new PostgetLocations();
            postgetLocations.execute((Void) null);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses a JSON array of home objects; each one sets lat and lng, moves the map and overwrites
     * the location text and user image, so with several entries the last one is what stays shown.
     */
    public void SetData(String data) {
        try {
            JSONArray jArray = new JSONArray(data);
            lstData = new ArrayList<HomesModel>();
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    HomesModel homesModel = new HomesModel();
                    homesModel.ClientID = json_data.getString("ClientID");
                    homesModel.ClientName = json_data.getString("ClientName");
                    homesModel.ModeName = json_data.getString("ModeName");
                    homesModel.ModeTemp = json_data.getString("ModeTemp");
                    homesModel.ModeFan = json_data.getString("ModeFan");
                    homesModel.lat = json_data.getString("Lat");
                    // Double.valueOf throws on text that is not a number, such as "null"; the
                    // catch only logs, and lstData keeps the entries added before.
                    lat = Double.valueOf(homesModel.lat);
                    homesModel.lng = json_data.getString("Longi");
                    lng = Double.valueOf(homesModel.lng);
                    SetMaps(lat, lng);
                    homesModel.LocationName = json_data.getString("LocationName");
                    txtMyLocation.setText(homesModel.LocationName);
                    homesModel.Images = json_data.getString("Images");

                    // The server sends the literal text "null" when there is no image; any other
                    // value is decoded from Base64, and if BitmapFactory cannot decode the bytes
                    // it returns null, which clears the view.
                    if (!homesModel.Images.equals("null")) {
                        byte[] encodeByte = Base64.decode(homesModel.Images, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                        imageUser.setImageBitmap(bitmap);
                    } else {
                        imageUser.setImageDrawable(getResources().getDrawable(R.drawable.profilarkaplan));
                    }

                    lstData.add(homesModel);
                }
            }
        } catch (Exception ex) {
            Log.e("Error==>", ex.getMessage());
        }
    }

    /**
     * Adds a titled marker at the point, centres the map there and draws the accumulated polyline;
     * exceptions, including a map that is not ready, are logged.
     */
    public void SetMaps(Double lat, Double lng) {
        try {
            LatLng latLng = new LatLng(lat, lng);
            arrayPoints.add(latLng);
            MarkerOptions mp = new MarkerOptions();
            mp.position(latLng).title(getResources().getString(R.string.MyLocation));
            mMap.addMarker(mp);
            rectOptions = new PolylineOptions().add(latLng);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            // The second move replaces the first, leaving the camera centred on the point at zoom
            // 15.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            // Drawn through every point in arrayPoints, so it links the positions of all refreshes
            // so far.
            PolylineOptions polylineopt = new PolylineOptions().addAll(arrayPoints);
            polylineopt.color(ContextCompat.getColor(this, R.color.colorPrimary));
            mMap.addPolyline(polylineopt);
        } catch (Exception ex) {
            Log.e("Error==>", ex.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        // With neither fine nor coarse location granted the blue dot stays off; no permission is
        // requested here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both the camera and the gallery use code 1, so both results take this one case.
        switch (requestCode) {
            case CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE:
                // A cancelled pick leaves ImagesSend unchanged and sends nothing.
                if (resultCode == RESULT_OK) {
                    Bitmap bm = null;
                    // Read before the branch; the extras are used only when no Uri came back,
                    // where they hold the camera's thumbnail.
                    Bundle extras = data.getExtras();
                    // A returned Uri means a full image to load from the content resolver; without
                    // one the camera's small thumbnail in the "data" extra is used.
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        int orientation = -1;
                        String[] orientationColumn = {MediaStore.Images.ImageColumns.ORIENTATION};
                        // The orientation column gives the stored rotation in degrees; with no row
                        // it stays -1 and the image is used unrotated.
                        Cursor c = managedQuery(selectedImage, orientationColumn, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            orientation = c.getInt(c.getColumnIndex(orientationColumn[0]));
                        }
                        try {
                            bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                            // only a rotated image uses the cropped copy
                            Bitmap cropped = Bitmap.createBitmap(bm, 0, 0, bm.getWidth() - 1, bm.getHeight() - 1);
                            // Example: a 1000x800 image stored at 90 degrees is cropped to 999x799
                            // and rotated to 799x999; orientation 0 or -1 keeps the uncropped
                            // bitmap.
                            switch (orientation) {
                                case 90:
                                    bm = rotateImage(cropped, 90);
                                    break;
                                case 180:
                                    bm = rotateImage(cropped, 180);
                                    break;
                                case 270:
                                    bm = rotateImage(cropped, 270);
                            }
                        } catch (IOException e) {
                            // An image that cannot be read is not sent.
                            return;
                        }
                        // Scaled to 480x640 whatever the aspect, so a landscape image is squeezed
                        // into portrait; JPEG at quality 30 keeps the upload small.
                        bm = Bitmap.createScaledBitmap(bm, 480, 640, true);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // NO_WRAP leaves out line breaks so the text can sit in one JSON string
                        // value.
                        ImagesSend = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    } else {
                        bm = (Bitmap) extras.get("data");
                        // Drops the last column and row; a 160x120 thumbnail becomes 159x119.
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth() - 1, bm.getHeight() - 1);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        ImagesSend = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    }
                    // The upload starts now; the onResume that follows starts its own locations
                    // fetch, and PostPhoto fetches once more on success.
                    PostPhoto postPhoto = new PostPhoto("", "");
                    postPhoto.execute((Void) null);
                }
        }
    }

    /**
     * Rotates about the origin with filtering; for 90 or 270 degrees the width and height swap, so
     * 799x999 becomes 999x799.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take the picture nothing starts and the user gets no message.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Rebuilds the user table from the users JSON of lstLocations at index and decides the edit
     * buttons' visibility; any JSON error or a bad index is logged, and rows added before it stay.
     */
    public void Setusers(String result) {
        try {
            TableLayout linearUsers = findViewById(R.id.linearUsers);
            // Both the list and the table are emptied first, so a refresh does not add rows twice.
            lstUser.clear();
            linearUsers.removeAllViews();

            JSONArray jArrays = new JSONArray(lstLocations.get(index).users);
            if (jArrays.length() > 0) {
                Button[][] btnUser = new Button[jArrays.length()][2];

                for (int i = 0; i < jArrays.length(); i++) {
                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    tr.setGravity(Gravity.CENTER);

                    JSONObject json_data = jArrays.getJSONObject(i);
                    final UserModel mUserModel = new UserModel();
                    mUserModel.NameSurname = json_data.getString("name");
                    mUserModel.invited = json_data.getBoolean("invitedUsers");
                    mUserModel.Email = json_data.getString("email");
                    // A missing name, sent as "null" or empty, is replaced by the email, and that
                    // text is then also what the owner check compares with modStatic.name.
                    if (mUserModel.NameSurname.equals("null") || mUserModel.NameSurname.equals("")) {
                        mUserModel.NameSurname = mUserModel.Email;
                    }
                    lstUser.add(mUserModel);

                    TextView tView = new TextView(this);
                    tView.setTextColor(getResources().getColor(R.color.buttons));
                    tView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 2));
                    tView.setTextSize(14);
                    tView.setPadding(0, 0, 0, 5);
                    // Row label: the third user named Ann reads "3-) Ann".
                    tView.setText((i + 1) + "-) " + mUserModel.NameSurname);
                    tr.addView(tView);
                    if (i >= 0) {
                        inviteCount++;
                        final Button btn = new Button(this);
                        // The first listed user's remove button is kept invisible, so that user
                        // cannot be removed from here.
                        if (i > 0) {
                            btn.setVisibility(View.VISIBLE);
                        } else {
                            btn.setVisibility(View.INVISIBLE);
                        }
                        // only the first user in the list (the owner) may manage the location
                        if (!modStatic.name.equals(lstUser.get(0).NameSurname)) {
                            btn.setVisibility(View.INVISIBLE);
                            btnAddUser.setVisibility(View.INVISIBLE);
                            btnFotoCek.setVisibility(View.INVISIBLE);
                            btnUpdateLocation.setVisibility(View.INVISIBLE);
                            btnStation.setVisibility(View.INVISIBLE);
                        } else {
                            btnAddUser.setVisibility(View.VISIBLE);
                            btnFotoCek.setVisibility(View.VISIBLE);
                            btnUpdateLocation.setVisibility(View.VISIBLE);
                            btnStation.setVisibility(View.VISIBLE);
                        }
                        // The id is the row position and the tag the email; the click handler uses
                        // the captured model, not the tag.
                        btn.setId(i);
                        btn.setTag(mUserModel.Email.toString());
                        btn.setLayoutParams(new TableRow.LayoutParams(54, 54, 0));
                        btn.setBackground(getResources().getDrawable(R.drawable.delete2));
                        btn.setPadding(0, 0, 0, 5);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view.getTag().toString();
                                AlertDialog.Builder alert = new AlertDialog.Builder(HomeDetails.this);
                                alert.setTitle(R.string.areYouSure);
                                // The confirmation names the email about to be removed.
                                alert.setMessage(mUserModel.Email.toString() + " " + getResources().getString(R.string.removeDetail));
                                alert.setNegativeButton(R.string.btncancel, null);

                                alert.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (modStatic.isInternetAvailable(HomeDetails.this)) {
                                            // The email goes in as the first constructor argument,
                                            // which PostDeleteInvitedUser sends as "deletedEmail";
                                            // on success the list is fetched again and redrawn.
                                            PostDeleteInvitedUser postDeleteInvitedUser = new PostDeleteInvitedUser(mUserModel.Email.toString(), "");
                                            postDeleteInvitedUser.execute((Void) null);
                                        } else {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                AlertDialog alertDialog = alert.create();
                                alertDialog.show();
                            }
                        });
                        tr.addView(btn);
                    }
                    linearUsers.addView(tr);
                }
                if (modStatic.role.equals("User")) {
                }
            }

            // The table is built from data already fetched, so going offline only adds this toast.
            if (!modStatic.isInternetAvailable(this)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }

    }

    /**
     * Builds lstLocations from {"result":"success","response":...}, then fills the screen from the
     * entry whose stationID matches EspID. Any missing key, a wrong-typed value or a missing match
     * goes to the catch, which opens TokenActivity and finishes this screen. An empty or null body
     * leaves the list as it was.
     */
    public void SetDataA(String data) {
        try {
            // The list is cleared only when new locations arrive, so after a failed fetch it still
            // matches the last drawn views, which stay on screen.
            if (data != null && !data.equals("")) {


                JSONObject jObject = new JSONObject(data);
                String result = jObject.getString("result");
                // A reply whose result is not "success" leaves the screen and list unchanged and
                // does not redirect.
                if (result.equals("success")) {
                    String response = jObject.getString("response");
                    JSONObject jObject2 = new JSONObject(response);

                    jObject2.getString("currentLocation");
                    String locations= jObject2.getString("locations");
                    JSONArray loc = new JSONArray(locations);
                    // An empty locations array skips everything below, so the earlier list and
                    // views remain.
                    if (loc.length() > 0) {
                        lstLocations.clear();
                        for (int i = 0; i < loc.length(); i++) {
                            JSONObject json_data = loc.getJSONObject(i);
                            LocationsModel locationsModel = new LocationsModel();

                            locationsModel.connectionProblem=json_data.getBoolean("connectionProblem");
                            locationsModel.controller=json_data.getString("controller");
                            locationsModel.coordinates=json_data.getString("coordinates");
                            locationsModel.imageURL=json_data.getString("imageURL");
                            locationsModel.initialized=json_data.getBoolean("initialized");
                            locationsModel.lastNTSTime=json_data.getString("lastNTSTime");
                            locationsModel.locationName=json_data.getString("locationName");
                            locationsModel.locationTitle=json_data.getString("locationTitle");
                            locationsModel.stationID=json_data.getString("stationID");
                            locationsModel.stationRFID=json_data.getString("stationRFID");
                            locationsModel.users=json_data.getString("users");
                            // org.json's getDouble also accepts a numeric string, so "21.5" and
                            // 21.5 both load.
                            locationsModel.temperature=json_data.getDouble("temperature");
                            locationsModel.outsideTemperature=json_data.getDouble("outsideTemperature");
                            locationsModel.status=json_data.getBoolean("status");
                            locationsModel.timezone=json_data.getString("timezone");

                            lstLocations.add(locationsModel);
                        }

                        // Picks this screen's entry; -1 makes the next get throw and takes the
                        // catch described above.
                        index = getItemPos(EspID);
                        // coordinates holds JSON text, so it is parsed a second time to get
                        // latitude and longitude.
                        JSONObject jLatLng = new JSONObject(lstLocations.get(index).coordinates);
                        lat = jLatLng.getDouble("latitude");
                        lng = jLatLng.getDouble("longitude");
                        txtMyLocation.setText(lstLocations.get(index).locationName);
                        txtCity.setText(lstLocations.get(index).locationTitle);
                        // String.format follows the default locale; where the decimal mark is a
                        // comma, 21.46 becomes "21,5", and the replace turns it into "21.5".
                        txtHomeCurrent.setText(getResources().getString(R.string.currentTemperature) + ": " + String.format("%.1f", lstLocations.get(index).temperature).replace(',', '.') + " °");
                        txtOutsideDegree.setText(getResources().getString(R.string.outsideTemperature) + ": " + String.format("%.1f", lstLocations.get(index).outsideTemperature).replace(',', '.') + " °");
                        SetMaps(lat, lng);
                        // controller is also JSON text, holding the set temperature and the mode
                        // name.
                        JSONObject jController = new JSONObject(lstLocations.get(index).controller);
                        double temp=jController.getDouble("temperature");
                        txtDegreeHome.setText(String.format("%.1f", temp).replace(',', '.') + " °");

                        String mode=jController.getString("mode");

                        // Maps the mode name to a number for the icon switch; "night" becomes "2"
                        // and shows sleep3, and any other name becomes "-1".
                        switch (mode)
                        {
                            case "home":
                                mode="0";
                                break;
                            case "outside":
                                mode="1";
                                break;
                            case "night":
                                mode="2";
                                break;
                            case "K":
                                mode="3";
                                break;
                            case "C":
                                mode="4";
                                break;
                            case "manual":
                                mode="5";
                                break;
                            case "location":
                                mode="6";
                                break;
                            case "calendar":
                                mode="7";
                                break;
                            default:
                                mode="-1";
                                break;
                        }



                            // "K" and "C" share the off3 icon, and the default uses home3, so an
                            // unknown mode looks the same as "home".
                            switch (Integer.parseInt(mode)) {
                                case 0:
                                    ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.home3));
                                    break;
                                case 1:
                                    ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.outside3));
                                    break;
                                case 2:
                                    ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.sleep3));
                                    break;
                                case 3:

                                    ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.off3));
                                    break;
                                case 4:
                                    ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.off3));
                                    break;
                                case 5:
                                    ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_manuel));
                                    break;
                                case 6:
                                    ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_konum));
                                    break;
                                case 7:
                                    ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_program));
                                    break;
                                default:
                                    ImgHomeImg.setImageDrawable(getResources().getDrawable(R.drawable.home3));
                                    break;
                            }

                        // Loads the location's image URL into the user image, with the placeholder
                        // shown until it arrives.
                        SetPhotos(lstLocations.get(index).imageURL);
                        // Called last so the user table and the button visibility follow the entry
                        // just chosen.
                        Setusers(resultIndoor);
                    }

                }
            }
        } catch (Exception ex) {
            // Opened for any parse failure, an index of -1 or any other exception in the steps
            // above, and this screen is closed.
            Intent tokeninent = new Intent(getApplicationContext(), TokenActivity.class);
            startActivity(tokeninent);
            finish();
        }
    }

    /**
     * Returns the first position whose stationID equals the given id ignoring case ("AB12" matches
     * "ab12"), or -1 when none does or the list is empty.
     */
    private int getItemPos(String name) {
        for (int i = 0; i < lstLocations.size(); i++) {
            if (lstLocations.get(i).stationID.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shared by PostgetLocations and PostEmail. Each overwrites it in doInBackground and reads it
     * in onPostExecute.
     */
    String resultIndoor;

    /**
     * Fetches every location of the signed-in user with the access token and hands the raw reply
     * to SetDataA on the UI thread.
     */
    public class PostgetLocations extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("token", modStatic.access_token);
                resultIndoor = modStatic.makeRequest(modStatic.urlPostgetLocationsApi, jObject.toString());

            } catch (Exception ex) {
                // An empty reply makes SetDataA do nothing, so a failed fetch keeps the current
                // screen.
                resultIndoor = "";
                Log.e("Error==>", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            SetDataA(resultIndoor);
        }
    }

    /**
     * Sends the invited email with EspID and the token; on success the locations are fetched again
     * so the new user appears in the table.
     */
    public class PostEmail extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        PostEmail(String clientCode, String deviceCode) {
            mC_CODE = clientCode;
            mH_CODE = deviceCode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("email", newEmailInvited);
                jObject.put("stationID", EspID);
                jObject.put("token", modStatic.access_token);

                resultIndoor = modStatic.makeRequest(modStatic.urlPostEmailApi, jObject.toString());
            } catch (Exception ex) {
                resultIndoor = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            // "success" is tested before the error code, so a reply containing both counts as
            // success; a reply with neither, including the empty text from a failure, shows the
            // generic add-mail error.
            if (resultIndoor.contains("success")) {
                if (modStatic.isInternetAvailable(HomeDetails.this)) {
                    PostgetLocations postgetLocations = new PostgetLocations();
                    postgetLocations.execute((Void) null);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }

            } else if (resultIndoor.contains(":2005")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._2005), HomeDetails.this);
            } else {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrAddMail), HomeDetails.this);
            }
        }
    }

    /**
     * Renames the location with type "location" and the name typed in the dialog; on success a
     * fresh fetch shows the new name.
     */
    public class PostName extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("token", modStatic.access_token);
                jObject.put("stationID", EspID);
                jObject.put("type", "location");
                jObject.put("name", locationName);
                resultName = modStatic.makeRequest(modStatic.urlSetNameApi, jObject.toString());
            } catch (Exception ex) {
                resultName = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            // Codes are tested in order and the first one found picks the message; a reply with
            // none of them, including an empty one, shows msgErrDelete.
            if (resultName.contains("success")) {

                if (modStatic.isInternetAvailable(HomeDetails.this)) {
                    PostgetLocations postgetLocations = new PostgetLocations();
                    postgetLocations.execute((Void) null);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            } else if (resultName.contains(":3502")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._3502), HomeDetails.this);
            } else if (resultName.contains(":3503")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._3503), HomeDetails.this);
            } else if (resultName.contains(":3504")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._3504), HomeDetails.this);
            } else if (resultName.contains(":3505")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._3505), HomeDetails.this);
            } else if (resultName.contains(":3506")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._3506), HomeDetails.this);
            } else if (resultName.contains(":3507")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._3507), HomeDetails.this);
            } else {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrDelete), HomeDetails.this);
            }
        }
    }

    /**
     * Removes the user whose email was passed in from this station; on success the table is
     * rebuilt from a new fetch.
     */
    public class PostDeleteInvitedUser extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        PostDeleteInvitedUser(String clientCode, String deviceCode) {
            mC_CODE = clientCode;
            mH_CODE = deviceCode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("stationID", EspID);
                jObject.put("token", modStatic.access_token);
                jObject.put("deletedEmail", mC_CODE);
                responseDelete = modStatic.makeRequest(modStatic.urlPostdeleteUserApi, jObject.toString());

            } catch (Exception ex) {
                responseDelete = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            if (responseDelete.contains("success")) {
                if (modStatic.isInternetAvailable(HomeDetails.this)) {
                    PostgetLocations postgetLocations = new PostgetLocations();
                    postgetLocations.execute((Void) null);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            } else if (responseDelete.contains(":2102")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._2102), HomeDetails.this);
            } else if (responseDelete.contains(":2103")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._2103), HomeDetails.this);
            } else if (responseDelete.contains(":2104")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._2104), HomeDetails.this);
            } else if (responseDelete.contains(":2105")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._2105), HomeDetails.this);
            } else if (responseDelete.contains(":2106")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._2106), HomeDetails.this);
            } else if (responseDelete.contains(":2107")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._2107), HomeDetails.this);
            } else if (responseDelete.contains(":2108")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._2108), HomeDetails.this);
            } else {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrDelete), HomeDetails.this);
            }
        }
    }

    /**
     * Deletes this station's location. Only this task leaves the screen on success, since the
     * location it shows no longer exists.
     */
    public class PostDelete extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        PostDelete(String clientCode, String deviceCode) {
            mC_CODE = clientCode;
            mH_CODE = deviceCode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("stationID", EspID);
                jObject.put("token", modStatic.access_token);
                responseDelete = modStatic.makeRequest(modStatic.urlPostDeleteLocationsApi, jObject.toString());

            } catch (Exception ex) {
                responseDelete = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            if (responseDelete.contains("success")) {
                // Connectivity is checked again after the delete succeeded; offline, the screen
                // stays with a toast and does not navigate.
                if (modStatic.isInternetAvailable(HomeDetails.this)) {
                    Intent i = new Intent(getApplicationContext(), HomesActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }
            } else if (responseDelete.contains(":1802")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._1802), HomeDetails.this);
            } else if (responseDelete.contains(":1803")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._1803), HomeDetails.this);
            } else if (responseDelete.contains(":1804")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._1804), HomeDetails.this);
            } else if (responseDelete.contains(":1805")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._1805), HomeDetails.this);
            } else if (responseDelete.contains(":1806")) {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string._1806), HomeDetails.this);
            } else {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.msgErrDelete), HomeDetails.this);
            }
        }
    }

    public void SetPhotos(String photo) {
        // Picasso loads the URL off the main thread and shows profilarkaplan until the image
        // arrives.
        Picasso.get().load(photo).placeholder(R.drawable.profilarkaplan).into(imageUser);
    }

    /**
     * Uploads ImagesSend as a data URI nested under "data" with type "location", and fetches the
     * locations again on a reply containing "success".
     */
    public class PostPhoto extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        // Its own reply, so the locations fetch that onResume queues next cannot overwrite it.
        private String resultPhoto = "";

        PostPhoto(String clientCode, String deviceCode) {
            mC_CODE = clientCode;
            mH_CODE = deviceCode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                JSONObject jObject = new JSONObject();
                jObject.put("token", modStatic.access_token);
                jObject.put("stationID", EspID);

                JSONObject jObject2 = new JSONObject();
                jObject2.put("type", "location");
                // The prefix turns the Base64 text into a data URI string as the request carries
                // it.
                jObject2.put("image", "data:image/jpeg;base64," + ImagesSend);

                jObject.put("data", jObject2);
                resultPhoto = modStatic.makeRequest(modStatic.urlSetPhotoApi, jObject.toString());

            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            // Only success is handled; error replies are not shown to the user.
            if (resultPhoto.contains("success")) {
                PostgetLocations postgetLocations = new PostgetLocations();
                postgetLocations.execute((Void) null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this screen, rather than returning to whatever
        // screen launched it.
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map apply its default handling, which moves the camera to the
        // user's position.
        return false;
    }

}
