/*
 * Checks the two password fields on the main thread and runs PostPassword only when they pass and
 * a connection exists. PostPassword shows a non-cancellable progress dialog and sends the request
 * in the background, storing the raw reply in resultPass. Back on the main thread it dismisses the
 * dialog and decides success by whether the reply contains "success". The fields email, code and
 * password are shared between the click handler and the task; password is read on the click,
 * before the task starts.
 */
package com.sylator.Activities.Login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sylator.R;
import com.sylator.Static.modStatic;

import org.json.JSONObject;

/**
 * Last step of password reset. It receives "email" and "code" from ConfirmPassActivity, takes the
 * new password twice and sends it with the code; on success it returns to the login screen.
 */
public class NewPassConfirmActivity extends AppCompatActivity {
    /**
     * Starts empty, so a request that throws before assigning it falls to the warning branch
     * rather than to success.
     */
    private String resultPass = "";
    EditText edtNewPass;
    EditText edtNewPassAgain;
    String email;
    String code;
    String password;
    /**
     * Shared by onPreExecute and onPostExecute so the dialog shown before the request is the one
     * dismissed after it.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_new_pass_confirm );

        email = getIntent ( ).getStringExtra ( "email" );
        code = getIntent ( ).getStringExtra ( "code" );
        edtNewPass = findViewById ( R.id.edtNewPass );
        edtNewPassAgain = findViewById ( R.id.edtNewPassAgain );
        Button btnSavePass = findViewById ( R.id.btnSavePass );

        btnSavePass.setOnClickListener ( new View.OnClickListener ( ) {
            @Override
            public void onClick ( View view ) {
                password = edtNewPass.getText ( ).toString ( );
                String confirm = edtNewPassAgain.getText ( ).toString ( );
                String error = getResources ( ).getString ( R.string.errorDialogTitle );

                // Checks run in order and the first failing one shows its message: empty or blank
                // new password, then under 8 characters or blank repeat, then a mismatch, then
                // connectivity. For example "abc12345" and "abc12346" pass the length check but
                // stop at the mismatch.
                if (password.trim ( ).equals ( "" )) {
                    modStatic.ShowInfo ( error, getResources ( ).getString ( R.string.emptyFieldsExist ), NewPassConfirmActivity.this );
                } else if (password.length ( ) < 8 || confirm.trim ( ).equals ( "" )) {
                    modStatic.ShowInfo ( error, getResources ( ).getString ( R.string.invalidPassword ), NewPassConfirmActivity.this );
                } else if (!password.equals ( confirm )) {
                    modStatic.ShowInfo ( error, getResources ( ).getString ( R.string.passwordsDoNotMatch ), NewPassConfirmActivity.this );
                } else if (modStatic.isInternetAvailable ( NewPassConfirmActivity.this )) {
                    new PostPassword ( ).execute ( );
                } else {
                    Toast.makeText ( getApplicationContext ( ), getResources ( ).getString ( R.string.checkConnection ), Toast.LENGTH_SHORT ).show ( );
                }
            }
        } );
    }

    /** Posts the email, the reset code and the new password to urlPostNewPassword. */
    public class PostPassword extends AsyncTask <Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog ( NewPassConfirmActivity.this );
            pDialog.setMessage ( getResources ( ).getString ( R.string.process ) );
            pDialog.setIndeterminate ( true );
            pDialog.setCancelable ( false );
            pDialog.show ( );
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject ( );
            try {
                jsonObject.put ( "email", email );
                jsonObject.put ( "key", code );
                jsonObject.put ( "password", password );

                // The reset code is sent under "key"; any exception leaves resultPass as it was.
                resultPass = modStatic.makeRequest ( modStatic.urlPostNewPassword, jsonObject.toString ( ) );
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss ( );

            // A substring test: any reply text containing "success" counts as a changed password.
            // Anything else, including an empty reply, shows the generic warning and leaves the
            // fields for another try.
            if (resultPass.contains ( "success" )) {
                Toast.makeText ( getApplicationContext ( ), getResources ( ).getString ( R.string.passwordChanged ), Toast.LENGTH_SHORT ).show ( );
                finish ( );
            } else {
                modStatic.ShowInfo ( getResources ( ).getString ( R.string.Warning ),
                        getResources ( ).getString ( R.string.msgErrCheck ), NewPassConfirmActivity.this );
            }
        }
    }
}
