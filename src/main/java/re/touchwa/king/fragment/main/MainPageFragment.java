/*
 * Renders one MainPage: an image, a title and an HTML body in a web view. The page arrives as a
 * Serializable argument, is saved to instance state under the same key, and is restored from there
 * when the fragment is recreated; with no page, the host activity is closed.
 */
package re.touchwa.king.fragment.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.customclass.TWRWebView;
import re.touchwa.king.model.MainPage;
import re.touchwa.king.util.Router;
import re.touchwa.king.util.Utils;

public class MainPageFragment extends TWRMainFragment {

    Utils utils;
    Context mContext;

    MainPage mainPage = null;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Captured as the arguments are set, before onCreate, so the page is available when
        // onCreateView runs.
        mainPage = (MainPage) args.getSerializable("MainPage");       //Preparo bundle
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
           outState.putSerializable("MainPage",mainPage);    //Salvo il bundle
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        utils = Utils.getInstance(getContext());
        // Loads the setup JSON, which getAttachmentByCode reads when there is no page image.
        utils.initJSONSetup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_page, container, false);

        // After recreation, the saved copy replaces whatever was read from the arguments.
        if(savedInstanceState != null && savedInstanceState.containsKey("MainPage"))
            mainPage = (MainPage) savedInstanceState.getSerializable("MainPage"); //Recupero bundle

        // With no page to show, the activity is finished and an empty view is returned so
        // inflation still succeeds.
        if(mainPage == null){
            getActivity().finish();
            return view;
        }

        ImageView tekioLogo = view.findViewById(R.id.tekioLogo);
        TextView pageTitle = view.findViewById(R.id.pageTitle);
        TWRWebView webView = view.findViewById(R.id.twrWebView);

        //Setta colori
        pageTitle.setTextColor(setupTextColor);

        // A non-empty image path is turned into a full URL by Router; an empty one falls back to
        // the login logo attachment.
        if(!mainPage.getImageUrl().equalsIgnoreCase("")) {
            //Se  ho l'immagine impostata la carico
            setImageFromCacheOrLoad(tekioLogo, Router.getInstance(mContext).getImageUrl(mainPage.getImageUrl()));
        } else {
            //Altriementi carico il tekio_logo
            String loginLogoUrl =  utils.getAttachmentByCode(getResources().getString(R.string.ATTACHMENT_login_logo), getActivity());
            setImageFromCacheOrLoad(tekioLogo, loginLogoUrl);
        }
        pageTitle.setText(mainPage.getTitle());
        // The body is HTML text with no base URL, decoded as UTF-8.
        webView.loadDataWithBaseURL(null, mainPage.getText(), "text/html; charset=UTF-8", "UTF-8", null);
        // Transparent so the fragment's own background shows behind the HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }


}
