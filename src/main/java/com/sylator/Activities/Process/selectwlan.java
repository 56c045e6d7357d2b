/*
 * Start screen for choosing the device's Wi-Fi network: it opens the system Wi-Fi picker and
 * enables Continue only while the connected network's name contains AC400, and Continue then opens
 * DeviceParameter with that name. onCreate first requires both storage permissions, showing a
 * dialog that leads to the app settings when one is missing, and onResume rebuilds the screen once
 * they are granted. When started without extras, it reads the saved page from Database once per
 * process and may jump straight to one of four other screens.
 */
package com.sylator.Activities.Process;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.sylator.Activities.Login.EmailConfirmActivity;
import com.sylator.Activities.Login.InvitedUserActivity;
import com.sylator.Activities.MapsActivity;
import com.sylator.Database.Database;
import com.sylator.Main.TokenActivity;
import com.sylator.Model.PageModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.ArrayList;
import java.util.HashMap;

public class selectwlan extends AppCompatActivity {
    String ID = "";
    /**
     * Static, so it lasts as long as the process: the saved-page jump happens on the first
     * onCreate that finds a saved row, and later ones, including those after recreate, skip it.
     */
    public static Boolean firsttime = true;
    Button btnNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        getSupportActionBar().setTitle(getResources().getString(R.string.msgTitleselectwlan));

        Button btn = findViewById(R.id.btnDeviceChoose);
        // btnNext is looked up before the permission checks because onResume uses it on every
        // path. Its click listener is set only when both storage permissions are granted; onResume
        // sets the screen up again once they are.
        btnNext = findViewById(R.id.btnContinue);

        int writePermissin = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissin = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);


        // Write is checked before read, so at most one dialog appears; in both cases no button
        // gets a listener and the rest of the set-up is skipped.
        if (writePermissin != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msgCameraPermissionTitle);
            builder.setMessage(R.string.msgCameraPermission);
            builder.setNegativeButton(R.string.btncancel, null);
            // Opens this app's details page in the system settings, where the user can grant
            // storage access.
            builder.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            builder.show();
        } else if (readPermissin != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.msgGalleryPermissionTitle);
            builder.setMessage(R.string.msgGalleryPermission);
            builder.setNegativeButton(R.string.btncancel, null);
            builder.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            builder.show();
        } else {

            // A non-null bundle means the launching intent carried extras: Continue then tags
            // DeviceParameter with DM, and the saved-page jump below is skipped.
            final Bundle extras = getIntent().getExtras();

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK));
                }
            });

            // The network name is read once here; onResume reads it again only to enable the
            // button, so Continue passes the name read when onCreate last ran.
            ID = modStatic.getWifiName(getApplicationContext());
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), DeviceParameter.class);
                    intent.putExtra("ID", ID);
                    if (extras != null) {
                        intent.putExtra("DM", "DM");
                    }
                    startActivity(intent);
                }
            });


            // Asks the user to turn location on when both the GPS and network providers are off;
            // this runs each time the storage checks pass.
            OpenLocation();

            if (extras == null) {
                PageModel pageModel = new PageModel();
                Database db = new Database(getApplicationContext());
                ArrayList<HashMap<String, String>> PageSituation = db.PageSituation();
                if (PageSituation.size() > 0) {
                    // Only the first row from the database is used. An unknown page name leaves
                    // pageNumber at -1, and the user stays here.
                    pageModel.page = PageSituation.get(0).get("page");

                    if (firsttime) {
                        firsttime = false;
                        int pageNumber = -1;
                        // Maps the saved page name to a number, e.g. TokenActivity gives 3, which
                        // the next switch turns into the screen to open.
                        switch (pageModel.page) {
                            case "NewUserActivity":
                                pageNumber = 0;
                                break;
                            case "EmailConfirmActivity":
                                pageNumber = 1;
                                break;
                            case "MapsActivity":
                                pageNumber = 2;
                                break;
                            case "TokenActivity":
                                pageNumber = 3;
                                break;
                            default:
                                break;
                        }

                        // Each jump finishes this activity so Back does not return here; the map
                        // and token screens also get mode R.
                        switch (pageNumber) {
                            case 0:
                                Intent intent0 = new Intent(getApplicationContext(), InvitedUserActivity.class);
                                startActivity(intent0);
                                finish();
                                break;
                            case 1:
                                Intent intent1 = new Intent(getApplicationContext(), EmailConfirmActivity.class);
                                startActivity(intent1);
                                finish();
                                break;
                            case 2:
                                Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                                intent.putExtra("Mode", "R");
                                startActivity(intent);
                                finish();
                                break;
                            case 3:
                                Intent intent2 = new Intent(getApplicationContext(), TokenActivity.class);
                                intent2.putExtra("Mode", "R");
                                startActivity(intent2);
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storage granted in the settings the dialog opened: onCreate skipped the set-up, so it
        // runs again.
        if (!btnNext.hasOnClickListeners()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // A btnNext without a listener marks the skipped set-up; recreate runs onCreate again
            // with the permissions granted, and returning leaves the button update to the new
            // instance's onResume.
            recreate();
            return;
        }

        // Eğer Cihaz bağlıysa Next aktif olsun değilse degil :)
        String deviceName = modStatic.getWifiName(getApplicationContext());
        // Continue is enabled with the active style only while the current Wi-Fi name contains
        // AC400 anywhere; any other name, e.g. Home, disables it and gives it the off style.
        if (deviceName.contains("AC400")) {
            btnNext.setEnabled(true);
            btnNext.setBackground(getResources().getDrawable(R.drawable.buttonstylegeneral));
        } else {
            btnNext.setEnabled(false);
            btnNext.setBackground(getResources().getDrawable(R.drawable.buttonstyleoffgeneral));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Queries the GPS and network location providers and, only when both are off, offers to open
     * the location settings; Cancel closes the dialog with no other action.
     */
    public void OpenLocation() {
        LocationManager servicestatus = (LocationManager) this
                .getSystemService(LOCATION_SERVICE);
        Boolean isGPSEnabled = servicestatus
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        Boolean isNetworkEnabled = servicestatus
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGPSEnabled && !isNetworkEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Warning);
            builder.setMessage(R.string.msgGps);
            builder.setNegativeButton(R.string.btncancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.create().show();
        }
    }
}
