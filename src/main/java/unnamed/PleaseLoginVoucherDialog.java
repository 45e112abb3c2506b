/*
 * Shows a login prompt whose continue button calls onLoginContinue on the hosting activity, when
 * that activity implements LoginPromptListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.global.hellofood.android.R;

public class PleaseLoginVoucherDialog extends DialogFragment {

    private LoginPromptListener listener;

    public interface LoginPromptListener {
        void onLoginContinue();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // An activity that does not implement the interface leaves listener null, and the button
        // then does nothing.
        if (getActivity() instanceof  LoginPromptListener) {
            listener = (LoginPromptListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached dialog keeps no reference to the activity.
        listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View x =  inflater.inflate(R.layout.fragment_please_login_voucher_dialog, container, false);
        Button okButton = (Button) x.findViewById(R.id.login_prompt_continue_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onLoginContinue();
                }
            }
        });
        return x;
    }
}
