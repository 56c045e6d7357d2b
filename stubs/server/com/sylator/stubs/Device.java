// Stand-in for the thermostat device's own TCP server, which the phone reaches over the device's
// access point while pairing (modStatic.url / modStatic.port, from the settings
// sylator.device.host / sylator.device.port). It takes "Q=S&C=<ssid>&D=<password>", keeps the home
// network it is told to join and answers "HT500#<its id>#<that ssid>".
package com.sylator.stubs;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class Device {
    private static Device shared;

    /** The id the device gives; the shared one is the seeded account's station. */
    public String id;
    /** The home network last sent to it. */
    public String ssid = "", password = "";
    private final ServerSocket server;

    /** The device every test and run shares; the app's settings point at it. */
    public static synchronized Device shared() throws Exception {
        if (shared == null) {
            shared = new Device("ST0001");
            System.setProperty("sylator.device.host", "127.0.0.1");
            System.setProperty("sylator.device.port", String.valueOf(shared.port()));
        }
        return shared;
    }

    public Device(String id) throws Exception {
        this.id = id;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "device stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (true) {
            try (Socket socket = server.accept()) {
                Map<String, String> request = new HashMap<>();
                for (String pair : Backend.readAll(socket.getInputStream()).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        request.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
                if ("S".equals(request.get("Q"))) {
                    String reply;
                    synchronized (this) {
                        ssid = request.getOrDefault("C", "");
                        password = request.getOrDefault("D", "");
                        reply = "HT500#" + id + "#" + ssid;
                    }
                    socket.getOutputStream().write(reply.getBytes("UTF-8"));
                }
            } catch (Exception ignored) {
            }
        }
    }
}
