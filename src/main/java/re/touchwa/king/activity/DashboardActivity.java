/*
 * Shows the main dashboard. It loads the JSON setup, switches to a tabbed layout when the setup
 * asks for one, and installs a DashboardFragment on first creation.
 */
package re.touchwa.king.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.DashboardFragment;
import re.touchwa.king.util.Utils;

public class DashboardActivity extends TWRMainActivity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fidelity_pager);

        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        checkAppPermission();

        Utils utils = Utils.getInstance(this);
        // The setup must be loaded before getStringFromKeyInSetup is read on the next line.
        utils.initJSONSetup();
        String homePageType = utils.getStringFromKeyInSetup("homePageType");
        // This is a substring test, so any homePageType containing "tab", such as "tabs", turns on
        // the tab layout, and any other value keeps the plain layout.
        if (homePageType.contains("tab"))
            setTabLayout();

        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            DashboardFragment fragment = new DashboardFragment();
            fragmentTransaction.replace(R.id.detail_container, fragment);
            fragmentTransaction.commit();
        }

    }

}
