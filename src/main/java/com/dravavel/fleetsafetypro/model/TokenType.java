package com.dravavel.fleetsafetypro.model;

/**
 * Kind of push token sent to the server as tipoToken.
 */
public enum TokenType {

    FirebaseType(1);

    private final int key;

    private TokenType(int key) {
        this.key = key;
    }

    public int getValue(){
        return key;
    }
}
