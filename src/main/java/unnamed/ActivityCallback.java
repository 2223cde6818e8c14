package unnamed;

/**
 * Implemented by the main screen. AppUtils calls onExitConfirmed when the user confirms the exit
 * dialog.
 */
public interface ActivityCallback {
    void onWeatherUpdated();

    void onCityAdded();

    void onCityUpdated();

    void onExitConfirmed();

    void onRefreshComplete();

    void onTabSelected(int position);

    void onExitRequested();
}
