package com.dravavel.fleetsafetypro.model.entity;

/**
 * One server parameter. It is stored in the preferences under its own key.
 */
public class Parameter {
    private String key;
    private String value;

    public Parameter() {}

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
