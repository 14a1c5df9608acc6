/*
 * Shows the session user's points balance, the next-benefit message and the progress toward the
 * next benefit. onViewCreated first loads the User through onPrepareData. It then calls bindView
 * even if that step threw. bindView picks a Program from the user's programs and fills the views,
 * or shows zero progress when no Program is picked.
 */
package re.touchwa.king.fragment.fidelitycard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;

import io.realm.Realm;

import java.util.ArrayList;

import re.touchwa.king.R;
import re.touchwa.king.TWRApplication;
import re.touchwa.king.common.TWRMainFragment;
import re.touchwa.king.model.Program;
import re.touchwa.king.model.User;
import re.touchwa.king.util.SessionManager;

public class FidelityCardUserFragment extends TWRMainFragment {

    /**
     * @var Context mContext
     * */
    Context mContext;

    /**
     * @var Realm realm
     * */
    Realm realm;

    /**
     * @var User user
     * */
    User user;

    /**
     * @var ArrayList<Program> programs
     * */
    ArrayList<Program> programs = new ArrayList<>();

    /**
     * @var Handler handler
     * */
    Handler handler;


    /**
     * @var View rootView
     * */
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        utils.initJSONSetup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fidelity_card_user, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            onPrepareData();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            try {
                // Sits inside finally so binding is still attempted after a preparation failure. A
                // null User then throws again on the first line of bindView, and that exception is
                // only printed too.
                bindView(view);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Bind data on main view
     * @param view
     * */
    private void bindView(View view) {
        // Replaces the list filled in onPrepareData with a fresh copy, so entries are not doubled.
        programs = new ArrayList<>(user.getPrograms());
        Program program = Program.getProgramFromList(programs);

        TextView saldoPunti = view.findViewById(R.id.saldoPunti);
        TextView value = view.findViewById(R.id.pointsBalance);
        TextView label = view.findViewById(R.id.nextBenefitMessage);
        ProgressView progressView = view.findViewById(R.id.progressView);

        saldoPunti.setTextColor(setupTextColor);
        value.setTextColor(setupTextColor);
        label.setTextColor(setupTextColor);

        // With no program, the balance and message keep their layout text and the bar shows zero.
        if (program == null) {
            progressView.setProgress(0f);
            progressView.start();
        }else {

            value.setText(String.valueOf(program.getPointsBalance()));
            label.setText(program.getNextBenefitMessage());
            // The percentage is a string on a 0 to 100 scale, so "75" becomes 0.75. A non-numeric
            // value throws and is caught in onViewCreated.
            progressView.setProgress(Float.parseFloat(program.getNextBenefitPerc())/100);
            progressView.start();
        }
    }

    /**
     * Prepare data
     * */
    private void onPrepareData(){
        realm = TWRApplication.realm;
        // A null session User makes the next line throw, and onViewCreated catches that exception.
        user = SessionManager.getUser();
        programs.addAll(user.getPrograms());
    }

}
