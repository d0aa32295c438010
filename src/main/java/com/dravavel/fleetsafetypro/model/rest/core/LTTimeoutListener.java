/*
 * Hook called instead of failure on an HTTP 500, used for retries.
 */
package com.dravavel.fleetsafetypro.model.rest.core;

public interface LTTimeoutListener {
    void onTimeout(int responseCode);
}
