/*
 * Stand-in for MSAL's client application type (Microsoft's sign-in library, which no registry
 * here serves and which needs a browser or broker app): see PublicClientApplication.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {

    interface ISingleAccountApplicationCreatedListener {
        void onCreated(ISingleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
