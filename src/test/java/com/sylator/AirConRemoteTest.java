/*
 * Checks the air-conditioner flow from the brand list through the chosen model to the remote, and
 * the MQTT path between the remote, MQTTservice and a station client on the broker. Before each
 * test the session token and EspID come from the backend's first station, an Mqtt client for that
 * station id collects what reaches it in seen, and Mqtt.serve supplies the running service; after
 * each test both are shut down. Remote taps are checked by the exact sequence of messages the
 * station receives, and station messages by the broadcasts MQTTservice sends.
 */
package com.sylator;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylator.Activities.AirConRemoteActivity;
import com.sylator.Activities.AirConditionerActivity;
import com.sylator.Activities.RemoteControl;
import com.sylator.Database.Database;
import com.sylator.MQTT.MQTTservice;
import com.sylator.Static.modStatic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AirConRemoteTest extends AppTest {
    /**
     * The action the remote registers with MQTTservice; each message the service receives is
     * broadcast under it with "topic" and "message" extras.
     */
    private static final String PUSH = "com.rfesoft.www.clientprocess.MQTT.PushReceived";
    private Mqtt station;
    private ServiceController<MQTTservice> service;
    private String id;

    @Before
    public void session() throws Exception {
        // The chained assignment gives the backend account and the session the same token, so the
        // app's requests are accepted.
        backend.accounts.get("user@example.com").token = modStatic.access_token = "token1";
        modStatic.EspID = id = backend.stations.values().iterator().next().stationID;
        // The station client is connected before the service starts.
        station = new Mqtt(id);
        service = Mqtt.serve();
    }

    @After
    public void stop() throws Exception {
        // Destroying the service disconnects its broker client before the station client closes.
        service.destroy();
        station.close();
    }

    private static String row(ListView list, int position, int id) {
        // Building the row with no recycled view gives a fresh view bound to that position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static int marker(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.txtChecked).getVisibility();
    }

    @Test
    public void chosenModelsCodesFillTheTableAndTheRemoteSendsThem() throws Exception {
        AirConditionerActivity brands = (AirConditionerActivity) ReportsAndWeatherTest.fromDrawer(R.id.AirConditioner);
        ListView brandList = brands.findViewById(R.id.lst_airconds);
        // The brand list loads in the background, hence the wait.
        waitUntil(() -> brandList.getAdapter().getCount() == 2);
        assertEquals("Vestel", row(brandList, 1, R.id.txtBrand));
        brandList.performItemClick(null, 0, 0);
        // The intent is kept so the model list can be opened a second time at the end.
        Intent arcelik = shadowOf(brands.getApplication()).getNextStartedActivity();
        AirConRemoteActivity models = (AirConRemoteActivity) follow(arcelik);
        ListView modelList = models.findViewById(R.id.lst_airconds);
        assertEquals(2, modelList.getAdapter().getCount());
        assertEquals("ARC-470", row(modelList, 0, R.id.txtCondModel));
        assertEquals("ARC-480", row(modelList, 1, R.id.txtCondModel));
        // Before any choice the second model's marker is hidden.
        assertEquals(View.INVISIBLE, marker(modelList, 1));
        modelList.performItemClick(null, 1, 1);

        Intent next = shadowOf(models.getApplication()).getNextStartedActivity();
        assertEquals(RemoteControl.class.getName(), next.getComponent().getClassName());
        // Choosing a model writes its codes to the local database, each row naming the chosen
        // model.
        assertEquals("ARC-480", new Database(RuntimeEnvironment.getApplication()).GetCodesFromDB("19CL").get(0).get("remotemodel"));
        RemoteControl remote = (RemoteControl) follow(next);
        remote.findViewById(R.id.btnMode).performClick();
        remote.findViewById(R.id.btnFanMode).performClick();
        // plus, minus and mode repeat the fan speed the fan button sent (auto)
        remote.findViewById(R.id.btnPlus).performClick();
        remote.findViewById(R.id.btnPlus).performClick();
        remote.findViewById(R.id.btnMinus).performClick();
        remote.findViewById(R.id.btnMode).performClick();
        remote.findViewById(R.id.btnClose).performClick();
        // The seven taps give seven messages in tap order, each starting with the station id;
        // comparing whole lists fixes both content and order.
        waitUntil(() -> station.seen.size() == 7);
        assertEquals(Arrays.asList(id + " SEND$0$0$340002120100", id + " SEND$0$0$340002120100", id + " SEND$0$0$340002130100",
                id + " SEND$0$0$340002140100", id + " SEND$0$0$340002130100", id + " SEND$0$0$340002130200", id + " SEND$0$0$340002FF0000"), station.seen);
        assertEquals("19 °C", text(remote, R.id.txtDegreeMain));

        // Reopening the model list shows the marker moved from the first model to the chosen one.
        modelList = ((AirConRemoteActivity) follow(arcelik)).findViewById(R.id.lst_airconds);
        assertEquals(View.INVISIBLE, marker(modelList, 0));
        assertEquals(View.VISIBLE, marker(modelList, 1));
    }

    @Test
    public void stationMessagesAreBroadcastAndAnUnreachableBrokerIsReported() throws Exception {
        // a tap before the service connection has come in is reported, and the next one sends
        RemoteControl remote = Robolectric.buildActivity(RemoteControl.class).create().start().resume().get();
        remote.findViewById(R.id.btnPlus).performClick();
        // The first tap comes before the service connection, so the remote shows msgRegisterSucc
        // instead of sending; idling the main looper then delivers the connection.
        assertEquals(string(R.string.msgRegisterSucc), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idle();
        remote.findViewById(R.id.btnPlus).performClick();
        waitUntil(() -> station.seen.contains(id + " SEND$0$0$"));
        // A message the station publishes reaches MQTTservice, which broadcasts it under PUSH with
        // the same topic and text.
        station.publish(id + "/Data", "T$21.5");
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent ->
                PUSH.equals(intent.getAction()) && (id + "/Data").equals(intent.getStringExtra("topic")) && "T$21.5".equals(intent.getStringExtra("message"))));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        service.destroy();
        // MQTTservice reads this property only when it creates its client, so the new service
        // connects to port 1, the broker is unreachable, and the failed reply raises the same
        // toast.
        String broker = System.getProperty("sylator.mqtt");
        System.setProperty("sylator.mqtt", "tcp://127.0.0.1:1");
        try {
            service = Mqtt.serve();
            start(RemoteControl.class).findViewById(R.id.btnClose).performClick();
            waitUntil(() -> string(R.string.msgRegisterSucc).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("sylator.mqtt", broker);
        }
    }
}
