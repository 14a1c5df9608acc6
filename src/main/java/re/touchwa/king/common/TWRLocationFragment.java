package re.touchwa.king.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * A fragment that knows where the device is: on creation it reads the last known location of the
 * best enabled provider, when a location permission is granted.
 */
public class TWRLocationFragment extends TWRMainFragment {

    /**
     * null while no location is known.
     */
    protected Location mLastLocation;
    /**
     * The provider of mLastLocation, "" when there is none or no permission.
     */
    protected String provider = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readLastLocation();
    }

    private void readLastLocation() {
        Context context = getActivity();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String bestProvider = locationManager.getBestProvider(new Criteria(), true);
        if (bestProvider != null) {
            provider = bestProvider;
            mLastLocation = locationManager.getLastKnownLocation(bestProvider);
        }
    }
}
