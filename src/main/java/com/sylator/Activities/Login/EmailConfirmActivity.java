/*
 * Waits for the user to confirm their email address by polling the server until it reports the
 * address as verified, then moves on. onResume starts a five-second CountDownTimer whose onFinish
 * launches a PostCheckEmail task and restarts the timer, and onPause and onStop cancel it. Each
 * check's reply goes to SetData, which parses it and, once verified, stops the timer and opens
 * TokenActivity or selectwlanrematch depending on the "invited" extra. A resend button runs
 * PostGenerateEmail to request a new email, and the Up button discards the local user and returns
 * to login. Both tasks send modStatic.access_token as "token".
 */
package com.sylator.Activities.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylator.Database.Database;
import com.sylator.Main.TokenActivity;
import com.sylator.Model.PageModel;
import com.sylator.R;
import com.sylator.Static.modStatic;
import com.sylator.Activities.Process.selectwlanrematch;

import org.json.JSONObject;

public class EmailConfirmActivity extends AppCompatActivity {
    TextView txtemailcodeconfirm;
    ProgressDialog pDialog;
    CountDownTimer dataTimer;
    Double lat, longitute;
    private String resultData = "";
    int counter = 0;
    String language = "";
    String resultIndoor = "";
    private String invited = "0";
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_email_confirm );
        // Expected values are "1" or "0". Any other value, or none, follows the last verified
        // branch in SetData.
        invited = getIntent ( ).getStringExtra ( "invited" );
        Database dbPage = new Database ( getApplicationContext ( ) );
        PageModel curPage = new PageModel ( );
        // Only when the page table already has a row is the stored page updated, to this screen's
        // name and the current modStatic.EspID. With no rows, nothing is written here.
        if (dbPage.PageSituation ( ).size ( ) > 0) {

            dbPage.editPage ( "EmailConfirmActivity", modStatic.EspID );
        }
        Button btnResend = findViewById ( R.id.btnResend );

        btnResend.setOnClickListener ( new View.OnClickListener ( ) {
            @Override
            public void onClick ( View v ) {
                // Without a connection the click does nothing and shows no message.
                if (modStatic.isInternetAvailable ( EmailConfirmActivity.this )) {
                    // The progress dialog is shown inside the constructor, so it appears as soon
                    // as the task is built here on the UI thread.
                    PostGenerateEmail postEmailGenerateEmail = new PostGenerateEmail ( "", "" );
                    postEmailGenerateEmail.execute ( );
                }

            }
        } );
        txtemailcodeconfirm = findViewById ( R.id.txtemailcodeconfirm );
    }

    @Override
    protected void onResume ( ) {
        super.onResume ( );
        // Rebuilt on every resume so it reflects the current modStatic.username.
        txtemailcodeconfirm.setText ( getResources ( ).getString ( R.string.mailSentPreEmailText ) + " (" + modStatic.username + ") " + "\n" + getResources ( ).getString ( R.string.mailSentAfterEmailText ) );
        // Polls the verification state every five seconds
        dataTimer = new CountDownTimer ( 5000, 1000 ) {
            public void onTick ( long millisUntilFinished ) {
            }

            public void onFinish ( ) {
                if (modStatic.isInternetAvailable ( EmailConfirmActivity.this )) {
                    PostCheckEmail postCheckEmail = new PostCheckEmail ( "", "" );
                    postCheckEmail.execute ( );
                }
                // Restarting from onFinish turns the one-shot timer into a repeating one, with a
                // check every five seconds until cancel is called. onTick is empty because only
                // the end of each period matters.
                dataTimer.start ( );

            }


        };
        // Each resume builds a fresh timer. onPause has already cancelled the previous one, so
        // only one timer polls at a time.
        dataTimer.start ( );
    }

    @Override
    protected void onPause ( ) {
        super.onPause ( );
        // Stops polling while the screen is not in the foreground, and onResume starts it again.
        dataTimer.cancel ( );
    }

    @Override
    protected void onStop ( ) {
        super.onStop ( );
        dataTimer.cancel ( );
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        switch (item.getItemId ( )) {
            case android.R.id.home:
                // Deletes the locally stored user before going back to login, so the next login
                // starts without the stored account.
                Database database = new Database ( getApplicationContext ( ) );
                database.deleteUser ( );
                Intent intent = new Intent ( getApplicationContext ( ) , LoginActivity.class );
                startActivity ( intent );
                finish ( );
                return true;

        }

        return super.onOptionsItemSelected ( item );
    }

    /**
     * Reads the "result" text and the "response" value, which is taken as text and parsed again as
     * a JSON object holding a boolean "verified". Nothing happens when result lacks "success" or
     * verified is false, so polling continues. Any parse failure, such as on the empty string left
     * when a request threw, is only logged.
     */
    public void SetData(String data) {

        try {

            JSONObject jsonRootObject = new JSONObject ( data );
            String result = jsonRootObject.getString ( "result" );
            String response = jsonRootObject.getString ( "response" );
            JSONObject jsonRootResponseObject = new JSONObject ( response );
            Boolean isConfirm = jsonRootResponseObject.getBoolean ( "verified" );
            if (result.contains ( "success" )) {
                // Example: verified true with invited "0" opens selectwlanrematch with Rematch
                // "1", while invited "1" or null opens TokenActivity.
                if (isConfirm && "1".equals ( invited )) {
                    // In each branch the timer is cancelled before leaving, so no further check is
                    // scheduled from this activity.
                    dataTimer.cancel ( );
                    Intent screen = new Intent ( getApplicationContext ( ) , TokenActivity.class );
                    startActivity ( screen );
                    finish ( );
                } else if (isConfirm && "0".equals ( invited )) {
                    dataTimer.cancel ( );
                    Intent screen = new Intent ( getApplicationContext ( ) , selectwlanrematch.class );
                    screen.putExtra ( "Rematch", "1" );
                    startActivity ( screen );
                    finish ( );
                } else if (isConfirm) {
                    dataTimer.cancel ( );
                    Intent screen = new Intent ( getApplicationContext ( ) , TokenActivity.class );
                    startActivity ( screen );
                    finish ( );
                }
            }
        } catch (Exception ex) {
            Log.e ( "Error==>", ex.getMessage ( ) );
        }

    }

    /**
     * Has no onPreExecute and no dialog, so each poll runs silently. The two codes are only
     * stored, and the caller passes empty strings.
     */
    public class PostCheckEmail extends AsyncTask <Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        PostCheckEmail(String c_code, String h_code) {
            mC_CODE = c_code;
            mH_CODE = h_code;


        }

        @Override
        protected Void doInBackground(Void... params) {


            JSONObject jsonObjectLogin = new JSONObject ( );


            try {
                jsonObjectLogin.put ( "token", modStatic.access_token );

                // Stores its reply in resultIndoor. PostGenerateEmail keeps its own reply.
                resultIndoor = modStatic.makeRequest ( modStatic.urlConfirmApi, jsonObjectLogin.toString ( ) );
            } catch (Exception ex) {
                Log.e ( "Error==>", ex.getMessage ( ) );
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so SetData can start activities and cancel the timer
            // directly. If this request threw, resultIndoor still holds the last stored reply,
            // which starts as "", and SetData only logs that.
            SetData ( resultIndoor );

        }
    }

    /**
     * Asks the server to send a new confirmation email, with "isThermex" set to true alongside the
     * token.
     */
    public class PostGenerateEmail extends AsyncTask <Void, Void, Void> {
        private String resultIndoor = "";
        private final String mC_CODE;
        private final String mH_CODE;

        PostGenerateEmail(String c_code, String h_code) {
            mC_CODE = c_code;
            mH_CODE = h_code;
            // Uses the activity's pDialog field, which onPostExecute dismisses once the reply is
            // in.
            pDialog = new ProgressDialog ( EmailConfirmActivity.this );
            pDialog.setMessage ( getResources ( ).getString ( R.string.process ) );
            pDialog.setIndeterminate ( true );
            pDialog.setCancelable ( false );
            pDialog.show ( );

        }

        @Override
        protected Void doInBackground(Void... params) {


            JSONObject jsonObjectLogin = new JSONObject ( );


            try {
                jsonObjectLogin.put ( "token", modStatic.access_token );
                jsonObjectLogin.put ( "isThermex", true );
                resultIndoor = modStatic.makeRequest ( modStatic.urlGenerateKeyApi, jsonObjectLogin.toString ( ) );
            } catch (Exception ex) {
                Log.e ( "Error==>", ex.getMessage ( ) );
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss ( );
            // Tested in order by substring: "success" first, then :1002 to :1005, each mapped to
            // the string of the same number. Anything else, including the "" left after a thrown
            // request, shows errorDialogResendTitle.
            if (resultIndoor.contains ( "success" )) {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.mailSentTitle ),

                        getResources ( ).getString ( R.string.mailSentAfterEmailText ), EmailConfirmActivity.this );
            } else if (resultIndoor.contains ( ":1002" )) {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),

                        getResources ( ).getString ( R.string._1002 ), EmailConfirmActivity.this );
            } else if (resultIndoor.contains ( ":1003" )) {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),

                        getResources ( ).getString ( R.string._1003 ), EmailConfirmActivity.this );
            } else if (resultIndoor.contains ( ":1004" )) {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),

                        getResources ( ).getString ( R.string._1004 ), EmailConfirmActivity.this );
            } else if (resultIndoor.contains ( ":1005" )) {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),

                        getResources ( ).getString ( R.string._1005 ), EmailConfirmActivity.this );
            } else {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),

                        getResources ( ).getString ( R.string.errorDialogResendTitle ), EmailConfirmActivity.this );
            }

        }
    }
}
