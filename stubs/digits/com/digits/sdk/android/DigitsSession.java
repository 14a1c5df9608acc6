// Stand-in for com.digits.sdk.android.DigitsSession (Twitter Digits, shut down): the session of a phone
// number signed in. With no Digits service to verify it, the number is taken as entered: its digits are
// the session's id and the number itself is its token.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthToken;

public class DigitsSession {
    private final String phoneNumber;

    DigitsSession(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getId() {
        return Long.parseLong(phoneNumber.replaceAll("[^0-9]", ""));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public TwitterAuthToken getAuthToken() {
        return new TwitterAuthToken(phoneNumber);
    }
}
