/*
 * Shows the customer profile in a CustomerProfileFragment and handles its logout request. onLogout
 * asks for confirmation. A yes runs performLogout, which clears the session user, the stored Realm
 * user and the Facebook login, then restarts at AccessActivity in a fresh task.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;

import io.realm.Realm;

import java.util.ArrayList;

import re.touchwa.king.R;
import re.touchwa.king.activity.AccessActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.CustomerProfileFragment;
import re.touchwa.king.model.User;
import re.touchwa.king.util.SessionManager;

/**
 * An activity showing the customer profile
 * <p/>
  */
public class CustomerProfileActivity extends TWRMainActivity implements CustomerProfileFragment.Callbacks {

    Context mContext;
    public User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);

        mContext = this;
        // The session user is read once at creation and exposed as a public field.
        user = SessionManager.getUser();

        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.OTHERS_profile));
        setToolbarBackButton();
		setBackgroundImage();

        if (savedInstanceState == null) {
            // Add the detail fragment to the activity
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            CustomerProfileFragment mCustomerProfileFragment = new CustomerProfileFragment();
            mFragmentTransaction.replace(R.id.detail_container, mCustomerProfileFragment);
            mFragmentTransaction.commit();

        }
    }

    private void performLogout(){
        //delete info from user model
        SessionManager.setUser(null);

        //delete info from db
        Realm realm = Realm.getDefaultInstance();
        // The stored user is deleted inside a Realm write transaction, and only the first User
        // record found is removed.
        realm.beginTransaction();
        User mUser = realm.where(User.class).findFirst();
        mUser.removeFromRealm();
        realm.commitTransaction();

        //delete user session from FB
        LoginManager.getInstance().logOut();

        Bundle bundle = new Bundle();
        // AccessActivity receives an empty list under the "MainPageList" key.
        bundle.putSerializable("MainPageList", new ArrayList<>());

        Intent detailIntent = new Intent(this,AccessActivity.class);
        detailIntent.putExtras(bundle);
        // NEW_TASK together with CLEAR_TASK discards the whole back stack, so Back from the access
        // screen cannot return to the profile.
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(detailIntent);

        finish();
    }

    @Override
    public void onLogout() {
        // The dialog has no title. A no only closes it, and the user stays logged in.
        utils.createMaterialDialog(this, null, getString(R.string.USER_logout_dialog), getString(R.string.BUTTON_yes), getString(R.string.BUTTON_no), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                performLogout();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);

            }
        }).show();
    }
}
