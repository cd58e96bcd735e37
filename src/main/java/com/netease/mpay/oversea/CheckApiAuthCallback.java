/*
 * Receives an API authorisation check's status and whether the authorisation is valid.
 */
package com.netease.mpay.oversea;

public interface CheckApiAuthCallback {
    void isAuthValid(int status, boolean valid);
}
