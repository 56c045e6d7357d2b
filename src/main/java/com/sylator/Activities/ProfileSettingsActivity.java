/*
 * Lets the user view and change their profile name and photo. When online at creation, the screen
 * fills the email and name labels from modStatic and wires a name button, which opens an edit
 * dialog, and a photo button, which opens a context menu offering camera or gallery. A captured or
 * picked image comes back through onActivityResult and is encoded into the ImagesSend field, which
 * PostPhoto then uploads; PostName uploads the newName field. Each task stores the raw response in
 * a field during doInBackground and hands it to SetPhoto or SetName on the UI thread, which update
 * modStatic and the views on success.
 */
package com.sylator.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.sylator.Database.Database;
import com.sylator.Model.HomesModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ProfileSettingsActivity extends AppCompatActivity {

    TextView txtProfileEmail,txtProfileUserName;
    ImageView imageUser;
    Button btnFotoCek,btnGaleri;
    /**
     * Written by the name dialog's OK handler and read by PostName on its background thread, so it
     * must be set before that task is executed.
     */
    String newName;
    ArrayList<HashMap<String,String>> user;
    String userName;
    /**
     * Base64 image text filled in onActivityResult and read by PostPhoto when it builds the upload
     * body; it starts empty until an image is chosen.
     */
    String ImagesSend="";
    String Name;
    ArrayList<HomesModel> lstData = null;
    /**
     * Raw response strings written in doInBackground and read in onPostExecute: resultName feeds
     * SetName, while resultPhoto and resultGetPhoto feed SetPhoto.
     */
    String resultName,resultGetPhoto,resultData,resultPhoto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);

        // Looked up before the connectivity check so that SetPhotos, called from onResume, has a
        // target even when the screen opened offline.
        imageUser=findViewById(R.id.imgProfile);
        // Listeners are wired only when a connection is available at creation. Offline, the
        // screen shows a toast and neither button gets a listener.
        if (modStatic.isInternetAvailable(this) == true) {
            Button btnUpdateName=findViewById(R.id.btnUpdateName);
            Button btnUpdatePhoto=findViewById(R.id.btnUpdatePhoto);
            txtProfileEmail=findViewById(R.id.txtProfileEmail);
            txtProfileUserName=findViewById(R.id.txtProfileUserName);
            txtProfileEmail.setText(modStatic.username);
            txtProfileUserName.setText(modStatic.name);
            btnFotoCek=findViewById(R.id.btnFotoCek);

            btnUpdateName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final EditText txtName=new EditText(ProfileSettingsActivity.this);
                    txtName.setText(modStatic.name);
                    final AlertDialog.Builder dialogBox=new AlertDialog.Builder(ProfileSettingsActivity.this);
                    dialogBox.setTitle(R.string.updateUserName);
                    dialogBox.setView(txtName);
                    dialogBox.setNegativeButton(R.string.btncancel,null);
                    dialogBox.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Connectivity is checked again here because it may have changed since
                            // the screen was created.
                            newName=txtName.getText().toString();
                            if(modStatic.isInternetAvailable(ProfileSettingsActivity.this)==true) {
                                // Only an exactly empty string is rejected; a name made of spaces
                                // passes and is sent as typed.
                                if(newName.equals(""))
                                {
                                    modStatic.ShowInfo(getResources().getString(R.string.Warning),getResources().getString(R.string.invalidName),ProfileSettingsActivity.this);
                                    return;
                                }
                                // A new task is created per confirmation because an AsyncTask
                                // instance can be executed only once.
                                PostName postName=new PostName();
                                postName.execute();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialogBox.show();
                }

            });


            btnUpdatePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Relies on the registerForContextMenu call below, which routes this view's
                    // menu creation to onCreateContextMenu.
                    openContextMenu(view);
                }
            });


            registerForContextMenu(findViewById(R.id.btnUpdatePhoto));

        }
        else
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        SetPhotos();

    }


    public void SetPhotos()
    {
        Picasso.get()
                .load(modStatic.profileImageUrl)
                .placeholder(R.drawable.profilarkaplan)
                .into(imageUser);

    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(getResources().getString(R.string.uploadPhoto));
        // Each entry's item id equals its array index, and onContextItemSelected switches on that
        // id: id 0 takes the camera branch and id 1 the gallery branch.
        String[] menuItems = getResources().getStringArray(R.array.MenuItems);
        for (int i = 0; i<menuItems.length; i++) {
            menu.add(Menu.NONE, i, i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int n = item.getItemId();

        // Both menu branches take the direct path only when all three permissions are already
        // granted.
        final int writeStoragePermission =ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int readStoragePermission =ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        final int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        switch (n) {
            case 0:

                if(writeStoragePermission== PackageManager.PERMISSION_GRANTED&&readStoragePermission==PackageManager.PERMISSION_GRANTED&&cameraPermission==PackageManager.PERMISSION_GRANTED)
                {
                    dispatchTakePictureIntent();
                }
                else {
                    // Each missing permission is requested in its own call with request code 1,
                    // and the code goes on to launch the camera right away instead of waiting for
                    // the user's answer.
                    if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }

                    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    }
                    dispatchTakePictureIntent();
                }


                break;
            case 1:
                if(writeStoragePermission== PackageManager.PERMISSION_GRANTED&&readStoragePermission==PackageManager.PERMISSION_GRANTED&&cameraPermission==PackageManager.PERMISSION_GRANTED)
                {
                    // ACTION_PICK with an image type returns the chosen item as a content Uri in
                    // the result's data, which onActivityResult uses to tell this path from the
                    // camera.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Galeri aç
                    startActivityForResult(intent,1);
                }
                else {
                    if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }

                    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    }

                    // yukarıdaki 3 izinden birini reddederse dahi bu izin için galeriyi açıcak.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Galeri aç
                    startActivityForResult(intent,1);
                }
                break;
        }
        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String photoname="";
        // Camera and gallery both use request code 1, so the branch below separates them by
        // whether the result carries a Uri.
        if(requestCode==1)
        {
            if(resultCode==RESULT_OK) {
                Bitmap bp=null;
                Bundle extras = data.getExtras();
                Uri uriImage = data.getData();


                // A gallery pick supplies a Uri; a capture intent given no output location returns
                // a small thumbnail bitmap under the "data" extra instead, handled in the else
                // branch.
                if (uriImage != null) {

                    // The MediaStore orientation column holds the rotation in degrees; orientation
                    // stays -1 when the cursor is null or empty, so the switch below falls to its
                    // default.
                    String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
                    Cursor cursor = managedQuery(uriImage, projection, null, null, null);

                    int orientation = -1;

                    if (cursor != null && cursor.moveToFirst()) {
                        orientation = cursor.getInt(cursor.getColumnIndex(projection[0]));
                    }

                    Bitmap cropped = null;
                    try {
                        bp = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                        cropped = Bitmap.createBitmap(bp,0,0,bp.getWidth()-1,bp.getHeight()-1);
                        // döndürülmeyen fotoğraf kırpılmadan kullanılır
                        switch (orientation) {
                            case 90:
                                bp = rotateImage(cropped,90);
                                break;
                            case 180:
                                bp = rotateImage(cropped,180);
                                break;

                            case 270:
                                bp = rotateImage(cropped,270);
                                break;

                            default:
                                break;
                        }

                    } catch (IOException e) {
                        modStatic.ShowInfo(getResources().getString(R.string.Warning),getResources().getString(R.string.msgErrCheck),this);
                        return;
                    }
                    // The target is a fixed 480 by 640 whatever the source's shape, so a 4000 by
                    // 3000 image also ends up 480 by 640; true enables filtering while scaling.
                    Bitmap bitmap_resize = Bitmap.createScaledBitmap(bp, 480, 640, true);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality 30 trades detail for a small payload, since the whole image travels
                    // inside one JSON request.
                    bitmap_resize.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);

                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // NO_WRAP keeps the Base64 text on one line with no newline characters, so it
                    // can be placed straight into the data URI that PostPhoto builds.
                    ImagesSend = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                } else {

                    Bitmap bitmap = (Bitmap) extras.get("data");
                    bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth()-1,bitmap.getHeight()-1);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless and ignores the quality argument, so the 100 here has no
                    // effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                    ImagesSend = Base64.encodeToString(byteArray, Base64.NO_WRAP);

                }
                // The first row's "user" column becomes userName, the value GetPhoto puts in its
                // Email query parameter; with no rows, userName keeps its previous value.
                Database db=new Database(getApplicationContext());
                user=db.ListClient();
                if(user.size()>0)
                userName=user.get(0).get("user");

                // The upload is sent only when a connection is available; otherwise the encoded
                // image stays in ImagesSend and only a toast is shown.
                if (modStatic.isInternetAvailable(this) == true) {
                    PostPhoto postPhoto = new PostPhoto(photoname, "");
                    postPhoto.execute();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                }


            }


        }

    }
    /**
     * Rotates the whole source through a matrix into a new bitmap; for 90 or 270 degrees the
     * output's width and height swap, so a 640 by 480 source becomes 480 by 640.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no installed app can handle the capture intent, nothing is started and the user
        // gets no feedback.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 1);
        }
    }

    /**
     * Expects a body such as {"result":"success","response":...} where response holds JSON with a
     * photoURL; getString returns a nested object's text, so the second parse works whether
     * response is an object or a JSON string. Null or empty input does nothing, and any parse
     * error is only logged.
     */
    public void SetPhoto(String data)
    {
        try {
            String result;
            if (data != null && !data.equals("")) {
                JSONObject jsonObject;
                jsonObject = new JSONObject(data);
                result = jsonObject.getString("result");
                if (result.equals("success")) {
                    // başarılıysa fotoyu yani link içeriğini aktar
                    String response= jsonObject.getString("response");
                    JSONObject jsonResponse;
                    jsonResponse = new JSONObject(response);
                    String photoURL=jsonResponse.getString("photoURL");
                    // Storing the URL in modStatic lets SetPhotos, and later onResume calls, load
                    // the new picture.
                    modStatic.profileImageUrl=photoURL;
                    // ekrandaki imageView'a aktarıcak.
                    SetPhotos();
                }
                else
                {
                    // On failure the raw text is searched for the codes in the order 3602 to 3605
                    // and only the first match is shown; a failure with none of these codes shows
                    // nothing.
                    if(data.contains(":3602"))
                    {
                        modStatic.ShowInfo(getResources().getString(R.string.Warning),getResources().getString(R.string._3602),this);
                        return;
                    }
                    if(data.contains(":3603"))
                    {
                        modStatic.ShowInfo(getResources().getString(R.string.Warning),getResources().getString(R.string._3603),this);
                        return;
                    }
                    if(data.contains(":3604"))
                    {
                        modStatic.ShowInfo(getResources().getString(R.string.Warning),getResources().getString(R.string._3604),this);
                        return;
                    }
                    if(data.contains(":3605"))
                    {
                        modStatic.ShowInfo(getResources().getString(R.string.Warning),getResources().getString(R.string._3605),this);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error==>", e.getMessage());
        }
    }

    /**
     * Parses the same result and response shape as SetPhoto; on success the returned name, not the
     * typed one, becomes modStatic.name and the label text. A failed result shows no message.
     */
    public void SetName(String data)
    {
        try {
            String result;
            if (data != null && !data.equals("")) {
                JSONObject jsonObject;
                jsonObject = new JSONObject(data);
                result = jsonObject.getString("result");
                if (result.equals("success")) {
                    // başarılıysa yeni adı aktar
                    String response= jsonObject.getString("response");
                    JSONObject jsonResponse;
                    jsonResponse = new JSONObject(response);
                    String name=jsonResponse.getString("name");
                    modStatic.name=name;
                    txtProfileUserName.setText(name);

                }

            }
        } catch (Exception e) {
            Log.e("Error==>", e.getMessage());
        }
    }

    /**
     * Fetches the profile photo data with a GET that carries the access token as a Bearer header
     * and modStatic.timeout for both connect and read, then passes the body to SetPhoto.
     */
    public class GetPhoto extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... voids) {

            URL url = null;

            try {
                url = new URL(modStatic.urlGetPhotoApi + "Email=" + userName);


                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                urlConnection.setConnectTimeout(modStatic.timeout);
                urlConnection.setReadTimeout(modStatic.timeout);
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    // Lines are concatenated without separators, which leaves a JSON body intact.
                    for (String line = null; (line = bufferedReader.readLine()) != null; ) {
                        stringBuilder.append(line);
                    }

                    bufferedReader.close();

                    resultGetPhoto = stringBuilder.toString();
                }
                finally{

                    // Runs whether reading succeeded or threw, so the connection is always
                    // released; an exception is then logged by the outer catch, and resultGetPhoto
                    // keeps its previous value.
                    urlConnection.disconnect();

                }
            }
            catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            SetPhoto(resultGetPhoto);

        }

    }
    /**
     * Uploads ImagesSend as
     * {"token","stationID","data":{"type":"profile","image":"data:image/jpeg;base64,..."}} through
     * modStatic.makeRequest, then hands the response to SetPhoto.
     */
    public class PostPhoto extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;
        PostPhoto(String c_code, String h_code) {
            mC_CODE = c_code;
            mH_CODE = h_code;
        }
        @Override
        protected Void doInBackground(Void... params) {
            JSONObject param= new JSONObject();
            try
            {
                param.put("token",modStatic.access_token);
                param.put("stationID",modStatic.EspID);

                JSONObject fields= new JSONObject();
                fields.put("type","profile");
                fields.put("image","data:image/jpeg;base64,"+ImagesSend);
                param.put("data",fields);
                // Any exception while building or sending is swallowed, so onPostExecute still
                // runs with whatever resultPhoto holds, and SetPhoto ignores a null value.
                resultPhoto=modStatic.makeRequest(modStatic.urlSetPhotoApi,param.toString());
            }
            catch (Exception ex)
            {

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            SetPhoto(resultPhoto);

        }}
    /**
     * Sends newName in a flat body next to token, stationID and type, unlike PostPhoto's nested
     * data object, and passes the response to SetName.
     */
    public class PostName extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject param= new JSONObject();
            try
            {
                param.put("token",modStatic.access_token);
                param.put("stationID",modStatic.EspID);
                param.put("type","profile");
                param.put("name",newName);
                resultName=modStatic.makeRequest(modStatic.urlSetNameApi,param.toString());
            }
            catch (Exception ex)
            {

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            SetName(resultName);

        }}
}
