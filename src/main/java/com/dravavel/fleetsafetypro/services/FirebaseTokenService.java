/*
 * Runs when Firebase refreshes this device's instance ID token, reads the current token and hands
 * it to the user controller, which decides whether to send it to the server.
 */
package com.dravavel.fleetsafetypro.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dravavel.fleetsafetypro.model.controller.UserController;

/**
 * Servicio encargado de obtener el Token del dispositivo
 */
public class FirebaseTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // The token is read from the instance ID singleton here, because the refresh callback
        // itself carries no token.
        String token = FirebaseInstanceId.getInstance().getToken();

        sendTokenToServer(token);
    }

    private void sendTokenToServer(String token) {
        // Send Token Registry
        UserController.getInstance().sendTokenIfNeeded(token);
    }

}
