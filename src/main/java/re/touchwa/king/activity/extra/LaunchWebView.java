/*
 * Opens a benefit's web address in a Custom Tab tinted with the app's colors, then closes at once,
 * so this activity never shows a screen of its own. onCreate takes the Benefit from the intent,
 * hands it to showBenefit to build and launch the tab, and then finishes.
 */
package re.touchwa.king.activity.extra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.model.Benefit;

/**
 * An activity that opens the web page of a benefit in a Custom Tab and closes itself
 */
public class LaunchWebView extends TWRMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Get the intent that started this activity
		Intent intent = getIntent();
		// The extra must hold a serializable Benefit under the key "benefit".
		Benefit benefit = (Benefit) intent.getExtras().getSerializable("benefit");

		showBenefit(benefit);

		this.finish();

	}
	private void showBenefit(Benefit benefit) {

		int colorToUse= getResources().getColor(R.color.colorPrimary);
		String url = benefit.getWebUrl();

		// An empty address opens nothing and sends no observation, so the activity simply closes.
		if(!url.equalsIgnoreCase("")) {
			sendObservation("Benefit", url);

			if(!url.contains("http"))
				url = "http://" + url;

			//Get style color
			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			try {
				// The setup color replaces colorPrimary only when the returned entry's code reads
				// "background"; on a JSONException the stack trace is printed and the primary
				// color stays.
				JSONObject mJSONObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
				if(mJSONObject.optString("code").equalsIgnoreCase("background")){
					colorToUse = utils.calculateColorInBaseOfObject(mJSONObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			builder.setToolbarColor(colorToUse);
			builder.setShowTitle(true);
			builder.setStartAnimations(this, R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
			builder.setExitAnimations(this, R.anim.twr_slide_out_right, R.anim.twr_slide_in_left);
			CustomTabsIntent customTabsIntent = builder.build();
			customTabsIntent.launchUrl(this, Uri.parse(url));
		}
	}
}
