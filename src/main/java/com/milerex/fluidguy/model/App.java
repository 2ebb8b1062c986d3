package com.milerex.fluidguy.model;

import java.util.List;

/**
 * One app's settings from the app-settings reply.
 */
public class App {

    private SigninOptions signinOptions;

    public SigninOptions getSigninOptions() {
        return signinOptions;
    }

    public static class SigninOptions {

        /** Keys of the sign-in buttons shown on Android: email, google, microsoft, phone. */
        private List<String> android;

        public List<String> getAndroid() {
            return android;
        }
    }
}
