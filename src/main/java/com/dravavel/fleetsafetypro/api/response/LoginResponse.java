package com.dravavel.fleetsafetypro.api.response;

import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.model.entity.User;

/**
 * Answer to login, registration, password confirmation and profile edit: the status and the
 * user as the server holds it.
 */
public class LoginResponse {
    private GenericResponse response;
    private User user;

    public LoginResponse() {}

    public GenericResponse getResponse() {
        return response;
    }

    public User getUser() {
        return user;
    }
}
