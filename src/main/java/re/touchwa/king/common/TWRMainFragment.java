/*
 * Serves as a base fragment that loads a text color from the app setup, builds an image loader,
 * and offers subclasses helpers for URL images, an app bar background and analytics observations.
 * The loader and Utils instance are created in onCreate, and several helpers create them again if
 * they are still null. Each time the options menu is prepared, icons are tinted with the setup's
 * minorColor. The text of items without icons is recoloured later on the toolbar's message queue.
 * The app bar and menu helpers cast the host activity to TWRMainActivity.
 */
package re.touchwa.king.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.material.appbar.AppBarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.cache.ImageLoader;
import re.touchwa.king.request.TWRSendObservation;
import re.touchwa.king.util.ImageDisplayCallback;
import re.touchwa.king.util.SessionManager;
import re.touchwa.king.util.TWRRequestQueue;
import re.touchwa.king.util.Utils;

public class TWRMainFragment extends Fragment {

    protected ImageLoader mImageLoader;

    /**
     * Stays black when the setup lookup in onCreate throws a JSONException.
     */
    protected int setupTextColor = Color.BLACK;
    protected Utils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is built from getActivity(), so it exists before any image helper runs in a
        // subclass.
        setImageLoader();

        utils = Utils.getInstance(getContext());
        try {
            // The entry in the "colors" array whose "code" is "textColor" is turned into an int
            // color. On a JSONException the default above is kept.
            JSONObject colorsSetup = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "textColor");
            setupTextColor = utils.calculateColorInBaseOfObject(colorsSetup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Nullable
@Override
public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        }

@Override
public void onStart() {
        super.onStart();
        }

@Override
public void onStop() {
        super.onStop();
        System.gc();
        }


    protected void setImageLoader(){
     mImageLoader = new ImageLoader(getActivity());
    }

    /**
     * Skips loading when the URL is empty or is the literal text "null", in any case. imageURL
     * itself must not be null, or equalsIgnoreCase throws.
     */
    protected void setImageFromCacheOrLoad(CircleImageView imageView, String imageURL) {

        if (!imageURL.equalsIgnoreCase("null") && !imageURL.isEmpty()) {
            mImageLoader.displayImage(imageURL, imageView);
        }
    }

    protected void setImageFromCacheOrLoad(ImageView imageView, String imageURL) {
        if (!imageURL.equalsIgnoreCase("null") && !imageURL.isEmpty()) {
            mImageLoader.displayImage(imageURL, imageView);
        }
    }

    /**
     * When the URL is skipped, the callback is never passed to the loader.
     */
    protected void setImageFromCacheOrLoad(ImageView imageView, String imageURL, ImageDisplayCallback callback) {
        if (!imageURL.equalsIgnoreCase("null") && !imageURL.isEmpty()) {
            mImageLoader.displayImage(imageURL, imageView, callback);
        }
    }

    protected void setBackgroundImage(View view){
        // Creates the loader if it does not exist yet, so this can be called before onCreate has
        // set it.
        if (mImageLoader == null)
            setImageLoader();

        // The given view must contain a view with id backgroundImage.
        ImageView backgroundImage = view.findViewById(R.id.backgroundImage);
        String imageURL = utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_background_image),getActivity());
        setImageFromCacheOrLoad(backgroundImage, imageURL);
    }

    public void sendObservation(String button, String section) {
        // Without a logged-in user nothing is sent, because the user's token is part of the
        // observation.
        if (SessionManager.getUser() == null)
            return;

        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            // The order is token, button, section. This is the order passed to TWRSendObservation.
            String[] observation = new String[] {SessionManager.getUser().getmToken(), button, section};
            new TWRSendObservation(getActivity()).execute(new String[][]{observation});
        }
    }


    /**
     * Sets a layered drawable as the app bar background at once, with its overlay colour applied.
     * The image layer is swapped in when an asynchronous Volley request for the background image
     * returns.
     */
    protected void setAppBarDrawableBackground(final AppBarLayout appBarLayout) {
        if (mImageLoader == null)
            setImageLoader();

        final LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.main_background_drawable);

        GradientDrawable gradientDrawableOverlay = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.colorOverlay);

        String imageURL = utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_background_image), getActivity());
        try {
            JSONObject singleColorObject =
                    utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "overlay");
            // The overlay colour is applied only if the returned entry's code really is "overlay".
            // Otherwise the drawable's own colour stays.
            if (singleColorObject.optString("code").equalsIgnoreCase("overlay")) {
             gradientDrawableOverlay.setColor(utils.calculateColorInBaseOfObject(singleColorObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the part after the endpoint is encoded, so the scheme and host are not escaped. For
        // example, "img/sea view.png" encodes to "img%2Fsea+view.png", and the next line turns it
        // into "img/sea%20view.png".
        String URLWithoutBase = imageURL.replace(((TWRMainActivity) getActivity()).getEndpoint(), "");

        try {
            URLWithoutBase = URLEncoder.encode(URLWithoutBase, "UTF-8");
            URLWithoutBase = URLWithoutBase.replace("%2F", "/").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String imageURLEncoded = ((TWRMainActivity) getActivity()).getEndpoint() + URLWithoutBase;

        ImageRequest backgroundImageRequest = SessionManager.volleyImageRequest(getActivity(),
                imageURLEncoded, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The fetched bitmap replaces the imageDrawable layer. The background is
                        // set again and invalidated so the app bar redraws with it.
                        BitmapDrawable wallpaperDrawable = new BitmapDrawable(bitmap);
                        layerDrawable.setDrawableByLayerId(R.id.imageDrawable, wallpaperDrawable);
                        appBarLayout.setBackground(layerDrawable);
                        appBarLayout.invalidate();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the app bar keeps the overlay-only background set below.
                        error.printStackTrace();
                    }
                });

        TWRRequestQueue.getInstance(getActivity()).addToRequestQueue(backgroundImageRequest, "TWRAsyncTask");


        // Runs before the request completes, so the overlay shows at once while the image loads.
        appBarLayout.setBackground(layerDrawable);

    }
    /**
     * Recolours the title text of menu items that have no icon. This runs inside a Runnable posted
     * to the toolbar, so it happens after the current pass of the message queue. Any exception,
     * such as a failed cast of the activity, is swallowed and nothing is recoloured.
     */
    private void forceMenuItemTextColor(final ArrayList<Integer> menuIds, final int color) {
        try {
            final Toolbar toolbar = ((TWRMainActivity) getActivity()).toolbar;

        // Aplica a cor ao titulo dos menus que não têm icone
        if (toolbar == null) return;
        // fazer post na action queue
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                for (Integer id : menuIds) {
                    // Menu item ids are looked up as view ids in the toolbar. Only views that are
                    // TextViews get the colour.
                    View menuItemView = toolbar.findViewById(id);
                    if (menuItemView instanceof TextView) {
                        ((TextView) menuItemView).setTextColor(color);
                    }
                }
            }
        });
        }catch (Exception e){

        }
    }
@Override
public void onPrepareOptionsMenu(Menu menu) {
                    // Obtained here too in case the menu is prepared while utils is still null.
                    if (utils == null)
                    utils = Utils.getInstance(getContext());

        int minorColor = utils.getParsedColorByCode("minorColor");

        ArrayList<Integer> menuIdsWithoutIcon = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
        final MenuItem menuItem = menu.getItem(i);
final Drawable drawableIcon = menuItem.getIcon();
        if (drawableIcon != null) {
        // mutate() stops the tint from reaching other users of the same drawable resource.
        final Drawable wrapDrawable = drawableIcon.mutate();
        // From Lollipop on, DrawableCompat tints directly; on older versions an SRC_IN colour
        // filter paints the icon's opaque pixels with minorColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        DrawableCompat.setTint(wrapDrawable, minorColor);
        } else {
        wrapDrawable.setColorFilter(minorColor, PorterDuff.Mode.SRC_IN);
        }
        menuItem.setIcon(wrapDrawable);
        } else {
        menuIdsWithoutIcon.add(menuItem.getItemId());
        }
        }
        super.onPrepareOptionsMenu(menu);
        // Called after the super call with the ids gathered above. An empty list posts a Runnable
        // that does nothing.
        forceMenuItemTextColor(menuIdsWithoutIcon,minorColor);
        }
        @Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        }
        }
