/*
 * Shows a grid of styles for two widget kinds. A tap either applies the style to an existing
 * widget or asks the launcher to pin a new one. onViewCreated observes all stored widget configs
 * and rebuilds the grid whenever the auto or forecast style changes, so the selection marks follow
 * the database. When a tapped kind has no stored config, a pin request is made; its success
 * broadcast carries the style id back to styleReceiver, which creates the config, stores the style
 * and refreshes the widgets. When pinning cannot start, PinGuideDialog pages through manual steps
 * instead.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import atreides.lib.appwidget.AppWidgetConfigDataBase;
import atreides.lib.appwidget.widgetall.PageRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import weather.forecast.barometer.temperature.R;

public abstract class WidgetConfigFragment extends BaseGridFragment implements BaseGridFragment.GridItem.OnItemClickListener {
    /**
     * These hold the style ids of the stored auto and forecast configs as last read by the
     * observer. -1 means there is no config, so no tile in that section is marked selected.
     */
    private int autoStyleId = -1;
    private int styleId = -1;
    /**
     * Receives the pin-success broadcasts built in requestPinAutoWidget and requestPinStyleWidget.
     * The action decides which provider gets a fresh config, and the style extra becomes that
     * config's style.
     */
    private BroadcastReceiver styleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On one manufacturer's devices every broadcast is ignored, so no config is created
            // through this path there.
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                return;
            }

            if (intent != null && intent.getAction() != null) {
                // The id is read from the standard app widget id extra. -1 means the extra was
                // absent, and then nothing is stored.
                int widgetId = intent.getIntExtra("appWidgetId", -1);
                if (widgetId != -1) {
                    if (Build.MANUFACTURER.equals("samsung")) {
                        // On one manufacturer's devices the stored id is one above the received
                        // id, so 41 becomes 42.
                        widgetId = widgetId + 1;
                    }
                    String action = intent.getAction();
                    if (getAutoPinAction().equals(action)) {
                        // The order matters: createConfig replaces any existing row before
                        // setStyleId writes into it. Called alone, setStyleId would return false
                        // because no row exists yet.
                        AutoWidgetProvider.createConfig(widgetId);
                        int styleId = intent.getIntExtra("fenvaro.widget.extra.EXTRA_STYLE_ID", -1);
                        AutoWidgetProvider.setStyleId(styleId);
                    } else if (getStyle5x2PinAction().equals(action)) {
                        ForecastWidgetProvider.createConfig(widgetId);
                        int styleId = intent.getIntExtra("fenvaro.widget.extra.EXTRA_STYLE_ID", -1);
                        ForecastWidgetProvider.setStyleId(styleId);
                    } else {
                        // Any other action returns before the widget refresh.
                        return;
                    }
                    AppWidgetHelper.refreshWidgets();
                }
            }
        }
    };

    private void resetVersion() {
        AppWidgetHelper.resetVersion();
    }

    /**
     * A null return disables the auto section. getItems then adds none of its tiles, so no click
     * can reach requestPinAutoWidget with a null class.
     */
    protected abstract <T extends ForecastWidget> Class<T> getAutoProviderClass();

    protected boolean isAutoDisabled() {
        return getAutoProviderClass() == null;
    }

    protected abstract <T extends WeatherWidgetProvider> Class<T> getStyleProviderClass();

    protected boolean isStyleDisabled() {
        return getStyleProviderClass() == null;
    }

    /**
     * Both actions are prefixed with the package name. The same strings build the callback intents
     * and the receiver's filter, so they must stay identical.
     */
    private static String getAutoPinAction() {
        return AppWidgetHelper.getApplication().getPackageName() + ".widget.action.ACTION_PIN_WIDGET_AUTO";
    }

    private static String getStyle5x2PinAction() {
        return AppWidgetHelper.getApplication().getPackageName() + ".widget.action.ACTION_PIN_WIDGET_STYLE_5X2";
    }

    /**
     * Opens with a fade when a tap could neither apply a style nor start a pin request.
     */
    private void showPinGuide() {
        PinGuideDialog pinGuideDialog = new PinGuideDialog();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        pinGuideDialog.show(transaction, PinGuideDialog.TAG);
    }

    /**
     * Returns true only when the launcher accepted a pin request. It returns false for two listed
     * manufacturers, below API level 26, or when the launcher lacks pin support; onItemClick then
     * shows the guide.
     */
    private boolean requestPinAutoWidget(int styleId) {
        if (Build.MANUFACTURER.toLowerCase().equals("Meizu".toLowerCase())) {
            return false;
        }
        if (Build.MANUFACTURER.toLowerCase().equals("Xiaomi".toLowerCase())) {
            return false;
        }

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(AppWidgetHelper.getApplication());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                Intent pinnedWidgetCallbackIntent = new Intent(getAutoPinAction());
                // Setting the package limits the broadcast to this app, which matches the receiver
                // registered as not exported.
                pinnedWidgetCallbackIntent.setPackage(AppWidgetHelper.getApplication().getPackageName());
                pinnedWidgetCallbackIntent.putExtra("fenvaro.widget.extra.EXTRA_STYLE_ID", styleId);
                Class providerClass = getAutoProviderClass();
                ComponentName myProvider = new ComponentName(AppWidgetHelper.getApplication(), providerClass);
                // Request code 0 with FLAG_UPDATE_CURRENT lets a later request for the same action
                // overwrite the pending style extra. Only the most recently chosen style is then
                // delivered.
                PendingIntent successCallback = PendingIntent.getBroadcast(AppWidgetHelper.getApplication(), 0, pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                return mAppWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
            }
        }
        return false;
    }

    /**
     * Follows the same checks as requestPinAutoWidget, but targets the style provider class and
     * the 5x2 action.
     */
    private boolean requestPinStyleWidget(int styleId) {
        if (Build.MANUFACTURER.toLowerCase().equals("Meizu".toLowerCase())) {
            return false;
        }
        if (Build.MANUFACTURER.toLowerCase().equals("Xiaomi".toLowerCase())) {
            return false;
        }

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(AppWidgetHelper.getApplication());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                Intent pinnedWidgetCallbackIntent = new Intent(getStyle5x2PinAction());
                pinnedWidgetCallbackIntent.setPackage(AppWidgetHelper.getApplication().getPackageName());
                pinnedWidgetCallbackIntent.putExtra("fenvaro.widget.extra.EXTRA_STYLE_ID", styleId);
                Class providerClass = getStyleProviderClass();
                ComponentName myProvider = new ComponentName(AppWidgetHelper.getApplication(), providerClass);
                // As in the auto request, a newer pending intent replaces the style extra of an
                // earlier one.
                PendingIntent successCallback = PendingIntent.getBroadcast(AppWidgetHelper.getApplication(), 0, pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                return mAppWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
            }
        }
        return false;
    }

    @Override
    protected List<GridItem> getItems() {
        List<GridItem> items = new ArrayList<>();
        if (!isAutoDisabled()) {
            GridItem autoTitle = new GridItem(AutoWidgetProvider.getKey(), -1);
            autoTitle.type = 0;
            autoTitle.titleRes = R.string.co_widget_auto;
            items.add(autoTitle);

            GridItem autoWidget = new GridItem(AutoWidgetProvider.getKey(), 0);
            autoWidget.type = 1;
            autoWidget.imageRes = R.drawable.idkglks;
            autoWidget.nameRes = R.string.co_widget_auto;
            // When autoStyleId is -1, none of the three auto tiles is selected.
            autoWidget.selected = autoStyleId == 0;
            autoWidget.listener = this;
            autoWidget.flags = 0;
            items.add(autoWidget);

            GridItem autoWidget2 = new GridItem(AutoWidgetProvider.getKey(), 1);
            autoWidget2.type = 1;
            autoWidget2.imageRes = R.drawable.kgjkwsf;
            autoWidget2.nameRes = R.string.co_widget_auto;
            autoWidget2.selected = autoStyleId == 1;
            autoWidget2.listener = this;
            autoWidget2.flags = 0;
            items.add(autoWidget2);

            GridItem autoWidget3 = new GridItem(AutoWidgetProvider.getKey(), 2);
            autoWidget3.type = 1;
            autoWidget3.imageRes = R.drawable.kgkjlsg;
            autoWidget3.selected = autoStyleId == 2;
            autoWidget3.nameRes = R.string.co_widget_auto;
            autoWidget3.listener = this;
            autoWidget3.flags = 0;
            items.add(autoWidget3);
        }

        if (!isStyleDisabled()) {
            // The forecast section uses the forecast provider's key, which onItemClick compares to
            // route the tap.
            GridItem styleTitle = new GridItem(ForecastWidgetProvider.getWidgetKey(), -1);
            styleTitle.type = 0;
            styleTitle.titleRes = R.string.co_widget_style;
            items.add(styleTitle);

            //Metal Style
            GridItem metalStyle = new GridItem(ForecastWidgetProvider.getWidgetKey(), 0);
            metalStyle.type = 1;
            metalStyle.imageRes = R.drawable.sjknbvns;
            metalStyle.nameRes = R.string.co_metal_style;
            metalStyle.selected = styleId == 0;
            metalStyle.listener = this;
            metalStyle.flags = 0;
            items.add(metalStyle);

            //Summer Style
            GridItem summerStyle = new GridItem(ForecastWidgetProvider.getWidgetKey(), 1);
            summerStyle.type = 1;
            summerStyle.imageRes = R.drawable.skdfhlk;
            summerStyle.nameRes = R.string.co_summer_style;
            summerStyle.selected = styleId == 1;
            summerStyle.listener = this;
            summerStyle.flags = 0;
            items.add(summerStyle);
        }

        return items;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getAutoPinAction());
        intentFilter.addAction(getStyle5x2PinAction());
        if (getActivity() != null) {
            // Registered on the activity, not exported, and only when an activity is attached.
            // onDestroy unregisters it from that same activity.
            ContextCompat.registerReceiver(getActivity(), styleReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observer is tied to the view lifecycle, so updates stop once the view is destroyed.
        AppWidgetConfigDataBase
                .getInstance()
                .widgetConfigDao()
                .getAll()
                .observe(getViewLifecycleOwner(), new Observer<List<WidgetConfig>>() {
                    @Override
                    public void onChanged(List<WidgetConfig> widgetConfigs) {
                        if (widgetConfigs == null) {
                            return;
                        }
                        int oldStyleId = styleId;
                        int oldAutoStyleId = autoStyleId;
                        // Both ids are reset before the scan so that a deleted config reads as -1.
                        // If several rows share a key, the last one in the list wins.
                        autoStyleId = -1;
                        styleId = -1;
                        for (WidgetConfig widgetConfig : widgetConfigs) {
                            if (ForecastWidgetProvider.getWidgetKey().equals(widgetConfig.key)) {
                                styleId = widgetConfig.styleId;
                            }

                            if (AutoWidgetProvider.getKey().equals(widgetConfig.key)) {
                                autoStyleId = widgetConfig.styleId;
                            }
                        }

                        // The grid is rebuilt only on a change. For example, an old style of 0 and
                        // a new row style of 1 triggers a refresh, while a change to some
                        // unrelated config does not.
                        if (oldStyleId != styleId || oldAutoStyleId != autoStyleId) {
                            adapter.setItems(getItems());
                        }
                    }
                });
        resetVersion();
    }

    @Override
    public void onItemClick(String key, int styleId) {
        if (key == null) {
            Log.w(TAG, "onClick: componentName==null");
            return;
        }

        if (!AppWidgetHelper.getProvider().hasLocation()) {
            Toast.makeText(
                    getContext(),
                    R.string.co_no_cities,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        if (AutoWidgetProvider.getKey().equals(key)) {
            WidgetConfig config = AutoWidgetProvider.getConfig();
            if (config != null) {
                // Tapping the style that is already applied does nothing: no refresh and no toast.
                if (config.styleId == styleId) {
                    return;
                }
                AutoWidgetProvider.setStyleId(styleId);
                AppWidgetHelper.refreshWidgets();
                Toast.makeText(
                        getActivity(),
                        R.string.co_apply_success,
                        Toast.LENGTH_SHORT
                ).show();
                return;
            } else if (requestPinAutoWidget(styleId)) {
                return;
            }
        } else if (ForecastWidgetProvider.getWidgetKey().equals(key)) {
            WidgetConfig config = ForecastWidgetProvider.loadConfig();
            if (config != null) {
                if (config.styleId == styleId) {
                    return;
                }
                ForecastWidgetProvider.setStyleId(styleId);
                AppWidgetHelper.refreshWidgets();
                Toast.makeText(
                        getActivity(),
                        R.string.co_apply_success,
                        Toast.LENGTH_SHORT
                ).show();
                return;
            } else if (requestPinStyleWidget(styleId)) {
                return;
            }
        } else {
            // Only tiles carry this listener, so title rows never call here. Any other key is
            // ignored without showing the guide.
            return;
        }

        showPinGuide();
    }

    /**
     * A dialog that pages through the four guide steps, with previous and next buttons and one dot
     * per step marking the current page.
     */
    public static class PinGuideDialog extends DialogFragment {
        static final String TAG = "qm$a";
        GuideStep[] steps = new GuideStep[]{
                new GuideStep(R.mipmap.vjdskg, R.string.co_add_wg_step1),
                new GuideStep(R.mipmap.vchsjdhgk, R.string.co_add_wg_step2),
                new GuideStep(R.mipmap.ksdjgshsfhg, R.string.co_add_wg_step3),
                new GuideStep(R.mipmap.ksdghgsf, R.string.co_add_wg_step4),
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Removes the title and makes the window background transparent, so only the inflated
            // layout is visible.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = inflater.inflate(R.layout.jgshdfjghsg, container, false);
            // In right-to-left locales the two arrow drawables swap, so the previous button still
            // points backward.
            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
            final boolean rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
            final AppCompatImageButton previousButton = view.findViewById(R.id.btn_previous);
            previousButton.setImageResource(rtl ? R.drawable.kgjdlfg : R.drawable.kjsdkgsfg);
            final AppCompatImageButton nextButton = view.findViewById(R.id.btn_next);
            nextButton.setImageResource(rtl ? R.drawable.kjsdkgsfg : R.drawable.kgjdlfg);
            final LinearLayout tabLayout = view.findViewById(R.id.TabLayout);
            // Adds one 8dp dot per step. The scroll listener relies on the dot at index j matching
            // step j.
            for (int i = 0; i < steps.length; i++) {
                ImageView imageView = (ImageView) LayoutInflater.from(AppWidgetHelper.getApplication()).inflate(R.layout.vhsjdhfk, tabLayout, false);
                imageView.setImageResource(R.drawable.kgjskgn);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = WeatherUtils.dpToPx(AppWidgetHelper.getApplication(), 8);
                layoutParams.width = WeatherUtils.dpToPx(AppWidgetHelper.getApplication(), 8);
                imageView.setLayoutParams(layoutParams);
                tabLayout.addView(imageView);
            }
            final TextView stepTextView = view.findViewById(R.id.tv_step);
            final PageRecyclerView pageRecyclerView = view.findViewById(R.id.PageRecyclerView);
            pageRecyclerView.setOnScrollToPositionListener(new PageRecyclerView.OnScrollToPositionListener() {
                @Override
                public void onScrolled(int position, float progress) {
                }

                @Override
                public void onScrollToPosition(int position) {
                    // position indexes steps directly, so it must stay within 0 to 3. Previous is
                    // hidden on the first page and next on the last; for example, position 3 of
                    // four steps hides next.
                    stepTextView.setText(steps[position].textRes);
                    if (position == 0) {
                        previousButton.setVisibility(View.INVISIBLE);
                    } else {
                        previousButton.setVisibility(View.VISIBLE);
                    }

                    if (position == steps.length - 1) {
                        nextButton.setVisibility(View.INVISIBLE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                    }

                    for (int j = 0; j < tabLayout.getChildCount(); j++) {
                        if (position == j) {
                            ((ImageView) tabLayout.getChildAt(j)).setImageResource(R.drawable.kgjskgn);
                        } else {
                            ((ImageView) tabLayout.getChildAt(j)).setImageResource(R.drawable.kgjsgl);
                        }
                    }
                }
            });
            // Each page is a full-size image padded 8dp at the sides and 5dp at top and bottom.
            // The item count equals steps.length, which keeps pages and dots aligned.
            pageRecyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                    final ImageView imageView = new ImageView(AppWidgetHelper.getApplication());
                    imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setPadding(WeatherUtils.dpToPx(AppWidgetHelper.getApplication(), 8), WeatherUtils.dpToPx(AppWidgetHelper.getApplication(), 5), WeatherUtils.dpToPx(AppWidgetHelper.getApplication(), 8), WeatherUtils.dpToPx(AppWidgetHelper.getApplication(), 5));
                    return new RecyclerView.ViewHolder(imageView) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                    ImageView imageView = (ImageView) viewHolder.itemView;
                    AppWidgetHelper.setImageResource(
                            getContext(),
                            imageView,
                            steps[position].imageRes
                    );
                }

                @Override
                public int getItemCount() {
                    return steps.length;
                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No bounds check is needed here, because previous is invisible on the first
                    // page and next on the last, so a click can only move to a valid page.
                    pageRecyclerView.scrollToPage(pageRecyclerView.getCurrentPosition() - 1);
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageRecyclerView.scrollToPage(pageRecyclerView.getCurrentPosition() + 1);
                }
            });
            // Starts on the first page with previous hidden, then asks the pager to report its
            // current position to the listener.
            previousButton.setVisibility(View.INVISIBLE);
            pageRecyclerView.scrollToPage(0);
            pageRecyclerView.notifyPositionChanged();
            return view;
        }

        /**
         * Pairs the image and the text resource shown for one page.
         */
        class GuideStep {
            int imageRes;
            int textRes;

            GuideStep(int imageRes, int textRes) {
                this.imageRes = imageRes;
                this.textRes = textRes;
            }
        }
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            // Unregisters from the activity that onAttach registered with, when one is still
            // attached.
            getActivity().unregisterReceiver(styleReceiver);
        }
        super.onDestroy();
    }
}
