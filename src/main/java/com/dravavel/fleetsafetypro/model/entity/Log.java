/*
 * Plain record of one log entry: a timestamp, a message and a severity, all stored as Strings.
 */
package com.dravavel.fleetsafetypro.model.entity;

public class Log {
    public String fechaHora;
    public String message;
    public String severity;

    public Log(){}

    public Log(String fechaHora, String message, String severity) {
        this.fechaHora = fechaHora;
        this.message = message;
        this.severity = severity;
    }
}
