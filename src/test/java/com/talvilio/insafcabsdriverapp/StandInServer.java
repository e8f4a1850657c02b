package com.talvilio.insafcabsdriverapp;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;

/**
 * Starts the stand-in backend (stubs/server) once per JVM on a free loopback port and points the
 * app's two address settings at it; also calls its control surface for the other party's actions.
 */
public final class StandInServer {
    private StandInServer() {
    }

    public static synchronized String start() throws Exception {
        // Android's providers answer KeyManagerFactory "X509", as Splash asks; the JVM's name it SunX509.
        if (Security.getProvider("AndroidX509Alias") == null) {
            Provider alias = new Provider("AndroidX509Alias", 1.0, "KeyManagerFactory X509") {
            };
            alias.put("KeyManagerFactory.X509", "sun.security.ssl.KeyManagerFactoryImpl$SunX509");
            Security.addProvider(alias);
        }
        String address = System.getProperty("insafcabs.server");
        if (address != null) {
            return address;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ProcessBuilder builder = new ProcessBuilder("node", "server.js")
                .directory(new File("stubs/server"))
                .redirectErrorStream(true)
                .redirectOutput(File.createTempFile("stand-in-server", ".log"));
        builder.environment().put("PORT", String.valueOf(port));
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        address = "http://127.0.0.1:" + port;
        for (int i = 0; i < 100; i++) {
            try {
                new URL(address + "/control/state").openStream().close();
                break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        System.setProperty("insafcabs.server", address);
        System.setProperty("insafcabs.maps", address + "/maps/api");
        return address;
    }

    /** POSTs a JSON body to a control route of the stand-in and returns its JSON answer. */
    public static JSONObject control(String route, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + "/control/" + route).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                text.append(line);
            }
        }
        return new JSONObject(text.toString());
    }
}
