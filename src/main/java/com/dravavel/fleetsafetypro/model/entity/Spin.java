package com.dravavel.fleetsafetypro.model.entity;

/**
 * Base for items shown as a key and a label: subclasses supply a long key and a String value.
 */
public abstract class Spin {
    public abstract long getKey();
    public abstract String getValue();
}
