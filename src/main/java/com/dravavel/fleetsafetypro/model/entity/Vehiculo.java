package com.dravavel.fleetsafetypro.model.entity;

/**
 * Vehicle assigned to an employee. obd2 is 1 when it carries an OBD-II dongle.
 */
public class Vehiculo {
    private int id;
    private String patente;
    private int obd2;

    public Vehiculo() {}

    /**
     * obd2 stays 0.
     */
    public Vehiculo(int id, String patente) {
        this.id = id;
        this.patente = patente;
    }

    public int getId() {
        return id;
    }

    public String getPatente() {
        return patente;
    }

    public int getObd2() {
        return obd2;
    }
}
