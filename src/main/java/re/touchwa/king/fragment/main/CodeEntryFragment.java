package re.touchwa.king.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainFragment;

/**
 * A code field and a confirm button, for adding a coupon or a gift card by its code. An empty code
 * is refused with the field's error; any other goes, trimmed, to onCodeEntered.
 */
abstract class CodeEntryFragment extends TWRMainFragment {

    protected abstract void onCodeEntered(String code);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText codeField = view.findViewById(R.id.codeField);
        view.findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeField.getText().toString().trim();
                if (code.isEmpty()) {
                    codeField.setError(getString(R.string.ADD_code_empty));
                } else {
                    onCodeEntered(code);
                }
            }
        });
    }
}
