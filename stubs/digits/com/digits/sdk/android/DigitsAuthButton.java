// Stand-in for com.digits.sdk.android.DigitsAuthButton (Twitter Digits, shut down): a button whose click
// asks for the phone number in a dialog and signs it in through Digits.authenticate.
package com.digits.sdk.android;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public class DigitsAuthButton extends Button {
    private AuthCallback callback;
    private int authTheme;

    public DigitsAuthButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                askPhoneNumber();
            }
        });
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /** The theme of the phone number dialog. */
    public void setAuthTheme(int authTheme) {
        this.authTheme = authTheme;
    }

    private void askPhoneNumber() {
        Context context = authTheme == 0 ? getContext() : new ContextThemeWrapper(getContext(), authTheme);
        final EditText number = new EditText(context);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        number.setHint("Phone number");
        new AlertDialog.Builder(context)
                .setView(number)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed number goes on to Digits.authenticate unconfirmed, unlike the
                        // Digits service, which confirmed it with a code sent by SMS.
                        Digits.authenticate(new AuthConfig.Builder()
                                .withPhoneNumber(number.getText().toString())
                                .withAuthCallBack(callback).build());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.failure(new DigitsException("Sign-in cancelled"));
                    }
                })
                .show();
    }
}
