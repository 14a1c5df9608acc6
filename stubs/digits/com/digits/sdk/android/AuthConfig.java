// Stand-in for com.digits.sdk.android.AuthConfig (Twitter Digits, shut down): what Digits.authenticate
// signs in, and whom it tells.
package com.digits.sdk.android;

public class AuthConfig {
    final String phoneNumber;
    final AuthCallback callback;

    private AuthConfig(String phoneNumber, AuthCallback callback) {
        this.phoneNumber = phoneNumber;
        this.callback = callback;
    }

    public static class Builder {
        private String phoneNumber;
        private AuthCallback callback;

        public Builder() {
        }

        public Builder(Builder other) {
            phoneNumber = other.phoneNumber;
            callback = other.callback;
        }

        public Builder withPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder withAuthCallBack(AuthCallback callback) {
            this.callback = callback;
            return this;
        }

        public AuthConfig build() {
            return new AuthConfig(phoneNumber, callback);
        }
    }
}
