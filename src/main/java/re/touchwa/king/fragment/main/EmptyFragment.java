/*
 * Shows the fragment_empty layout and nothing else: it requests no data and handles no input. Its
 * only state is the activity's base context, taken in onCreate.
 */
package re.touchwa.king.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainFragment;

public class EmptyFragment extends TWRMainFragment {

    Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty, container, false);

        return view;
    }

}
