/*
 * Shows the fidelity card screen by placing a FidelityCardFragment in the detail container, and
 * adds a tab layout when the setup JSON asks for one. Setup must be loaded through the shared
 * Utils instance before the homePageType key is read.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.FidelityCardFragment;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.util.Utils;

public class FidelityPagerActivity extends TWRMainActivity implements Closure {
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();
        Utils utils = Utils.getInstance(this);
        utils.initJSONSetup();
        // This is a substring test, so any homePageType value containing "tab" calls setTabLayout,
        // and other values skip it.
        if (utils.getStringFromKeyInSetup("homePageType").contains("tab"))
            setTabLayout();

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.detail_container, new FidelityCardFragment());
            transaction.commit();
        }
    }


    /**
     * The Closure callback has an empty body, so objects handed to this activity through it are
     * ignored.
     */
    @Override
    public void exec(Object object) {

    }
}
