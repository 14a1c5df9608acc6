/*
 * Shows one store and lets the user contact it. A StoreDetailFragment, given the launching
 * intent's extras as arguments, is hosted in the detail container and calls showStoreContacts
 * through its Callbacks. That method builds a bottom-sheet menu from a menu resource, writes the
 * store's telephone, website and email into the item titles, and drops items whose value is empty.
 * A tapped item goes to handleMenuClick, which turns it into a dial, browser or email-chooser
 * intent, and then the sheet is dismissed.
 */
package re.touchwa.king.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.fragment.main.StoreDetailFragment;
import re.touchwa.king.model.StoreDetail;

public class StoreDetailActivity extends TWRMainActivity implements StoreDetailFragment.Callbacks {
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        mContext = this;
        setBackgroundImage();

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            StoreDetailFragment fragment = new StoreDetailFragment();
            // StoresActivity fills these extras with the Store under STORE and its StoreDetail
            // under STORE_DETAIL.
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void showStoreContacts(final StoreDetail storeDetail) {
        // The bottom sheet lives in this activity's layout, so this must run after setContentView.
        final BottomSheetLayout bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
        MenuSheetView menuSheetView =
                new MenuSheetView(this, MenuSheetView.MenuType.LIST, getResources().getString(R.string.STORES_contacts), new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The contact action runs first and the sheet closes afterwards; returning
                        // true marks the click as handled.
                        handleMenuClick(item, storeDetail);
                        if (bottomSheetLayout.isSheetShowing()) {
                            bottomSheetLayout.dismissSheet();
                        }
                        return true;
                    }
                });
        menuSheetView.inflateMenu(R.menu.store_contacts_menu);
        Menu menu = menuSheetView.getMenu();
        // Each known item's title comes from a format string resource filled with the matching
        // store value, while items with other ids keep their inflated titles.
        for (int i = 0; i < menu.size(); i++) {
            int itemId = menu.getItem(i).getItemId();
            MenuItem menuItem = menu.getItem(i);
            switch (itemId) {
                case R.id.telephone:
                    menuItem.setTitle(String.format(getResources().getString(R.string.STORES_telephone), storeDetail.getTelephone()));
                    break;
                case R.id.website:
                    menuItem.setTitle(String.format(getResources().getString(R.string.STORES_website), storeDetail.getWebsite()));
                    break;
                case R.id.email:
                    menuItem.setTitle(String.format(getResources().getString(R.string.STORES_email), storeDetail.getEmailAddress()));
                    break;
            }
        }
        // Items are removed only after the loop, so the indices used above stay valid. An empty
        // value hides its item.
        if (storeDetail.getTelephone().equalsIgnoreCase(""))
            menu.removeItem(R.id.telephone);
        if (storeDetail.getEmailAddress().equalsIgnoreCase(""))
            menu.removeItem(R.id.email);
        if (storeDetail.getWebsite().equalsIgnoreCase(""))
            menu.removeItem(R.id.website);
        // updateMenu makes the sheet view reflect the titles set and the items removed on its menu
        // before the sheet is shown.
        menuSheetView.updateMenu();
        bottomSheetLayout.showWithSheetView(menuSheetView);
    }

    /**
     * Maps a tapped menu item id to an intent, and ids other than the three contact items do
     * nothing.
     */
    private void handleMenuClick(MenuItem item, StoreDetail storeDetail) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.email:
                // ACTION_SEND with text/plain is wrapped in a chooser so the user picks the mail
                // app, and EXTRA_EMAIL takes an array, hence the one-element array holding the
                // store address.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{storeDetail.getEmailAddress()});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Email subject");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "Body of Email");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Email:"));
                break;
            case R.id.telephone:
                intent = new Intent(Intent.ACTION_DIAL);
                // Spaces are stripped and the rest percent-encoded before the tel: URI is formed,
                // so 01 23 45 becomes tel:012345 and a leading + becomes %2B.
                intent.setData(Uri.parse("tel:" + Uri.encode(storeDetail.getTelephone().replace(" ", ""))));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.website:
                intent = new Intent(Intent.ACTION_VIEW);
                // A website without a scheme, just a host name, is opened as http, so a browser takes it.
                Uri website = Uri.parse(storeDetail.getWebsite());
                intent.setData(website.getScheme() == null ? Uri.parse("http://" + website) : website);
                startActivity(intent);
                break;
        }
    }
}
