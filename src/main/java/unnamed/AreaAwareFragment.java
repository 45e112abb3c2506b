/*
 * Keeps a fragment's area in step with the area held in the session country data, so a subclass
 * learns when another area was picked while it was not started. The area comes first from saved
 * state, then from the "a" argument, then from the session. savedArea records the session area the
 * fragment last saw. Each onStart compares the current session area with savedArea and, when they
 * differ, adopts it and calls onAreaChanged.
 */
package unnamed;

import android.os.Bundle;

import com.global.foodpanda.android.data.models.Area;

public abstract class AreaAwareFragment extends MenuFragment
{
    protected Area area;
    protected Area savedArea;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            area = savedInstanceState.getParcelable("a");
            savedArea = savedInstanceState.getParcelable("saved_area");
        }
        else if (getArguments() != null)
        {
            area = getArguments().getParcelable("a");
        }
        if (SessionStorage.getCountryData() != null)
        {
            if (area == null)
            {
                area = SessionStorage.getCountryData().getArea();
            }
            if (savedArea == null)
            {
                savedArea = SessionStorage.getCountryData().getArea();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getArea() != null && !SessionStorage.getCountryData().getArea().equals(savedArea))
        {
            area = SessionStorage.getCountryData().getArea();
            savedArea = area;
            onAreaChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("a", area);
        outState.putParcelable("saved_area", savedArea);
    }

    protected abstract void onAreaChanged();
}
