/*
 * Full-width dialog asking the user to grant Facebook access, with two buttons that both close it.
 * Only the give-access button first asks the hosting FoodPandaActivity to request the "email"
 * permission.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

public class FacebookPermissionsDialog extends BaseDialogFragment implements View.OnClickListener
{
    public static FacebookPermissionsDialog newInstance()
    {
        return new FacebookPermissionsDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.WhiteBackgroundDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.facebook_permissions_dialog, container, false);
        view.findViewById(R.id.giveAccessButton).setOnClickListener(this);
        view.findViewById(R.id.noThanksButton).setOnClickListener(this);
        return view;
    }

    @Override
    protected String getScreenKey()
    {
        return "Rate App Screen";
    }

    @Override
    protected boolean shouldUseFullWidth()
    {
        return true;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The cast requires the hosting activity to be a FoodPandaActivity; any other host
            // throws ClassCastException.
            case R.id.giveAccessButton:
                ((FoodPandaActivity) getActivity()).requestFacebookPermission("email");
                break;
            default:
                break;
        }
        // Runs for every click; dismissAllowingStateLoss lets the dismiss go through even after
        // the activity has saved its state.
        dismissAllowingStateLoss();
    }
}
