/*
 * Supplies ForecastFragment pages to a ViewPager and passes lifecycle and refresh events on to
 * them. getItem creates pages lazily and caches them in the pages list by position. The page count
 * is a snapshot taken on the main thread in notifyDataSetChanged. The other public methods walk
 * the cached list, cast each entry to ForecastFragment, and forward selection, refresh or load
 * failure to it. A handler on the main looper moves refresh requests from other threads onto the
 * main thread.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.weather.worldweather_v3.MainActivity;

import weather.forecast.barometer.temperature.R;

/**
 * One ForecastFragment per weather location; the page count follows WeatherUtils.weatherItems and
 * is read only when notifyDataSetChanged() runs on the main thread.
 */
public class ForecastPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Cache indexed by page position. getItem adds entries and nothing here removes them, so the
     * list can hold more fragments than getCount reports after locations are removed.
     */
    private List<Fragment> pages = null;

    private Activity activity;
    /**
     * Posted by notifyDataSetChanged from other threads. When it runs on the main thread, that
     * call takes the direct branch.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            ForecastPagerAdapter.this.notifyDataSetChanged();
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0, so the pager shows no pages until notifyDataSetChanged first runs on the main
     * thread.
     */
    private int pageCount = 0;

    public ForecastPagerAdapter(FragmentManager fm, MainActivity activity) {
        super(fm);
        pages = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are recreated whenever the data changes
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int i) {
        // Returns null while the snapshot count is zero, even if fragments are cached.
        if (getCount() == 0) {
            return null;
        }
        // Grows the cache one fragment at a time, each built with its own index. Asking for i=2 on
        // an empty list creates fragments 0, 1 and 2.
        while (i >= pages.size()) {
            pages.add(ForecastFragmentFactory.newInstance(pages.size()));
        }
        // Rebuilds a slot that holds null, using that slot's index.
        if (pages.get(i) == null) {
            pages.set(i, ForecastFragmentFactory.newInstance(i));
        }
        return pages.get(i);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void notifyDataSetChanged() {
        // pageCount and super.notifyDataSetChanged() are only touched on the main thread. Other
        // threads post refreshTask, and removing a pending one first folds a burst of calls into
        // one refresh.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // getCount reports this size until the next main-thread refresh, whatever happens to
            // weatherItems in between.
            pageCount = WeatherUtils.weatherItems.size();
            super.notifyDataSetChanged();
        } else {
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        }
    }

    /**
     * Only fragments that are non-null and currently added are marked. Detached entries keep their
     * state.
     */
    public void resumeVisiblePages() {
        if (pages == null) {
            return;
        }

        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) == null || !pages.get(i).isAdded()) continue;
            ((ForecastFragment)pages.get(i)).markPendingRefresh();
        }
    }

    /**
     * Selects the cached fragment at index page and unselects every other one. A page outside the
     * cache range leaves every fragment unselected.
     */
    public void selectPage(int page) {
        if (pages == null) {
            return;
        }

        for (int i = 0; i < pages.size(); i++) {
            ForecastFragment fragment = (ForecastFragment) pages.get(i);
            if (i == page) {
                if (fragment != null) {
                    fragment.onSelected();
                }
            } else {
                if (fragment != null) {
                    fragment.onUnselected();
                }
            }
        }
    }

    /**
     * Shows a network error or notifies the added pages, then stops refreshing.
     */
    public void showLoadError() {
        // The toast branch runs only when pages is null. Otherwise the failure goes only to
        // fragments that are added, and refreshing stops in both cases.
        if (pages == null) {
            Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i) == null || !pages.get(i).isAdded()) continue;
                ((ForecastFragment)pages.get(i)).onLoadFailed();
            }
        }

        ((MainActivity)activity).setRefreshing(false);
    }

    /**
     * Refreshes only non-null fragments that are currently added, in cache order.
     */
    public void refreshVisiblePages() {
        if (pages == null) {
            return;
        }

        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) == null || !pages.get(i).isAdded()) continue;
            ((ForecastFragment)pages.get(i)).refresh();
        }
    }

    public void resumeAllPages() {
        if (pages == null) {
            return;
        }

        for (Fragment item : pages) {
            ForecastFragment fragment = (ForecastFragment) item;
            fragment.onUnselected();
        }
    }

    public void pauseAllPages() {
        if (pages == null) {
            return;
        }

        for (Fragment item : pages) {
            ForecastFragment fragment = (ForecastFragment) item;
            fragment.onSelected();
        }
    }

    /**
     * Acts only on position 0, and only when the cache has an entry there that is not null.
     */
    public void resumeFirstPage() {
        if (pages == null || pages.size() < 1) {
            return;
        }

            ForecastFragment fragment = (ForecastFragment) pages.get(0);
        if (fragment != null) {
            fragment.onSelected();
        }

    }
}
