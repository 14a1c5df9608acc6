/*
 * Hosts the gift card screen in the fidelity pager layout, with toolbar, background and back
 * button set before a GiftCardFragment goes into the detail container.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.GiftCardFragment;

public class GiftCardActivity extends TWRMainActivity {
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();


        // The fragment is added only when there is no saved state, since a restored activity
        // already has it back.
        if (savedInstanceState == null) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.detail_container, new GiftCardFragment());
            transaction.commit();
        }
    }

}
