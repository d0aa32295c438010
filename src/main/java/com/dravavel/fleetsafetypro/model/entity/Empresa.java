/*
 * With no setters or field constructor, a new Empresa has id 0 and nombre null.
 */
package com.dravavel.fleetsafetypro.model.entity;

/**
 * Company an employee works for.
 */
public class Empresa {
    private int id;
    private String nombre;

    public Empresa() {}

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
