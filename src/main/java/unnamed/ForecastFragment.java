package unnamed;

/**
 * A city page as ForecastPagerAdapter drives it: selection, refresh after a data or settings
 * change, and loading of the page's list items.
 */
public interface ForecastFragment {
    void refreshItems();

    void markPendingRefresh();

    void onDataChanged();

    void onSelected();

    void onUnselected();

    void onLoadFailed();

    void refresh();
}
