/*
 * When Firebase reports a refreshed instance token, the service reads the current token, logs it
 * and hands it to an AsyncTask. The task posts the token together with the user id held in
 * modStatic to the FCM endpoint through modStatic.makeRequest. The reply is kept in the ret_Value
 * field, which the background step writes and onPostExecute then reads on the main thread.
 */
package com.sylator.Fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sylator.Model.FcmParameterModel;
import com.sylator.Static.modStatic;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Starts empty, so if the request throws before assigning it, onPostExecute compares an empty
     * string rather than a stale or null value.
     */
    String ret_Value = "";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // The network request runs in the task's doInBackground, off the thread that calls this
        // method.
        ParameterTask task=new ParameterTask(token);
        task.execute();
    }

    public class ParameterTask extends AsyncTask<Void, Void, Void> {
        String mJson = "";
        private final String mToken;
        ParameterTask(String Token) {
            mToken=Token;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            FcmParameterModel fcmModel = new FcmParameterModel();
            try {

                JSONObject payload_key = new JSONObject();
                try {

                    // modStatic.user_id is read when the task runs, so the token is paired with
                    // whatever user id is set at that moment.
                    fcmModel.User_ID = String.valueOf(modStatic.user_id);
                    fcmModel.Register_ID = mToken;
                    payload_key.put("User_ID",fcmModel.User_ID);
                    payload_key.put("Register_ID",fcmModel.Register_ID);

                    ret_Value = modStatic.makeRequest(modStatic.urlFcmApi,payload_key.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(final Void unused) {
            if (!ret_Value.equals("0"))
            {
                if (ret_Value.equals("1"))
                {
                }

            }
        }

    }

}
