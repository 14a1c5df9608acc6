// Stand-in for com.digits.sdk.android.Digits (Twitter Digits, whose service is shut down): a plain
// sign-in by phone number. There is no active session until authenticate runs with a number.
package com.digits.sdk.android;

public class Digits {
    private static DigitsSession activeSession;

    private Digits() {
    }

    public static DigitsSession getActiveSession() {
        return activeSession;
    }

    public static void clearActiveSession() {
        activeSession = null;
    }

    /** Signs in the config's phone number and tells its callback; a number without digits fails. */
    public static void authenticate(AuthConfig config) {
        String number = config.phoneNumber == null ? "" : config.phoneNumber.trim();
        if (!number.matches(".*[0-9].*")) {
            config.callback.failure(new DigitsException("No phone number entered"));
            return;
        }
        activeSession = new DigitsSession(number);
        config.callback.success(activeSession, number);
    }
}
