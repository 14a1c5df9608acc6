/*
 * Shows the password reset screen reached from a deep link. The launching extras, which carry the
 * reset token, are handed to a ResetPasswordFragment. When the fragment reports success through
 * performSuccess, the bundle it supplies is forwarded to MainActivity.
 */
package re.touchwa.king.activity.deep_linking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.king.R;
import re.touchwa.king.activity.MainActivity;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.deep_linking.ResetPasswordFragment;

public class ResetPasswordActivity extends TWRMainActivity implements ResetPasswordFragment.Callbacks {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);

        mContext = this;

        setBackgroundImage();

        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            ResetPasswordFragment fragment = new ResetPasswordFragment();
            // The arguments are set before the commit so the fragment can read the token once it
            // is attached.
            fragment.setArguments(getIntent().getExtras());
            fragmentTransaction.replace(R.id.detail_container, fragment);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void performSuccess(Bundle extras) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
        // Finished so that Back from MainActivity does not reopen the reset form.
        finish();
    }
}
