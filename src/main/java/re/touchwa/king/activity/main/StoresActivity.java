/*
 * Lists stores through a StoresFragment and, as its Callbacks, opens StoreDetailActivity for the
 * chosen store. The toolbar, background and back button are set before the fragment is added, and
 * the fragment is added only on first creation.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.StoresFragment;
import re.touchwa.king.model.Store;
import re.touchwa.king.model.StoreDetail;

public class StoresActivity extends TWRMainActivity implements StoresFragment.Callbacks {
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.detail_container, new StoresFragment());
            transaction.commit();
        }
    }

    /**
     * Both objects go as Serializable extras under STORE and STORE_DETAIL, and StoreDetailActivity
     * passes those extras on as its fragment's arguments.
     */
    @Override
    public void showStoreDetail(Store store, StoreDetail storeDetail) {
        Bundle args = new Bundle();
        args.putSerializable("STORE", store);
        args.putSerializable("STORE_DETAIL", storeDetail);
        Intent intent = new Intent(this, StoreDetailActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }
}
