// Stand-in for Cashfree PG (not served by the registries here): why a checkout did not complete.
package com.cashfree.pg.core.api.utils;

public class CFErrorResponse {

    private final String message;
    private final String description;

    public CFErrorResponse(String message, String description) {
        this.message = message;
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }
}
