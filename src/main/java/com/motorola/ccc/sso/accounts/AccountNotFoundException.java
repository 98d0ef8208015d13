package com.motorola.ccc.sso.accounts;

/**
 * Thrown when the account read through a MotoAccount is no longer on the device.
 */
public class AccountNotFoundException extends Exception {
    public AccountNotFoundException() {
        super("account not found");
    }
}
