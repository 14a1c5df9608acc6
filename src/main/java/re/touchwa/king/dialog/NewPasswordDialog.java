/*
 * Asks for a new password during the access flow and passes the result back to the owning
 * AccessFragment through its public fields. The caller must call setmContext, setParentActivity
 * and setParentFragment before the dialog is shown. Close clears the fragment's twitterId. Confirm
 * stores the typed password on the fragment and then starts its SMS recovery. Both buttons dismiss
 * the dialog.
 */
package re.touchwa.king.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.fragment.AccessFragment;
import re.touchwa.king.util.Utils;

public class NewPasswordDialog extends DialogFragment {
    private Context mContext;
    private FragmentActivity parentActivity;
    private AccessFragment parentFragment;
    Dialog dialog;
    Utils utils;

    public NewPasswordDialog() {
        super();
    }

    public void setmContext(Context m) {
        mContext = m;
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setParentFragment(AccessFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Recreated by the system (after a rotation) without the setters: the dialog closes
        if (parentFragment == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        utils = Utils.getInstance(mContext);

        // The dialog is built on getActivity(), but the width is read through parentActivity
        // below, so the fragment must be attached and parentActivity must be set.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_password);
        dialog.setTitle(null);
        dialog.setCancelable(false);

        int minorColor = mContext.getResources().getColor(R.color.colorAccent);

        try {
            JSONObject colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors","code", "buttonText");
            minorColor = utils.calculateColorInBaseOfObject(colorObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;

        // The window is 140 px narrower than the screen, for example 1080 px becomes 940 px, and
        // its height wraps the content.
        deviceWidth = deviceWidth - 140;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        lp.copyFrom(window.getAttributes());
        lp.width = deviceWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;

        window.setAttributes(lp);

        final TextView closeButton = dialog.findViewById(R.id.closeButton);
        final TextView recoveryButton = dialog.findViewById(R.id.recoveryButton);
        final EditText newPassword = dialog.findViewById(R.id.newPassword);

        // Both buttons take their text color from the setup's "background" code.
        closeButton.setTextColor(utils.getParsedColorByCode("background"));
        recoveryButton.setTextColor(utils.getParsedColorByCode("background"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close resets twitterId on the fragment to an empty string and dismisses without
                // starting any recovery.
                parentFragment.twitterId = "";
                dialog.dismiss();
            }
        });
        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputNewPassword = newPassword.getText().toString();
                // The password is stored before startSMSRecovery runs, so the value is in place
                // when that call executes. The text is passed exactly as typed, including when it
                // is empty.
                parentFragment.newPassword = inputNewPassword;
                parentFragment.startSMSRecovery();
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
