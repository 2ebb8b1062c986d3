/*
 * Stand-in for MSAL's sign-in result (Microsoft's sign-in library): see PublicClientApplication.
 */
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();
}
