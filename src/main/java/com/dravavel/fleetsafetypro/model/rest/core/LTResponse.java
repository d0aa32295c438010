/*
 * Caller-supplied callback that receives a parsed result, or an error with its status code.
 */
package com.dravavel.fleetsafetypro.model.rest.core;

import java.io.IOException;

public interface LTResponse<T extends Object> {

    public void onSuccess(T response, int responseCode);

    void onFailure(IOException e, int responseCode);
}
