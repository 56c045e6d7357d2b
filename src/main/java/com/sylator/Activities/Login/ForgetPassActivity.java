/*
 * Starts the password reset: the user enters an email address, which is checked locally and then
 * posted to the server. The button handler rejects a blank address or one without "@", and
 * otherwise runs a PostMail task when a connection is available. PostMail shows a blocking
 * progress dialog and sends the address as JSON with "isThermex" set to true. On success it opens
 * ConfirmPassActivity with the address under "mail", and known error markers map to their own
 * warnings.
 */
package com.sylator.Activities.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.Locale;

import org.json.JSONObject;

public class ForgetPassActivity extends AppCompatActivity {
    String eMail;
    EditText edtMailForget;
    Button btnSendCode;
    String language = "";

    String resultMail;
    private ProgressDialog pDialog;
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_forget_pass );

        edtMailForget = findViewById ( R.id.edtMailForget );
        btnSendCode = findViewById ( R.id.btnSendCode );
        btnSendCode.setOnClickListener ( new View.OnClickListener ( ) {
            @Override
            public void onClick ( View v ) {
                eMail = edtMailForget.getText ( ).toString ( );
                // Only these two checks are made, so "a@" passes and is sent to the server.
                if (eMail.trim ( ).equals ( "" )) {
                    modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),
                            getResources ( ).getString ( R.string.invalidEmail ), ForgetPassActivity.this );
                } else if (!eMail.contains ( "@" )) {
                    modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),
                            getResources ( ).getString ( R.string.invalidEmail ), ForgetPassActivity.this );
                } else {
                    // With no connection, nothing is shown and no request is made.
                    if (modStatic.isInternetAvailable ( ForgetPassActivity.this )) {


                        // A new task is built per click, since an AsyncTask can be executed only
                        // once.
                        PostMail postMail = new PostMail ( );
                        postMail.execute ( );


                    }

                }
            }
        } );
        // Holds the default locale's language code, for example "en".
        language = Locale.getDefault ( ).getLanguage ( ).toString ( );

    }


    public class PostMail extends AsyncTask <Void, Void, Void> {


        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog ( ForgetPassActivity.this );
            pDialog.setMessage ( getResources ( ).getString ( R.string.process ) );
            pDialog.setIndeterminate ( true );
            pDialog.setCancelable ( false );
            pDialog.show ( );


        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject jsonObject = new JSONObject ( );
            try {
                jsonObject.put ( "email", eMail );
                jsonObject.put ( "isThermex", true );

                resultMail = modStatic.makeRequest ( modStatic.urlPostForgetMail, jsonObject.toString ( ) );
            } catch (Exception ex) {
                // Setting "" keeps resultMail non-null when the request throws, so onPostExecute
                // reaches the msgErrCheck branch.
                resultMail = "";
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss ( );

            if (resultMail.contains ( "success" )) {
                Intent intent = new Intent ( getApplicationContext ( ), ConfirmPassActivity.class );
                // ConfirmPassActivity reads this key back as the address it shows and sends with
                // the code.
                intent.putExtra ( "mail", eMail );
                startActivity ( intent );
                finish ( );


            } else if (resultMail.contains ( ":302" )) {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),

                        getResources ( ).getString ( R.string._302 ), ForgetPassActivity.this );
            } else if (resultMail.contains ( ":303" )) {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),

                        getResources ( ).getString ( R.string._303 ), ForgetPassActivity.this );
            } else if (resultMail.contains ( ":304" )) {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),

                        getResources ( ).getString ( R.string._304 ), ForgetPassActivity.this );
            } else {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),

                        getResources ( ).getString ( R.string.msgErrCheck ), ForgetPassActivity.this );
            }
        }
    }
}
