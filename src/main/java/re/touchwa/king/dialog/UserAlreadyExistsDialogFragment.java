/*
 * Shows a non-cancelable form where an existing customer enters name, surname and either a loyalty
 * card number or an email, then hands a JSON request body to the parent AccessFragment's
 * checkExistingCustomer. A two-tab segmented control switches one shared input field between card
 * mode and email mode. The text typed in the mode being left is saved in mEmail or
 * mBarcodeScanResult and restored when that mode is chosen again. Card mode shows a scan button
 * that starts FidelityCardScanActivity, and the static setBarCodeFromScan writes a scanned code
 * through the static field reference. The hint shown on the input field decides which key the
 * request body uses.
 */
package re.touchwa.king.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.activity.main.FidelityCardScanActivity;
import re.touchwa.king.customclass.TWRSegmentedTab;
import re.touchwa.king.fragment.AccessFragment;
import re.touchwa.king.util.Utils;

public class UserAlreadyExistsDialogFragment extends DialogFragment {

    private Context mContext;
    Dialog dialog;
    Utils utils;
    private FragmentActivity parentActivity;
    private AccessFragment parentFragment;
    private TWRSegmentedTab segmentedTab;
    /**
     * Holds the email text while the card tab is active. The empty default makes the email tab
     * start blank.
     */
    String mEmail = "";
    /**
     * Because this is static, a card number stored here outlives this dialog instance, and any
     * later instance shows it again when the card tab is selected.
     */
    static String mBarcodeScanResult = "";
    /**
     * Static so that setBarCodeFromScan can reach the input without an instance. It points at the
     * field of the most recently created dialog.
     */
    static EditText labelCustom;

    public UserAlreadyExistsDialogFragment() {
    }

    public void setmContext(Context c) {mContext = c;}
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
        dialog.setContentView(R.layout.dialog_user_already_exists);
        dialog.setTitle(null);
        dialog.setCancelable(false);

        int backgroundColor = utils.getParsedColorByCode("background");
        int redAlertColor = utils.getParsedColorByCode("redAlert");
        int colorSegmentedControl = utils.getParsedColorByCode("redSegmentedcontrol");
        int newWidth;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // fixed margin in raw pixels on each side
        int margin = 70;

        newWidth = width - margin * 2;

        WindowManager.LayoutParams layoutParms = new WindowManager.LayoutParams();
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);

        Window window = dialog.getWindow();

        window.setBackgroundDrawable(color);
        layoutParms.copyFrom(window.getAttributes());
        layoutParms.width = newWidth; //Width
        layoutParms.height = WindowManager.LayoutParams.WRAP_CONTENT; //height
        layoutParms.horizontalMargin = 0;
        layoutParms.verticalMargin = 0;
        window.setAttributes(layoutParms);


        // initialization

        TextView verifyButton = dialog.findViewById(R.id.verifyButton);
        TextView closeButton = dialog.findViewById(R.id.closeButton);
        TextView labelChooseType = dialog.findViewById(R.id.labelChooseType);
        labelCustom = dialog.findViewById(R.id.labelCustom);
        segmentedTab = dialog.findViewById(R.id.segmentedTab);

        ImageButton buttonScan = dialog.findViewById(R.id.scanButton);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses parentActivity from setParentActivity, not getActivity().
                Intent intentBarcode = new Intent(parentActivity, FidelityCardScanActivity.class);
                parentActivity.startActivity(intentBarcode);
            }
        });

        // Both the selected state and the default state map to white, so tab titles stay white
        // whatever the selection.
        ColorStateList csl = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{
                        Color.WHITE,
                        Color.WHITE,
                }
        );

        // stylize UI
        closeButton.setTextColor(utils.getParsedColorByCode("background"));
        verifyButton.setTextColor(utils.getParsedColorByCode("background"));
        labelChooseType.setTextColor(redAlertColor);
        segmentedTab.setTitleColor(csl);
        segmentedTab.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        // The tab background colors carry the selection state, since the indicator is transparent
        // and has zero height.
        segmentedTab.setTabSelectedColor(colorSegmentedControl);
        segmentedTab.setTabUnselectedColor(redAlertColor);
        segmentedTab.setSelectedTabIndicatorHeight(0);
        segmentedTab.setTabTextColors(getResources().getColor(R.color.colorText), getResources().getColor(R.color.colorText));


        String[] tabTitles = {
                getResources().getString(R.string.RECOVERY_card),
                getResources().getString(R.string.RECOVERY_email)};

        // Each tab's tag holds its title, which the selection listener compares against the same
        // string resources to pick the mode.
        for (int p = 0; p < 2; p++) {
            String title = tabTitles[p];
            TabLayout.Tab t = segmentedTab.newTab();
            t.setTag(title);
            segmentedTab.addTab(t);
        }

        List<String> titleList = Arrays.asList(tabTitles);
        segmentedTab.setup(titleList);

        // TabLayout selects the first tab added to an empty layout, so position 0 (card) is
        // normally active here and the scan button is shown.
        if (segmentedTab.getSelectedTabPosition() == 0) {
            buttonScan.setVisibility(View.VISIBLE);
        }

        // set on click listeners for actionable items
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is built before dismiss because createBodyRequest reads the name,
                // surname and custom fields from this dialog.
                JSONObject body = createBodyRequest();
                dialog.dismiss();
                parentFragment.checkExistingCustomer(body);
            }
        });

        // Registered after the tabs are added, so it reacts only to later tab changes and not to
        // the initial selection of the card tab.
        segmentedTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab without a tag ends here and leaves the field unchanged.
                String label = (String) tab.getTag();
                if (label == null) {
                    return;
                } else if (label.equalsIgnoreCase(getResources().getString(R.string.RECOVERY_card))) {
                    labelCustom.setHint(mContext.getResources().getString(R.string.RECOVERY_card_number));
                    // The input type is set before the text is restored, so the keyboard matches
                    // the mode.
                    labelCustom.setInputType(InputType.TYPE_CLASS_NUMBER);

                    // Saves the email typed so far, then replaces it with the stored card number.
                    // The email branch does the reverse, so each mode keeps its own text across
                    // switches.
                    mEmail = labelCustom.getText().toString();
                    labelCustom.setText(mBarcodeScanResult);
                    buttonScan.setVisibility(View.VISIBLE);
                } else if (label.equalsIgnoreCase(getResources().getString(R.string.RECOVERY_email))) {
                    labelCustom.setHint(mContext.getResources().getString(R.string.RECOVERY_email));
                    labelCustom.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                    mBarcodeScanResult = labelCustom.getText().toString();
                    labelCustom.setText(mEmail);
                    buttonScan.setVisibility(View.GONE);
                } else {
                    // A tag that matches neither title clears the field.
                    labelCustom.setText("");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Create the dialog and return it
        return dialog;
    }

    /**
     * Builds a body such as {"Name": ..., "Surname": ..., "key": "CardCode", "CardCode": "<card
     * text>"}, where key names the field that holds the custom input. Any exception while filling
     * it is printed, and the partly filled body is returned.
     */
    private JSONObject createBodyRequest() {
        JSONObject body = new JSONObject();
        EditText name = dialog.findViewById(R.id.labelName);
        EditText surname = dialog.findViewById(R.id.labelSurname);

        try {
            body.put("Name", name.getText().toString());
            body.put("Surname", surname.getText().toString());
            String key = "CardCode";

            // The hint marks the mode. The card-number hint gives "CardCode", the email hint gives
            // "eMailAddress", and any other hint keeps the "CardCode" default set above.
            if (labelCustom.getHint().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.RECOVERY_card_number))) {
                key = "CardCode";
            } else if (labelCustom.getHint().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.RECOVERY_email))) {
                key = "eMailAddress";
            }

            body.put("key", key);
            body.put(key,labelCustom.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Stores a scanned code so the card tab can restore it later, and writes it straight into the
     * input field of the last created dialog.
     */
    public static void setBarCodeFromScan(String id) {

        mBarcodeScanResult = id;
        labelCustom.setText(id);

    }
}
