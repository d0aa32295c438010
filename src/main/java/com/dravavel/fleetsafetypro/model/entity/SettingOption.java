/*
 * Pairs an int id with a description text, set directly or through the two-argument constructor.
 */
package com.dravavel.fleetsafetypro.model.entity;

public class SettingOption {
    public int id;
    public String descripcion;

    public SettingOption(){}

    public SettingOption(int id, String descripcion) {
        this.id = id;
        this.descripcion = descripcion;
    }
}
