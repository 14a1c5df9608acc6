/*
 * Hosts the purchases screen: the toolbar gets the purchases title from resources plus a back
 * button, the background is set, and on first creation a PurchasesFragment fills the detail
 * container.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.PurchasesFragment;

public class PurchasesActivity extends TWRMainActivity {
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        mContext = this;
        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.PURCHASES_title));
        setToolbarBackButton();
        setBackgroundImage();

        // A recreated activity gets its fragment back from the fragment manager, so nothing is
        // added then.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.detail_container, new PurchasesFragment());
            transaction.commit();
        }
    }

}
