package com.sylator;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sylator.MQTT.MQTTservice;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * The MQTT broker for tests (moquette on 127.0.0.1, started once per JVM) and a client on it that
 * keeps what it sees. The broker is loaded by the JVM's own class loader, outside Robolectric's
 * instrumenting one, so netty runs as in any Java program.
 */
final class Mqtt implements AutoCloseable {
    /**
     * Synchronized because the subscription callback adds entries on the client's own thread while
     * the test thread reads the list.
     */
    final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private final MqttClient client;

    /** Starts the broker if no run has yet, and points the app's setting "sylator.mqtt" at it. */
    static synchronized String broker() throws Exception {
        // The system property marks that the broker is already running, so the broker starts once
        // per JVM. The method is synchronized so that two callers cannot start two brokers.
        if (System.getProperty("sylator.mqtt") == null) {
            int port;
            // Port 0 lets the OS choose a free port. The socket is closed again so the broker can
            // bind that port.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", String.valueOf(port));
            config.setProperty("websocket_port", "disabled");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("telemetry_enabled", "false");
            config.setProperty("allow_anonymous", "true");
            // The system class loader keeps the broker outside Robolectric's instrumenting loader.
            Class<?> type = ClassLoader.getSystemClassLoader().loadClass("io.moquette.broker.Server");
            Object server = type.getConstructor().newInstance();
            type.getMethod("startServer", Properties.class).invoke(server, config);
            System.setProperty("sylator.mqtt", "tcp://127.0.0.1:" + port);
        }
        return System.getProperty("sylator.mqtt");
    }

    /** Runs the app's MQTT service, as startService does on a device, and lets bindService reach it. */
    static ServiceController<MQTTservice> serve() {
        // Same as a started service: onCreate, then onStartCommand with flags 0 and start id 1.
        ServiceController<MQTTservice> controller = Robolectric.buildService(MQTTservice.class).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // From here on, bindService on this component is handed the binder that this instance
        // returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MQTTservice.class),
                controller.get().onBind(new Intent(app, MQTTservice.class)));
        return controller;
    }

    /** A client following the topic; it keeps "topic message" of each message. */
    Mqtt(String topic) throws Exception {
        client = new MqttClient(broker(), MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        // Each entry is the topic, one space, then the payload.
        client.subscribe(topic, (t, message) -> seen.add(t + " " + new String(message.getPayload())));
    }

    void publish(String topic, String message) throws Exception {
        // QoS 0 and not retained, so a client that subscribes after this call never sees the
        // message.
        client.publish(topic, message.getBytes("UTF-8"), 0, false);
    }

    @Override
    public void close() throws Exception {
        // Paho refuses to close a client that is still connected, so it disconnects first.
        client.disconnect();
        client.close();
    }
}
