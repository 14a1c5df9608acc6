package re.touchwa.king;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.service.Common;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.king.model.Coupon;
import re.touchwa.king.model.News;

/**
 * The application: sets up Realm and the Facebook SDK, holds the Google API client, the app fonts
 * and the lists last loaded by the coupon, news, promotion and custom-page screens.
 */
public class TWRApplication extends Application {

    /**
     * The default Realm, opened at start.
     */
    public static Realm realm;
    private static Activity mActiveActivity;

    private CallbackManager mCallbackManager;
    private GoogleApiClient mGoogleApiClient;
    private List<Coupon> couponList = new ArrayList<>();
    private List<News> newsArrayList = new ArrayList<>();
    private List<News> promotionArrayList = new ArrayList<>();
    private List<News> customPagesArrayList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this).build());
        realm = Realm.getDefaultInstance();
        // The application id comes from the manifest's com.facebook.sdk.ApplicationId meta-data.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static void setActiveActivity(Activity activity) {
        mActiveActivity = activity;
    }

    /**
     * One manager for every Facebook login of the app.
     */
    public CallbackManager getCallbackManager() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        return mCallbackManager;
    }

    /**
     * Built once; a client needs at least one API, and the common service API is the one that
     * play-services-base holds.
     */
    public GoogleApiClient getmGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Common.API).build();
        }
        return mGoogleApiClient;
    }

    /**
     * Makes every TextView inflated from now on use the fonts of assets/fonts: the first name for
     * regular text, the second (or the first again) where the view's text is bold. A font that
     * can't be loaded leaves the fonts as they are.
     */
    public void overrideCalligraphy(String[] fontNames) {
        final Typeface regular;
        final Typeface bold;
        try {
            regular = Typeface.createFromAsset(getAssets(), "fonts/" + fontNames[0].trim());
            bold = fontNames.length > 1 ? Typeface.createFromAsset(getAssets(), "fonts/" + fontNames[1].trim()) : regular;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        ViewPump.init(ViewPump.builder().addInterceptor(new Interceptor() {
            @Override
            public InflateResult intercept(Chain chain) {
                InflateResult result = chain.proceed(chain.request());
                if (result.view() instanceof TextView) {
                    TextView textView = (TextView) result.view();
                    Typeface current = textView.getTypeface();
                    textView.setTypeface(current != null && current.isBold() ? bold : regular);
                }
                return result;
            }
        }).build());
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    /**
     * The setters keep a copy, as the screens clear and refill their own lists.
     */
    public void setCouponList(List<Coupon> couponList) {
        this.couponList = new ArrayList<>(couponList);
    }

    public List<News> getNewsArrayList() {
        return newsArrayList;
    }

    public void setNewsArrayList(List<News> newsArrayList) {
        this.newsArrayList = new ArrayList<>(newsArrayList);
    }

    public List<News> getPromotionArrayList() {
        return promotionArrayList;
    }

    public void setPromotionArrayList(List<News> promotionArrayList) {
        this.promotionArrayList = new ArrayList<>(promotionArrayList);
    }

    public List<News> getCustomPagesArrayList() {
        return customPagesArrayList;
    }

    public void setCustomPagesArrayList(List<News> customPagesArrayList) {
        this.customPagesArrayList = new ArrayList<>(customPagesArrayList);
    }
}
