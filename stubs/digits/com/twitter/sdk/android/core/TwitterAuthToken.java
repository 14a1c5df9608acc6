// Stand-in for com.twitter.sdk.android.core.TwitterAuthToken (Twitter core, whose Digits service is shut
// down): the token of a Digits session.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }
}
