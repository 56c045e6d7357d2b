/*
 * Lets the user join a Wi-Fi network through the system picker and then go on to DeviceParameter.
 * onCreate first needs both storage permissions. If either is missing, it shows a dialog pointing
 * to the app's settings and returns before the buttons are wired. onResume later calls recreate()
 * once both are granted. Otherwise onCreate records whether the screen was opened with Rematch
 * "1", warns when location is off and wires both buttons. onResume enables Continue only while the
 * current network name contains "AC400". Up clears the stored user and returns to login when the
 * Rematch flag is set.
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
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.sylator.Activities.Login.LoginActivity;
import com.sylator.Database.Database;
import com.sylator.R;
import com.sylator.Static.modStatic;

public class selectwlanrematch extends AppCompatActivity {
    public static  Boolean firsttime = true;
    Button btnNext;
    /**
     * Network name read once in onCreate through modStatic.getWifiName and sent to DeviceParameter
     * as the "ID" extra.
     */
    String ID = "";
    /**
     * Set to "1" only when the launching intent has Rematch "1" (first set-up after login); this
     * changes what the Up button does.
     */
    String screen = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectwlanrematch);
        getSupportActionBar().setTitle(getResources().getString(R.string.msgTitleselectwlan));
        Button btnPick = findViewById(R.id.btnDeviceChooseA);
        btnNext = findViewById(R.id.btnContinueA);

        // Write access is checked before read access. Because of the else-if, at most one
        // permission dialog appears per create.
        int permissionCheck =ContextCompat.checkSelfPermission(this,
                 Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissionCheckS =ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if(permissionCheck!=PackageManager.PERMISSION_GRANTED){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.msgCameraPermissionTitle);
            alertDialogBuilder.setMessage(R.string.msgCameraPermission);
            alertDialogBuilder.setNegativeButton(R.string.btncancel, null);
            alertDialogBuilder.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI with this app's package name opens the settings details page
                    // for this app.
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);

                }
            });

            alertDialogBuilder.show();
            // Returning here skips the location check and the click listeners. onResume recreates
            // the activity once the permissions are granted, which sets them.
            return;
        }
        else if(permissionCheckS!=PackageManager.PERMISSION_GRANTED)
        {
            AlertDialog.Builder alertDialogBuilderS = new AlertDialog.Builder(this);
            alertDialogBuilderS.setTitle(R.string.msgGalleryPermissionTitle);
            alertDialogBuilderS.setMessage(R.string.msgGalleryPermission);
            alertDialogBuilderS.setNegativeButton(R.string.btncancel, null);
            alertDialogBuilderS.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);

                }
            });

            alertDialogBuilderS.show();
            return;
        }


        Intent inttAppear = getIntent();
        // Calling equals on the literal returns false rather than throwing when the Rematch extra
        // is absent.
        if("1".equals(inttAppear.getStringExtra("Rematch")))
        {
            screen = "1";
        }

        inttAppear.getExtras();

        // Shows a dialog only when both the network and GPS location providers are off.
        OpenLocation();
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi picker. When the user returns, onResume re-checks the
                // connected network and updates Continue.
                startActivity(new Intent ("android.net.wifi.PICK_WIFI_NETWORK"));
            }

        });
        ID = modStatic.getWifiName(getApplicationContext());
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The "DM" extra is always the literal "DM", and ID holds the value read when this
                // activity was created.
                Intent inttDev = new Intent(getApplicationContext(), DeviceParameter.class);
                inttDev.putExtra("ID", ID);
                inttDev.putExtra("DM", "DM");
                startActivity(inttDev);
            }
        });

    }
    @Override
    protected void onResume(){
        super.onResume();
        // Storage granted in the settings the dialog opened: onCreate skipped the set-up, so it
        // runs again.
        if(!btnNext.hasOnClickListeners()
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)
        {
            recreate();
            return;
        }
        // Continue is only allowed while connected to the device's access point
        if(modStatic.getWifiName(getApplicationContext()).contains("AC400"))
        {
            btnNext.setEnabled(true);
            // The drawable is swapped together with the enabled flag so the button looks active.
            // The same pairing with the "off" style is used below.
            btnNext.setBackground(getResources().getDrawable(R.drawable.buttonstylegeneral));
        }
        else
        {
            btnNext.setEnabled(false);
            btnNext.setBackground(getResources().getDrawable(R.drawable.buttonstyleoffgeneral));
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Reached through a login (Rematch "1"): Up clears the stored user and goes back to
            // the login screen instead of the declared parent.
            if(screen.equals("1")) {
                Database db = new Database(getApplicationContext());
                db.deleteUser();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            }
            else {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks each location provider separately, so the warning appears only when neither is
     * enabled. Cancel just closes the dialog, while OK opens the system location settings. The
     * user's choice does not change the buttons' state.
     */
    public void OpenLocation() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        Boolean isProviderEnabledNetwork = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Boolean isProviderEnabledGps = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isProviderEnabledGps && !isProviderEnabledNetwork) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(selectwlanrematch.this);

            // Setting DialogHelp Title
            alertDialog.setTitle(R.string.Warning);
            // Setting DialogHelp Message
            alertDialog.setMessage(R.string.msgGps);

            // Setting Cancel Button
            alertDialog.setNegativeButton(R.string.btncancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });

            // Setting Positive Button
            alertDialog.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();


        }
    }


}
