package com.fenmemex.testing;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.State;

/** The tests' users on the server stand-in's State, and set-up calls made to the server as one of them. */
public final class TestUsers {
    private TestUsers() {
    }

    /** The server stand-in's state. */
    public static State state() {
        return AppTestRunner.server().state();
    }

    /**
     * Sets a server flag of the user's login profile (e.g. "logview"). By reflection: the profile
     * is a Gson object, and Gson's classes stay outside the test sandbox.
     */
    public static void profileFlag(State.User u, String name, boolean value) {
        try {
            // The field and method are looked up by name at run time. A renamed field or changed
            // Gson method fails only when run, as an AssertionError.
            Object profile = State.User.class.getField("profile").get(u);
            // The Boolean.class signature matches the boxed value passed.
            profile.getClass().getMethod("addProperty", String.class, Boolean.class).invoke(profile, name, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Posts form fields to a path of the server as the given user, the way another device of the
     * app would (for a test's set-up), and returns the JSON answer.
     */
    public static JsonElement post(State.User as, String path, String... fields) {
        try {
            // A new token is issued for every post, so the call needs no app login of that user.
            StringBuilder body = new StringBuilder("format=json&apiToken=" + state().newToken(as.username));
            // The fields alternate between name and value; an odd count throws on the last name.
            // Only values are URL-encoded, e.g. "NEFT ref 991" becomes "NEFT+ref+991".
            for (int i = 0; i < fields.length; i += 2) {
                body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For an HTTP error status (400 and up), getInputStream throws an IOException, which
            // fails the test below.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
