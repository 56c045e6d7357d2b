package com.sylator.Activities.Socket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One plain-text exchange with the thermostat's own TCP server: the request goes out as it is,
 * the sending side is closed, and everything the device writes back is returned.
 */
public class SimpleSocketClient {

    /**
     * Any failure (connect, timeout, I/O) returns "", the same as an empty reply.
     */
    public String send(String content, String host, int port) {
        try (Socket socket = new Socket()) {
            // Connecting may take up to 10 s, and each read then waits up to 10 s.
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(content.getBytes("UTF-8"));
            out.flush();
            // Closing the sending side tells the device the request is complete. The read loop
            // then needs the device to close its side.
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1)
                reply.write(buffer, 0, n);
            // trim() drops any trailing newline the device sends.
            return reply.toString("UTF-8").trim();
        } catch (Exception ex) {
            return "";
        }
    }
}
