/*
 * Deprecated instance-ID service whose token-refresh callback does nothing; the messaging service
 * below stores refreshed tokens in onNewToken.
 */
package com.milerex.fluidguy.twiliochatnew.pushnotification;

import com.google.firebase.iid.FirebaseInstanceIdService;

@Deprecated
public class FCMInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
    }
}
