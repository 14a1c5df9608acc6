/*
 * Login dialog with username and password fields, a Facebook login button, a close button and a
 * password recovery link. Callers must supply the context and the parent fragment through the
 * setters before the dialog is shown. onCreateDialog then sizes the window, colors the views from
 * the setup, wires each control to the parent fragment and fills in credentials stored under
 * SETUP_USER. Both login paths report back through the fragment's loginInterface. showError works
 * only after onCreateDialog has set the dialog field, and it reveals the recovery link.
 */
package re.touchwa.king.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.fragment.AccessFragment;
import re.touchwa.king.util.Utils;

public class AccessDialogFragment extends DialogFragment {

    /**
     * Receives both login paths and the recovery request. When it is not set, onCreateDialog
     * dismisses at once.
     */
    private AccessFragment parentFragment;
    Dialog dialog;

    /**
     * Used for the Utils instance and for reading stored credentials. setmContext must be called
     * before the dialog is created.
     */
    private Context mContext;
    private FragmentActivity parentActivity;
    Utils utils;



    //********************************************************************************************
    // Setters
    //********************************************************************************************
    public void setmContext(Context context) { this.mContext = context; }
    public void setParentActivity(FragmentActivity parentActivity) { this.parentActivity = parentActivity; }
    public void setParentFragment(AccessFragment parentFragment) { this.parentFragment = parentFragment; }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Recreated by the system (after a rotation) without the setters: the dialog closes
        if (parentFragment == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        utils = Utils.getInstance(mContext);
        // Colors come from the shared setup: redAlert later tints the recovery link's overlay
        // layer and buttonText colors its text.
        int alertRedColor = utils.getParsedColorByCode("redAlert");
        final int buttonTextColor = utils.getParsedColorByCode("buttonText");


        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_access_view);
        dialog.setTitle(null);
        // Not cancelable, so back presses and outside taps do nothing. The close button is the way
        // out.
        dialog.setCancelable(false);
        int screenWidthPixels = new DisplayMetrics().widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (getActivity() != null) {

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidthPixels = displayMetrics.widthPixels;

            // Leaves a 70 pixel margin on each side: a 1080 pixel wide screen gives a 940 pixel
            // wide dialog.
            screenWidthPixels -= 70 * 2;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copies the window's current attributes first, so only the width, height and margins
        // change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = screenWidthPixels;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.verticalMargin = 0;
        window.setAttributes(layoutParams);


        TextView closeButton = dialog.findViewById(R.id.closeButton);
        TextView loginButton = dialog.findViewById(R.id.loginButton);
        TextView errorLogin = dialog.findViewById(R.id.errorLogin);
        LoginButton facebookLoginButton = dialog.findViewById(R.id.facebookButton);

        closeButton.setTextColor(utils.getParsedColorByCode("background"));
        loginButton.setTextColor(utils.getParsedColorByCode("background"));

        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday"));
        // Login results are delivered through the parent fragment.
        facebookLoginButton.setFragment(parentFragment);

        FacebookCallback<LoginResult> mCallBack = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only success is forwarded. Cancel and error leave the dialog open with no
                // message.
                parentFragment.loginInterface(loginResult);
            }
            @Override
            public void onCancel() {}
            @Override
            public void onError(FacebookException exception) {}
        };

        // The callback is registered on the application's shared CallbackManager, so it fires when
        // login results are passed to that manager.
        CallbackManager mCallbackManager = ((TWRApplication)getActivity().getApplication()).getCallbackManager();
        facebookLoginButton.registerCallback(mCallbackManager, mCallBack);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing also logs out any Facebook session.
                LoginManager.getInstance().logOut();
            }
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String username = ((EditText)dialog.findViewById(R.id.username)).getText().toString();
                String pass = ((EditText)dialog.findViewById(R.id.password)).getText().toString();

                // If either field is empty, the click does nothing.
                if (username.length() > 0 && pass.length() > 0)
                    parentFragment.loginInterface(username, pass);
            }
        });

        errorLogin.setTextColor(buttonTextColor);
        errorLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                parentFragment.showPasswordRecoveryDialog();
            }
        });

        // The casts rely on the link's background being a layer list with itemBackground and
        // itemOverlay shape layers.
        LayerDrawable drawable = (LayerDrawable) errorLogin.getBackground();
        GradientDrawable dButton = (GradientDrawable) drawable.findDrawableByLayerId(R.id.itemBackground);
        GradientDrawable dOverlay = (GradientDrawable) drawable.findDrawableByLayerId(R.id.itemOverlay);

        dButton.setColor(utils.getParsedColorByCode("background"));
        dOverlay.setColor(alertRedColor);


        //restore values if set
        if (!Utils.getStringFromShared(mContext, "SETUP_USER", "USER_USERNAME").isEmpty())
            ((EditText)dialog.findViewById(R.id.username)).setText(Utils.getStringFromShared(mContext, "SETUP_USER", "USER_USERNAME"));

        // Each field is filled only when its stored SETUP_USER value is non-empty. Otherwise the
        // field keeps its layout content.
        if (!Utils.getStringFromShared(mContext, "SETUP_USER", "USER_PASSWORD").isEmpty())
            ((EditText)dialog.findViewById(R.id.password)).setText(Utils.getStringFromShared(mContext, "SETUP_USER", "USER_PASSWORD"));

        return dialog;
    }


    /**
     * Relies on the dialog built in onCreateDialog. It binds the same dismiss-and-recovery handler
     * that onCreateDialog set.
     */
    public void showError() {

        TextView errorLogin = dialog.findViewById(R.id.errorLogin);
        errorLogin.setVisibility(View.VISIBLE);
        errorLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                parentFragment.showPasswordRecoveryDialog();
            }
        });
    }
}
