/*
 * Receives account outcomes; logout carries nothing, the others the account id, plus a token on
 * login and bind.
 */
package com.quatetia.sdk.interf;

public interface AccountListener {
    void didLoginSuccess(String accountID, String token);

    void didLogout();

    void didBindSuccess(String accountID, String token);

    void didAccountDeleted(String accountID);
}
