/*
 * Holds app-wide shared instances, created once when the class loads and reached through static
 * fields: an input validator, a Gson and a network object.
 */
package com.fenmemex.config;

import com.google.gson.Gson;
import com.fenmemex.network.NetworkPlaceholder;
import com.fenmemex.utilities.InputValidator;

/**
 * Shared instances used across the app.
 */
public abstract class Services {

    public static InputValidator utilities = new InputValidator();
    public static Gson gson = new Gson();
    public static NetworkPlaceholder network = new NetworkPlaceholder();
}
