// Stand-in for Cashfree PG (not served by the registries here): colours of the UPI app chooser.
package com.cashfree.pg.ui.api.upi.intent;

/** The checkout stand-in shows no screen, so the colours are not kept. */
public class CFIntentTheme {

    public static class CFIntentThemeBuilder {

        public CFIntentThemeBuilder setBackgroundColor(String color) {
            return this;
        }

        public CFIntentThemeBuilder setPrimaryTextColor(String color) {
            return this;
        }

        public CFIntentTheme build() {
            return new CFIntentTheme();
        }
    }
}
