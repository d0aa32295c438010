package com.dravavel.fleetsafetypro.model.entity;

/**
 * The user's employee record in one company, with the vehicle in use.
 */
public class Empleado {
    private int id;
    private Empresa empresa;
    private Vehiculo vehiculo;

    public Empleado() {}

    public int getId() {
        return id;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public Vehiculo getVehiculo() {
        return vehiculo;
    }

    public void setVehiculo(Vehiculo vehiculo) {
        this.vehiculo = vehiculo;
    }
}
