/*
 * Stand-in for MSAL's exception (Microsoft's sign-in library): see PublicClientApplication.
 */
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    public MsalException(String errorCode, String message) {
        super(message);
    }
}
