/*
 * Stand-in for Twilio Video's TwilioException (see Video): why the service refused or failed.
 */
package com.twilio.video;

public class TwilioException extends Exception {

    public TwilioException(String message) {
        super(message);
    }
}
