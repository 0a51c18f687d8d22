// Stand-in for PayU CheckoutPro (not served by the registries here): takes the hashes the merchant made.
package com.payu.ui.model.listeners;

import java.util.HashMap;

public interface PayUHashGenerationListener {
    void onHashGenerated(HashMap<String, String> hashes);
}
