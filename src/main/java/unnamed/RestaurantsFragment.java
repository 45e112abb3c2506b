/*
 * Hosts the vendor list as a child fragment in a frame built in code. onCreateView makes a
 * FrameLayout with the innerFragment id, and onViewCreated puts a VendorListFragment into that
 * frame, handing it this fragment's own arguments unchanged.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.global.hellofood.android.R;

/**
 * The drawer's restaurants page: a frame holding VendorListFragment, which takes this page's
 * arguments (the area under "a", a category under "cn", the filters of a deep link).
 */
public class RestaurantsFragment extends ContainerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.innerFragment);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the child itself,
        // and adding another one would put a second list on top of it.
        if (savedInstanceState == null) {
            VendorListFragment list = new VendorListFragment();
            list.setArguments(getArguments());
            replaceFragment(R.id.innerFragment, list, false);
        }
    }

    @Override
    protected String getScreenKey() {
        return null;
    }
}
