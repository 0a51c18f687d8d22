package com.fenmemex.account;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.State;

/** The server stand-in's seed file, read with the app's JSON classes (Gson's stay outside the sandbox). */
final class Seed {
    private Seed() {
    }

    static JSONObject read() throws Exception {
        // Reads the whole file as UTF-8; it throws if the file is not one JSON object.
        return new JSONObject(new String(Files.readAllBytes(State.defaultSeedPath()), StandardCharsets.UTF_8));
    }
}
