package com.sylator.MQTT;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Keeps the MQTT connection for the screens that talk to the station. Clients bind and send
 * Messenger messages: what 0 registers the broadcast action ("intentname"), 1 subscribes to
 * "topic", 2 publishes "message" on "topic". Each is answered with the same what and a "status"
 * boolean. Every message that arrives is broadcast with "topic" and "message" extras.
 * The broker address is the setting "sylator.mqtt".
 */
public class MQTTservice extends Service {

    private MqttClient client;
    private String intentName;
    private HandlerThread thread;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // The broker calls block, so the messages are handled on a thread of their own
        thread = new HandlerThread("MQTTservice");
        thread.start();
        messenger = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                boolean status = true;
                // Any failure becomes status false, including a broker that cannot be reached. A
                // later message tries to connect again.
                try {
                    // A what other than 0, 1 or 2 returns before the reply, so its sender gets no
                    // answer at all.
                    if (msg.what == 0)
                        intentName = String.valueOf(data.getCharSequence("intentname"));
                    else if (msg.what == 1)
                        connected().subscribe(String.valueOf(data.getCharSequence("topic")));
                    else if (msg.what == 2)
                        connected().publish(String.valueOf(data.getCharSequence("topic")), new MqttMessage(String.valueOf(data.getCharSequence("message")).getBytes("UTF-8")));
                    else
                        return;
                } catch (Exception ex) {
                    status = false;
                }
                // The answer carries the request's what, so the client can tell which request it
                // answers.
                Message reply = Message.obtain(null, msg.what);
                Bundle answer = new Bundle();
                answer.putBoolean("status", status);
                reply.setData(answer);
                try {
                    // A sender without replyTo gets no answer. A failed send, for example to a
                    // client that is gone, is dropped.
                    if (msg.replyTo != null)
                        msg.replyTo.send(reply);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /** The client, connected to the broker (again, if the connection was lost). */
    private MqttClient connected() throws Exception {
        // The client is built once, on first use, and the broker address is read only then. A
        // changed "sylator.mqtt" takes effect only in a new service instance.
        if (client == null) {
            client = new MqttClient(System.getProperty("sylator.mqtt", "tcp://127.0.0.1:1883"), MqttClient.generateClientId(), new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                public void connectionLost(Throwable cause) {
                }

                public void messageArrived(String topic, MqttMessage message) {
                    // Messages that arrive before a what 0 registration are dropped.
                    if (intentName != null)
                        sendBroadcast(new Intent(intentName).putExtra("topic", topic).putExtra("message", new String(message.getPayload())));
                }

                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
        }
        // connect blocks, which is why this runs on the handler thread and not the main one.
        if (!client.isConnected())
            client.connect();
        return client;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // quit drops the messages still queued, but one already being handled runs to its end.
        thread.quit();
        try {
            if (client != null && client.isConnected())
                client.disconnect();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
