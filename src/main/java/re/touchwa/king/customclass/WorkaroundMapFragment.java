/*
 * Map fragment that places a transparent overlay the size of its parent on top of the map view.
 * onCreateView adds the overlay as a child of the map's root view. The overlay's
 * dispatchTouchEvent calls the listener on down and up and then continues normal dispatch, so the
 * map still gets each touch.
 */
package re.touchwa.king.customclass;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The <code>WorkaroundMapFragment</code> map fragment that reports touch down and up events to a listener
 */
public class WorkaroundMapFragment extends SupportMapFragment{
    /**
     * Must be set with setListener before the first touch, because dispatch calls it without a
     * null check.
     */
    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The cast below relies on the superclass returning a ViewGroup as the map's root view.
        View view =  super.onCreateView(inflater, parent, savedInstanceState);
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) view).addView(frameLayout,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }

    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Down and up call the same onTouch, which takes no argument, so the listener cannot
            // tell them apart. Moves and other actions are not reported.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            return super.dispatchTouchEvent(event);
        }
    }
}
