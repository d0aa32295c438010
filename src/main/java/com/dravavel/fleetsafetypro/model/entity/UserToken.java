/*
 * Holds a token id with its user, token type and app id, filled through a constructor or the
 * setters.
 */
package com.dravavel.fleetsafetypro.model.entity;

import com.dravavel.fleetsafetypro.utils.Constantes;

public class UserToken {
    private String userId;
    private int tipoToken;
    private String tokenId;
    private int appId;

    public UserToken() {}

    public UserToken(String userId, int tipoToken, String tokenId) {
        this.userId = userId;
        this.tipoToken = tipoToken;
        this.tokenId = tokenId;
        // The three-argument constructor always sets appId to Constantes.SAFETY_APP_ID; the
        // no-argument one leaves it 0 until setAppId is called.
        this.appId = Constantes.SAFETY_APP_ID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public int getTipoToken() {
        return tipoToken;
    }

    public void setTipoToken(int tipoToken) {
        this.tipoToken = tipoToken;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
