/*
 * Takes the reset code a user received by email and checks it with the server before the user
 * chooses a new password. onCreate shows the address passed under the "mail" extra and wires the
 * button, and a non-blank code starts a PostCode task when a connection is available. PostCode
 * shows a blocking progress dialog and posts the address and code as JSON on a background thread.
 * Back on the UI thread it either opens NewPassConfirmActivity with both values or shows the
 * warning mapped from the reply's error marker. The task shares email, edtCode, resultMail and
 * pDialog with the activity.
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
import android.widget.TextView;

import com.sylator.R;
import com.sylator.Static.modStatic;

import org.json.JSONObject;

public class ConfirmPassActivity extends AppCompatActivity {
    /**
     * Starts as "0", which contains none of the markers checked in onPostExecute. If the request
     * throws, it is set back to "0" and the generic msgErrCheck message is shown.
     */
    private String resultMail="0";
    Button btnSendCode;
    EditText edtSendCode;
    String code;
    String edtCode;
    String email;
    TextView txtEmail;
    private ProgressDialog pDialog;
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_confirm_pass );

        // ForgetPassActivity sets this extra under "mail". The same value is sent as "email" in
        // the request and forwarded to the next screen.
        email = getIntent().getStringExtra ( "mail" );
        txtEmail = findViewById ( R.id.txtEmail );
        txtEmail.setText ( email );
        edtSendCode = findViewById ( R.id.edtSendCode );
        btnSendCode = findViewById ( R.id.btnSendCode );

        btnSendCode.setOnClickListener ( new View.OnClickListener ( ) {
            @Override
            public void onClick ( View view ) {
                // Kept in a field because PostCode both sends it and forwards it. Only the blank
                // check trims it, so " 1234 " is sent with its spaces while "   " is rejected.
                edtCode = edtSendCode.getText ( ).toString ();

                if(edtCode.trim ().equals ( "" )){
                    modStatic.ShowInfo ( getResources ().getString ( R.string.errorDialogTitle ) ,getResources ().getString ( R.string.errorDialogInvalidCode ) ,ConfirmPassActivity.this );
                }else {
                    // The request only goes out when modStatic.isInternetAvailable passes. Otherwise
                    // the user is only asked to check the connection.
                    if (modStatic.isInternetAvailable ( ConfirmPassActivity.this )) {
                        // A new task is built on each click, since an AsyncTask instance can be
                        // executed only once.
                        PostCode postCode = new PostCode ( );
                        postCode.execute ();
                    }else {
                        modStatic.ShowInfo ( getResources ().getString ( R.string.Warning ) ,

                                getResources ().getString ( R.string.checkConnection ) ,ConfirmPassActivity.this );

                    }
                }
            }
        } );
    }
    public class PostCode extends AsyncTask <Void, Void, Void> {


        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog ( ConfirmPassActivity.this );
            pDialog.setMessage(getResources ().getString ( R.string.process ));
            pDialog.setIndeterminate ( true );
            // Not cancelable, so the user cannot act on the screen until onPostExecute dismisses
            // it.
            pDialog.setCancelable ( false );
            pDialog.show ();






        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONObject jsonObject = new JSONObject ();
            try {
                jsonObject.put ( "email", email );
                jsonObject.put ( "key", edtCode );

                resultMail = modStatic.makeRequest ( modStatic.urlPostsendResetCode, jsonObject.toString () );
            }catch (Exception ex){
                resultMail = "0";
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss ();

            // Markers are tested in order by substring, so a reply containing "success" wins over
            // any error code in it. A reply with none of them, including "0" after a thrown
            // request, falls through to msgErrCheck.
            if(resultMail.contains ( "success" )){
                Intent intent = new Intent ( getApplicationContext ( ), NewPassConfirmActivity.class );
                intent.putExtra ( "email", email );
                intent.putExtra ( "code", edtCode );
                startActivity ( intent );
                // Finishing removes this screen from the back stack, so Back from the new-password
                // screen does not return to code entry.
                finish();


            }else if(resultMail.contains ( ":402" )) {
                modStatic.ShowInfo ( getResources ().getString ( R.string.Warning ) ,

                        getResources ().getString ( R.string._402 ) ,ConfirmPassActivity.this );
            }else if(resultMail.contains ( ":403" )) {
                modStatic.ShowInfo ( getResources ().getString ( R.string.Warning ) ,

                        getResources ().getString ( R.string._403 ) ,ConfirmPassActivity.this );
            }else if(resultMail.contains ( ":404" )){
                modStatic.ShowInfo ( getResources ().getString ( R.string.Warning ) ,

                        getResources ().getString ( R.string._404 ) ,ConfirmPassActivity.this );
            }else if(resultMail.contains ( ":405" )){
                modStatic.ShowInfo ( getResources ().getString ( R.string.Warning ) ,

                        getResources ().getString ( R.string._405 ) ,ConfirmPassActivity.this );
            }else if(resultMail.contains ( ":406" )){
                modStatic.ShowInfo ( getResources ().getString ( R.string.Warning ) ,

                        getResources ().getString ( R.string._406 ) ,ConfirmPassActivity.this );
            }else if(resultMail.contains ( ":407" )){
                modStatic.ShowInfo ( getResources ().getString ( R.string.Warning ) ,

                        getResources ().getString ( R.string._407 ) ,ConfirmPassActivity.this );
            }else {
                modStatic.ShowInfo ( getResources ().getString ( R.string.Warning ) ,

                        getResources ().getString ( R.string.msgErrCheck ) ,ConfirmPassActivity.this );
            }
        }
    }
}
