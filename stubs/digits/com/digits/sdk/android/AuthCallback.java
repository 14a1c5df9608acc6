// Stand-in for com.digits.sdk.android.AuthCallback (Twitter Digits, shut down): the outcome of a sign-in.
package com.digits.sdk.android;

public interface AuthCallback {
    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
