package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/**
 * Plays the Facebook SDK's own login screen (FacebookActivity) in tests: the answer that its login
 * fragment hands back to the screen that asked, carrying the SDK's result for the request sent.
 */
public final class LoginAnswer {
    private LoginAnswer() {
    }

    /** The answer to the login request that the SDK started, granting the access token. */
    public static Intent granting(Intent loginRequest, AccessToken token) {
        LoginClient.Request request = loginRequest.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        return new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
    }
}
