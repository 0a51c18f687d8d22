package com.fenmemex.model;

/**
 * An option of the field five dropdown of an operator: the operator id, the name shown and the
 * value sent.
 */
public class FieldFiveContent {

    /**
     * There is no constructor or setter, so these private fields can only be filled by reflection.
     * Until then they read null.
     */
    private String id;
    private String name;
    private String value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
