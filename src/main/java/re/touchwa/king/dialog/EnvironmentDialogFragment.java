/*
 * Shows a full-screen settings dialog that edits the connection values held by the host activity,
 * which must be a TWRMainActivity. onCreateDialog stores the Dialog, onCreateView sizes and styles
 * that Dialog's window, and onViewCreated reads the current values into the form and wires the
 * controls. Saving from the toolbar menu writes the form back, and the reset button writes
 * built-in defaults. Both write paths run only when the token field matches a fixed code,
 * case-insensitively. Otherwise they show an error and change nothing.
 */
package re.touchwa.king.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.util.Utils;

public class EnvironmentDialogFragment extends DialogFragment {
    Utils utils;
    Dialog dialog;
    /**
     * Snapshot of the host activity's current values, copied in onViewCreated and used only to
     * prefill the form. The empty initial strings are always replaced before they are used.
     */
    private String storedEndpoint = "";
    private String storedSetup = "";
    private String storedEnvironment = "";
    private String storedUsername = "";
    private String storedPassword = "";
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Stored in a field because onCreateView configures this same Dialog's window, and the
        // framework calls onCreateDialog before onCreateView.
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.dialog_full_fragment_environment, container, false);
        // The title feature has to be requested before content is set on the dialog, which is why
        // this comes ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_full_fragment_environment);
        dialog.setTitle(null);
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // No dimming, a transparent background and MATCH_PARENT in both directions let the dialog
        // cover the whole screen, with the layout drawing its own background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MODAL_FROM_BOTTOM);
        // Starts from the window's current attributes so that only the size and margins set below
        // change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;

        window.setAttributes(lp);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        utils = Utils.getInstance(getActivity());
        // Each cast assumes the host is a TWRMainActivity. Any other host throws
        // ClassCastException here, before the form is filled.
        storedEndpoint = ((TWRMainActivity) getActivity()).getEndpoint();
        storedSetup = ((TWRMainActivity) getActivity()).getSetup();
        storedEnvironment = ((TWRMainActivity) getActivity()).getEnvironment();
        storedUsername = ((TWRMainActivity) getActivity()).getUsername();
        storedPassword = ((TWRMainActivity) getActivity()).getPassword();

        int backgroundColor = utils.getParsedColorByCode("background");
        int minorColor = utils.getParsedColorByCode("minorColor");

        Toolbar appToolbar = view.findViewById(R.id.modalToolbar);
        AppCompatEditText editToken = view.findViewById(R.id.config_token);
        AppCompatEditText editEndpoint = view.findViewById(R.id.config_endpoint);
        AppCompatEditText editSetup = view.findViewById(R.id.config_setup);
        AppCompatEditText editEnvironment = view.findViewById(R.id.config_environment);
        AppCompatEditText editUsername = view.findViewById(R.id.config_username);
        AppCompatEditText editPassword = view.findViewById(R.id.config_password);
        AppCompatButton resetMDButton = view.findViewById(R.id.resetMDButton);

        appToolbar.setTitle("Setting");
        Toolbar.OnMenuItemClickListener menuListener;

        appToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_white));
        appToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnvironmentDialogFragment.this.dismiss();
            }
        });
        appToolbar.inflateMenu(R.menu.menu_settings);
        menuListener = new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the save item is handled here. Returning false for any other item leaves it
                // to other handlers.
                if (item.getItemId() == R.id.saveSettings) {
                    String newToken = editToken.getText().toString();
                    String newEndPoint = editEndpoint.getText().toString();
                    String newSetup = editSetup.getText().toString();
                    String newEnvironment = editEnvironment.getText().toString();
                    String newUsername = editUsername.getText().toString();
                    String newPassword = editPassword.getText().toString();

                    // Each blank field falls back to a built-in default, so saving a form with
                    // empty fields stores the defaults rather than empty strings.
                    if(newEndPoint.equals(""))
                        newEndPoint = "http://vp01.loyalty.example";
                    if(newSetup.equals(""))
                        newSetup = "KING_RELEASE";
                    if(newEnvironment.equals(""))
                        newEnvironment = "King";
                    if(newUsername.equals(""))
                        newUsername = "DemoLoyaltyApp";
                    if(newPassword.equals(""))
                        newPassword = "YOUR_SERVICE_PASSWORD";

                    // Strips one trailing slash, so an endpoint ending in "host/" is stored ending
                    // in "host". One ending in "host//" keeps one slash.
                    if(newEndPoint.endsWith("/")) {
                        newEndPoint = newEndPoint.substring(0, newEndPoint.length() - 1);
                    }

                    // Settings are only applied when the unlock token matches
                    if(newToken.equalsIgnoreCase("123456ABC")) {
                        ((TWRMainActivity) getActivity()).setEndpoint(newEndPoint);
                        ((TWRMainActivity) getActivity()).setSetup(newSetup);
                        ((TWRMainActivity) getActivity()).setEnvironment(newEnvironment);
                        ((TWRMainActivity) getActivity()).setUsername(newUsername);
                        ((TWRMainActivity) getActivity()).setPassword(newPassword);
                        ((TWRMainActivity) getActivity()).clearSetupHash();
                        ((TWRMainActivity) getActivity()).showInfo(getActivity(), getString(R.string.CONFIG_saved));
                    } else {
                        ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.CONFIG_error));
                    }

                    // The click counts as consumed whether or not the token matched.
                    return true;
                } else {
                    return false;
                }
            }
        };
        appToolbar.setOnMenuItemClickListener(menuListener);
        appToolbar.setBackgroundColor(backgroundColor);
        appToolbar.setTitleTextColor(minorColor);

        // The token field is not prefilled, so the code has to be typed again before each save or
        // reset.
        editEndpoint.setText(storedEndpoint);
        editSetup.setText(storedSetup);
        editEnvironment.setText(storedEnvironment);
        editUsername.setText(storedUsername);
        editPassword.setText(storedPassword);

        // A custom background tinted with the setup's background color is applied to the token
        // field only.
        Utils.setEditTextCustomBackground(editToken, backgroundColor);

        // Reset ignores the other fields and writes the built-in defaults straight to the
        // activity, behind the same token check as save.
        resetMDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editToken = dialog.findViewById(R.id.config_token);
                String newToken = editToken.getText().toString();
                if(newToken.equalsIgnoreCase("123456ABC")) {
                    ((TWRMainActivity) getActivity()).setEndpoint("http://vp01.loyalty.example");
                    ((TWRMainActivity) getActivity()).setSetup("KING_RELEASE");
                    ((TWRMainActivity) getActivity()).setEnvironment("King");
                    ((TWRMainActivity) getActivity()).setUsername("DemoLoyaltyApp");
                    ((TWRMainActivity) getActivity()).setPassword("YOUR_SERVICE_PASSWORD");

                    ((TWRMainActivity) getActivity()).showInfo(getActivity(), getString(R.string.CONFIG_saved));
                } else {
                    ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.CONFIG_error));
                }
            }
        });
    }
}
