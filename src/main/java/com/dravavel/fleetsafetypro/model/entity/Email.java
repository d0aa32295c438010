/*
 * Plain holder for an email's recipients, body and subject, set either through the three-argument
 * constructor or through the setters.
 */
package com.dravavel.fleetsafetypro.model.entity;

public class Email {
    private String destinatarios;
    private String cuerpoEmail;
    private String subject;

    public Email() {}

    /**
     * Recipients are one String; this class neither splits nor checks it, and null arguments are
     * stored as given.
     */
    public Email(String destinatarios, String cuerpoEmail, String subject) {
        this.destinatarios = destinatarios;
        this.cuerpoEmail = cuerpoEmail;
        this.subject = subject;
    }

    public String getDestinatarios() {
        return destinatarios;
    }

    public void setDestinatarios(String destinatarios) {
        this.destinatarios = destinatarios;
    }

    public String getCuerpoEmail() {
        return cuerpoEmail;
    }

    public void setCuerpoEmail(String cuerpoEmail) {
        this.cuerpoEmail = cuerpoEmail;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
