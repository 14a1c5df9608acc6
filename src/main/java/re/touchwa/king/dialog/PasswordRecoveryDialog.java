package re.touchwa.king.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.customclass.TWRSegmentedTab;
import re.touchwa.king.fragment.AccessFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.model.Request;
import re.touchwa.king.request.TWRAsyncTask;
import re.touchwa.king.util.Utils;

/**
 * Offers password recovery by SMS or by email on a two-tab control. Whichever container is visible
 * decides what the confirm button does. SMS hands the phone number to the owning AccessFragment's
 * digitsRecovery. Email sends a LoyaltyApp_SendPasswordReset request through TWRAsyncTask and
 * passes this dialog as the Closure, so the outcome arrives in exec. The caller must call
 * setmContext, setParentActivity and setParentFragment first.
 */
public class PasswordRecoveryDialog extends DialogFragment implements View.OnClickListener, Closure {
    private Context mContext;
    private FragmentActivity parentActivity;
    private AccessFragment parentFragment;
    Dialog dialog;
    Utils utils;
    LinearLayout smsContainer;
    LinearLayout emailContainer;

    EditText telephone;
    EditText email;
    /**
     * Kept in a field so that exec can read the task's mError and errorDescription once the
     * request completes.
     */
    TWRAsyncTask asyncTask;
    private TWRSegmentedTab segmentedTab;
    public PasswordRecoveryDialog() {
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system (after a rotation) without the setters: the dialog closes
        if (parentFragment == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        utils = Utils.getInstance(mContext);

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_recovery);
        dialog.setTitle(null);
        dialog.setCancelable(false);

        int minorColor = mContext.getResources().getColor(R.color.colorAccent);
        int borderTabColor = mContext.getResources().getColor(R.color.redAlertDark);
        int tabColor = mContext.getResources().getColor(R.color.redAlert);

        // If anything in this block throws JSONException, the border and tab colors keep whatever
        // they held at that point. They start from the resource colors read above.
        try {
            utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "buttonText");
            borderTabColor = utils.getParsedColorByCode("redAlert");
            tabColor = utils.getParsedColorByCode("redSegmentedcontrol");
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

        CardView segmentedTabCard = dialog.findViewById(R.id.segmentedTabCard);
        TextView cancel = dialog.findViewById(R.id.closeButton);
        TextView save = dialog.findViewById(R.id.recoveryButton);

        smsContainer = dialog.findViewById(R.id.smsContainer);
        emailContainer = dialog.findViewById(R.id.emailContainer);

        telephone = dialog.findViewById(R.id.telephone);
        email = dialog.findViewById(R.id.email);

        segmentedTab = dialog.findViewById(R.id.segmentedTab);

        // The tab title color is white both when a tab is selected and otherwise.
        ColorStateList tabTextColorsSelected = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        Color.WHITE,
                        Color.WHITE
                }
        );

        // When the mobile-number check fails, the tab strip is hidden. The email tab, selected
        // below, then remains the only reachable mode.
        if(!utils.checkMobileNumberViaDigits())
            segmentedTabCard.setVisibility(View.GONE);

        cancel.setTextColor(utils.getParsedColorByCode("background"));
        save.setTextColor(utils.getParsedColorByCode("background"));

        segmentedTab.setTitleColor(tabTextColorsSelected);

        segmentedTab.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        segmentedTab.setTabSelectedColor(tabColor);
        segmentedTab.setTabUnselectedColor(borderTabColor);
        segmentedTab.setSelectedTabIndicatorHeight(0);
        segmentedTab.setTabTextColors(getResources().getColor(R.color.colorText), getResources().getColor(R.color.colorText));

        String[] labels = new String[] {
                getResources().getString(R.string.RECOVERY_sms),
                getResources().getString(R.string.RECOVERY_email)
        };

        // Adds one empty tab per label. setup then receives the same labels in the same order, so
        // index 0 is SMS and index 1 is email, which matches the switch in the listener.
        for (String label : labels) {
            TabLayout.Tab tab = segmentedTab.newTab();
            segmentedTab.addTab(tab);
        }

        List<String> titleList = Arrays.asList(labels);

        segmentedTab.setup(titleList);

        // Shows exactly one container for the selected index. Any index other than 0 or 1 leaves
        // visibility unchanged.
        segmentedTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int currentTabIndex = tab.getPosition();
                switch (currentTabIndex) {
                    case 0:
                        smsContainer.setVisibility(View.VISIBLE);
                        emailContainer.setVisibility(View.GONE);
                        break;
                    case 1:
                        smsContainer.setVisibility(View.GONE);
                        emailContainer.setVisibility(View.VISIBLE);
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The email tab is selected after the listener is registered, so the listener runs and
        // shows the email container. If this throws, the exception is swallowed and the containers
        // keep the visibility from the layout.
        try {
            TabLayout.Tab tab = segmentedTab.getTabAt(1);
            tab.select();
        } catch (Exception e) { }

        cancel.setOnClickListener(this);
        save.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id.
        switch (v.getId()) {
            case R.id.closeButton:
                dialog.dismiss();
                break;
            case R.id.recoveryButton: {
                // The channel is chosen by which container is visible. If neither is visible, the
                // tap does nothing.
                if(smsContainer.getVisibility() == View.VISIBLE) {
                    String inputTelephone = telephone.getText().toString();
                    // The SMS path leaves the dialog open. Any closing is left to the fragment's
                    // digitsRecovery flow.
                    parentFragment.digitsRecovery(inputTelephone);
                } else if(emailContainer.getVisibility() == View.VISIBLE) {
                    ArrayList<Request> listToSend = new ArrayList<>();
                    ArrayList<String> parameters = new ArrayList<>();

                    parameters.add(email.getText().toString());

                    // The request carries a single parameter, the email exactly as typed.
                    Request newRequest = new Request("LoyaltyApp_SendPasswordReset", parameters);
                    listToSend.add(newRequest);

                    // This dialog is passed as the task's Closure callback, and the task is kept
                    // so that exec can inspect its error fields.
                    asyncTask = new TWRAsyncTask(parentActivity, listToSend, this);
                }
            } break;
        }
    }

    @Override
    public void exec(Object o) throws JSONException {
        try {
            // On error the message is shown and the dialog stays open so the user can try again.
            // On success an info message is shown and the dialog is dismissed. Any exception in
            // this block is printed and not rethrown.
            if(asyncTask.mError) {
                ((TWRMainActivity) getActivity()).showError(parentActivity, asyncTask.errorDescription);
            } else {
                ((TWRMainActivity) parentActivity).showInfo(parentActivity, getString(R.string.recovery_password_title), getString(R.string.recovery_password_info));
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
