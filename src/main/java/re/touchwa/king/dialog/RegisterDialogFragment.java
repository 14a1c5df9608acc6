/*
 * Builds a non-cancelable dialog that offers a choice between creating a new account and signing
 * in as an existing loyalty card holder, then passes that choice to the owning AccessFragment. The
 * setters must run before the dialog is shown, because onCreateDialog reads the context for Utils
 * and resources and needs the parent fragment for the button actions. Both choices first clear the
 * stored Facebook profile value and log out of the Facebook SDK, so the next access flow starts
 * without a Facebook session.
 */
package re.touchwa.king.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.customclass.TWRButtonAsCardView;
import re.touchwa.king.fragment.AccessFragment;
import re.touchwa.king.util.Utils;

public class RegisterDialogFragment extends DialogFragment {

    /**
     * Supplied through setmContext and used for Utils, for resources and for clearing the shared
     * preference. It is not restored when the system recreates the fragment.
     */
    private Context mContext;
    Dialog dialog;
    Utils utils;
    private FragmentActivity parentActivity;
    /**
     * Target of both button actions. The guard in onCreateDialog treats a null value here as a
     * sign that the fragment was recreated.
     */
    private AccessFragment parentFragment;

    public RegisterDialogFragment() {
    }

    public void setmContext(Context c) {
        mContext = c;
    }

    public void setParentActivity(FragmentActivity activity) {
        parentActivity = activity;
    }

    public void setParentFragment(AccessFragment fragment) {
        parentFragment = fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (after a rotation) without the setters: the dialog closes
        if (parentFragment == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        utils = Utils.getInstance(mContext);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_register_view);
        dialog.setTitle(null);
        // Because the dialog is not cancelable, the back key does not close it, and closeButton is
        // the only way out without choosing.
        dialog.setCancelable(false);

        int colorDefault = mContext.getResources().getColor(R.color.colorAccent);
        int colorButtons = colorDefault;
        try {
            JSONObject colorsObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "buttonText");
            colorButtons = utils.calculateColorInBaseOfObject(colorsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int newWidth;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // fixed margin in raw pixels on each side
        int margin = 70;

        // On a screen 1080 px wide the dialog is 1080 - 140 = 940 px wide. The margin is not
        // scaled by screen density.
        newWidth = width - margin * 2;

        WindowManager.LayoutParams layoutParms = new WindowManager.LayoutParams();
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);

        Window window = dialog.getWindow();

        // A transparent window background lets the layout's own background define the visible
        // shape.
        window.setBackgroundDrawable(color);
        // Copying the current attributes first keeps the window's other settings, so only the size
        // and margins are overridden.
        layoutParms.copyFrom(window.getAttributes());
        layoutParms.width = newWidth; //Width
        layoutParms.height = WindowManager.LayoutParams.WRAP_CONTENT; //height
        layoutParms.horizontalMargin = 0;
        layoutParms.verticalMargin = 0;
        window.setAttributes(layoutParms);


        // initialization
        TextView closeButton = dialog.findViewById(R.id.closeButton);
        TWRButtonAsCardView newAccountButton = dialog.findViewById(R.id.newAccountButton);
        TWRButtonAsCardView existButton = dialog.findViewById(R.id.existButton);
        // Falls back to "Loyalty Card" when the setup value is empty. When it is not empty, the
        // setup lookup runs a second time to get the value.
        String loyaltyCardLabel = utils.getStringFromKeyInSetup("MessageLoyaltyCard").equalsIgnoreCase("") ? "Loyalty Card" : utils.getStringFromKeyInSetup("MessageLoyaltyCard");

        // The label fills the placeholder in the ACCESS_already_client string.
        existButton.setText(String.format(getString(R.string.ACCESS_already_client), loyaltyCardLabel));

        // stylize UI
        closeButton.setTextColor(utils.getParsedColorByCode("background"));

        // set on click listeners for actionable items
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        newAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then clears the Facebook state, then switches the parent
                // fragment to its registration interface.
                dialog.dismiss();
                Utils.clearSharedValue(mContext, "SHARED_PROFILE", "facebook");
                LoginManager.getInstance().logOut();
                parentFragment.registerInterface();
            }
        });
        existButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same sequence as the new-account button but ends in the parent
                // fragment's existing-customer interface.
                dialog.dismiss();
                Utils.clearSharedValue(mContext, "SHARED_PROFILE", "facebook");
                LoginManager.getInstance().logOut();
                parentFragment.existInterface();
            }
        });
        // Create the dialog and return it
        return dialog;
    }

}
