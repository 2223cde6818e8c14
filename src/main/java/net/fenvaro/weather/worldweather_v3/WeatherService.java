/*
 * Keeps a foreground notification that shows the selected city's current weather, refreshes the
 * app widgets, and runs background fetches that replace each city's stored daily and hourly
 * forecasts. Bound clients call through WeatherBinder, which forwards to the service's private
 * methods. A receiver registered in onCreate reacts to custom notify actions and the minute tick.
 * onStartCommand reschedules the service with an alarm about ten minutes ahead and checks whether
 * an automatic update is due. Work runs on TaskExecutor: notifyTask draws the notification, and
 * weatherTask calls updateWeather. Both read and write the shared WeatherUtils.weatherItems city
 * list, which is filled from CityRepository when it is empty.
 */
package net.fenvaro.weather.worldweather_v3;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.IWeatherService;
import unnamed.CityRepository;
import unnamed.WeatherDao;
import unnamed.HourlyDao;
import unnamed.City;
import unnamed.DayWeather;
import unnamed.WeatherFetcherFactory;
import unnamed.WeatherFetcher;
import unnamed.SettingsManager;
import unnamed.WeatherUtils;
import unnamed.TaskExecutor;
import unnamed.AppWidgetHelper;

import weather.forecast.barometer.temperature.R;

public class WeatherService extends Service {
    /**
     * Used as the notification id for startForeground, notify and cancel, and, as the string "1",
     * as the channel id.
     */
    private final int notifyId = 1;
    private final IBinder binder = new WeatherBinder(this);
    /**
     * Created with no looper argument, so it posts to the thread that constructs the service. The
     * receiver uses it to debounce its actions.
     */
    private Handler handler = new Handler();
    private Time time = null;
    private AlarmManager alarmManager = null;
    private NotificationManager notificationManager;
    private Notification notification;

    public static final String TAG = "WeatherService";

    public WeatherService() {

    }
    /**
     * Kept so the next onStartCommand or the close action can cancel the pending restart alarm
     * before a new one is set.
     */
    private PendingIntent alarmIntent;

    // Holds the service weakly so the binder does not keep it alive
    static class WeatherBinder extends IWeatherService.Stub {

        /**
         * Each binder method reads this and does nothing, or throws, once the service has been
         * collected.
         */
        WeakReference<WeatherService> serviceRef = null;

        WeatherBinder(WeatherService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void refreshWeather() {
            WeatherService service = serviceRef != null ? serviceRef.get() : null;
            if (service != null) {
                service.refreshNotification();
            }
        }

        @Override
        public void noOp() {

        }

        @Override
        public void startWeatherUpdate() throws RemoteException {
            // Unlike the other methods, a collected service is reported to the caller as a
            // RemoteException instead of being ignored.
            WeatherService service = serviceRef != null ? serviceRef.get() : null;
            if (service == null) {
                throw new RemoteException("Service has been GC!");
            }
            service.startWeatherUpdate();
        }

        @Override
        public void refreshStatus() {
            WeatherService service = serviceRef != null ? serviceRef.get() : null;
            if (service != null) {
                service.refreshStatus();
            }
        }
    }

    /**
     * Does nothing while notifications are disabled in settings, so neither the placeholder nor
     * the full notification is posted. Otherwise notifyTask runs showNotification off the calling
     * thread.
     */
    private void refreshNotification() {
        if (SettingsManager.getInstance(this).isNotificationEnabled()) {
            TaskExecutor.getInstance().execute(notifyTask);
            TaskExecutor.getInstance().execute(emptyTask);
        }
    }

    /**
     * Scans at most the first 30 entries returned by getRunningServices and matches on this
     * class's name. It returns false when the system service is unavailable.
     */
    public static boolean isServiceRunning(Context context) {
        boolean serviceRunning = false;
        String className = WeatherService.class.getName();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningServiceInfo> runningService = am
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); ++i) {
            if (runningService.get(i).service.getClassName().equals(className)) {
                serviceRunning = true;
                break;
            }
        }

        return serviceRunning;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        // Both hours are taken when the receiver object is built, which is during service
        // construction. startHour never changes afterwards.
        private int startHour = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);
        private int lastHour = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Removing before posting debounces the action. A burst of open broadcasts within one
            // second leads to a single notification refresh.
            if (action.equals("V3_OPEN_NOTIFY_ACTION")) {
                handler.removeCallbacks(updateTask);
                handler.postDelayed(updateTask, 1000L);
            } else if (action.equals("V3_CLOSE_NOTIFY_ACTION")) {
                // notificationManager is only assigned in showNotification. If no notification was
                // ever shown, the method returns here without cancelling the alarm either.
                if (notificationManager == null) {
                    return;
                }

                notificationManager.cancel(notifyId);

                // Cancelling the alarm as well stops onStartCommand from re-posting the
                // notification and rescheduling itself.
                WeatherService.this.stopForeground(true);

                if (alarmIntent != null) {
                    alarmManager.cancel(alarmIntent);
                }

            } else if (action.equals("V3_NOTIFY_CHANGE")) {
                // Debounced for 1.5 seconds like the open action. refreshTask redraws both the
                // notification and the widgets.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 1500L);
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                android.util.Log.d("TAG", "tag");
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                // The check uses the absolute hour-of-day difference. For example, a start at hour
                // 3 and a current hour of 21 gives 18, and so does a start at 20 with a current
                // hour of 2. It is true on every tick while the difference holds. The running flag
                // and the 30-minute age check in updateWeather keep that from repeating fetches.
                if (Math.abs(calendar.get(Calendar.HOUR_OF_DAY) - startHour) >= 18) {
                    android.util.Log.i("TAG", "update weather");
                    startWeatherUpdate();
                }
                // Refreshes the notification and widgets once per hour change, on the first tick
                // of the new hour.
                if (lastHour != calendar.get(Calendar.HOUR_OF_DAY)) {
                    refresh();
                }
                lastHour = calendar.get(Calendar.HOUR_OF_DAY);
            }
        }
    };

    public Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };
    Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            showNotification();
        }
    };

    /**
     * Unlike updateTask, this also refreshes the widgets.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            refreshNotification();
        }
    };


    /**
     * Runs on a TaskExecutor thread. It posts a placeholder and enters the foreground first. It
     * then loads the city list and the stored weather, and replaces the notification with a custom
     * layout. It leaves the placeholder showing when there are no cities or no stored weather.
     */
    private void showNotification() {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O. Creating a channel with an id that already exists
        // does not create a second one, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(notifyId), "weather", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(this, MainActivity.class);
        // A placeholder notification is posted and startForeground called before any database
        // reads. The full notification below later replaces it under the same id.
        notification = new NotificationCompat.Builder(this,
                String.valueOf(notifyId))
                .setSmallIcon(R.mipmap.nvbvsdfds)
                .setAutoCancel(false)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("....")
                .setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .build();
        // Makes the notification ongoing and not removable by the user's clear action.
        notification.flags |= Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;
        // Replaces the content intent built above with one carrying no extras.
        notification.contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);
        // A failure here is only printed, so the method still goes on to build and post the full
        // notification.
        try {
            startForeground(notifyId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prefers the in-memory list and falls back to the repository. The result is written back
        // so later callers and weatherTask share it.
        List<City> mWeatherItems = WeatherUtils.weatherItems;
        if (mWeatherItems == null || mWeatherItems.size() <= 0) {
            mWeatherItems = CityRepository.getInstance(getApplicationContext()).getCities();
            if (mWeatherItems == null || mWeatherItems.size() <= 0) {
                return;
            }
        }
        WeatherUtils.weatherItems = mWeatherItems;

        int currChoosePos = SettingsManager.getInstance(getApplicationContext()).getCurrentCityIndex();

        // Falls back to the first city when the saved index is past the end. For example, with 3
        // cities, a saved index of 5 becomes 0.
        if (currChoosePos >= WeatherUtils.weatherItems.size()) {
            currChoosePos = 0;
        }
        if (SettingsManager.getInstance(getApplicationContext()).isNotificationEnabled()) {

            DayWeather current = WeatherDao.getInstance(getApplicationContext())
                    .getDayWeather(WeatherUtils.weatherItems.get(currChoosePos).getId());
            // A city with no stored day weather, such as one not yet fetched, keeps the
            // placeholder.
            if (current == null) {
                return;
            }

            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.kdgjgbgffgf);
            remoteViews.setTextViewText(R.id.notifyCity, WeatherUtils.weatherItems.get(currChoosePos).getName());


            String description;
            // appContext is the static field set in onCreate.
            Locale locale = WeatherUtils.getLocale(appContext);
            // The localized text is used only when it is non-empty and the locale is zh-CN, zh-TW,
            // zh-HK, or any ja, ko, ru, es or pt locale. For example, zh-SG or fr falls back to
            // getDescription.
            if (!TextUtils.isEmpty(current.getLocalizedDescription()) &&
                    (locale.getLanguage().equals(new Locale("zh").getLanguage()) && locale.getCountry().equals("CN") ||
                            (locale.getLanguage().equals(new Locale("zh").getLanguage()) && locale.getCountry().equals("TW")) ||
                            (locale.getLanguage().equals(new Locale("zh").getLanguage()) && locale.getCountry().equals("HK")) ||
                            locale.getLanguage().equals(new Locale("ja").getLanguage()) || locale.getLanguage().equals(new Locale("ko").getLanguage()) ||
                            locale.getLanguage().equals(new Locale("ru").getLanguage()) || locale.getLanguage().equals(new Locale("es").getLanguage()) ||
                            locale.getLanguage().equals(new Locale("pt").getLanguage()))) {
                description = current.getLocalizedDescription();
            } else {
                description = current.getDescription();
            }
            remoteViews.setTextViewText(R.id.notifyDesc, description);


            int current_temp;
            if (SettingsManager.getInstance(getApplicationContext()).isCelsius()) {
                current_temp = current.getTempCelsius();
            } else {
                current_temp = current.getTempFahrenheit();
            }
            remoteViews.setTextViewText(R.id.notifyTemp, current_temp + "°");
            remoteViews.setImageViewResource(R.id.notifyIcon, WeatherUtils.getWeatherIcon(
                    current.getWeatherCode(), current.getSunrise(), current.getSunset()));

            // The large icon comes from a layer drawable: the weather bitmap is swapped into one
            // layer, then the whole drawable is rendered into a bitmap of its intrinsic size.
            LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.jkhg);
            BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), WeatherUtils.getWeatherIconForCode(current.getWeatherCode(), true)));
            layerDrawable.setDrawableByLayerId(R.id.notification_icon, drawable);

            Bitmap bitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            layerDrawable.draw(canvas);


            // Only the full notification carries the cityId extra. Request code 1 with
            // FLAG_CANCEL_CURRENT replaces the placeholder's pending intent, so the new extra is
            // the one delivered.
            intent.putExtra("cityId", WeatherUtils.weatherItems.get(currChoosePos).getId());
            notification = new NotificationCompat.Builder(this,
                    String.valueOf(notifyId))
                    .setSmallIcon(R.mipmap.nvbvsdfds)
                    .setLargeIcon(bitmap)
                    .setAutoCancel(false)
                    .setCustomContentView(remoteViews)
                    .setContentTitle(current_temp + "° " + description)
                    .setContentText(WeatherUtils.weatherItems.get(currChoosePos).getName())
                    .setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .build();

            try {
                // Posting under the same id replaces the placeholder shown by startForeground.
                notificationManager.notify(notifyId, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    Runnable weatherTask = new Runnable() {
        // volatile so that the reset in finally is seen by the executor thread that next runs the
        // task.
        volatile boolean running = false;

        void doUpdate() {
            // Falls back to the stored city list, as showNotification does, so an update asked for
            // in a fresh process (a widget binding the service, the alarm) has cities to update.
            if (WeatherUtils.weatherItems == null || WeatherUtils.weatherItems.size() <= 0) {
                WeatherUtils.weatherItems = CityRepository.getInstance(getApplicationContext()).getCities();
            }
            if (WeatherUtils.weatherItems != null && WeatherUtils.weatherItems.size() > 0) {
                updateWeather(getApplication());
                android.util.Log.d(TAG, "run1: weather updating");
                // Broadcast after every pass that had cities, even when no city was old enough to
                // refetch.
                Intent updateIntent = new Intent("V3_UPDATE_WHEN_OPEN");
                sendBroadcast(updateIntent);
            }
        }

        @Override
        public void run() {
            // 已有更新在执行时直接跳过
            synchronized (this) {
                if (running) {
                    return;
                }
                running = true;
            }
            try {
                doUpdate();
            } catch (Exception e) {
            } finally {
                running = false;
            }
        }
    };


    /**
     * 更新所有城市的天气
     *
     * @param context the ApplicationContext
     */
    public static void updateWeather(Context context) {
        // The class lock serializes calls from weatherTask and any other caller, so two passes
        // never delete and insert the same city's rows at once.
        synchronized (WeatherService.class) {
            WeatherFetcher provider = WeatherFetcherFactory.create(context);
            List<DayWeather> dayList = null;
            Calendar calendar = Calendar.getInstance();
            // 读取城市列表
            List<City> mWeatherItems = WeatherUtils.weatherItems;
            CityRepository mCityRepository = CityRepository.getInstance(context);
            // When the saved language differs from the current one, every city is refetched
            // whatever its age.
            boolean sameLanguage = SettingsManager.getSavedLanguage(context).equals(SettingsManager.getInstance(context).getCurrentLanguage());
            SettingsManager.getInstance(context).isAutoLocation();
            for (int index = 0; index < mWeatherItems.size(); index++) {
                City info = mWeatherItems.get(index);

                String lastTime = info.getLastUpdateTime();
                // "yyyy-MM-dd hh:mm a"
                long diff = 0L;
                // Uses 12-hour time with an AM/PM marker. Locale.US lets the marker parse on any
                // device locale, and the update time written below must use the same pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                Date d = null;
                try {
                    d = sdf.parse(lastTime);
                    android.util.Log.d(TAG, "updateWeather: lastUpdateTime=" + lastTime);
                    diff = d.getTime();
                } catch (ParseException ignore) {
                }

                long currentTime = System.currentTimeMillis();
                // Example: a stored time 45 minutes old gives diff 2,700,000 ms, past the
                // 1,800,000 ms threshold, so the city refetches. At 10 minutes old, diff is
                // 600,000 and the city is skipped unless the language changed.
                diff = currentTime - diff;
                // Refetches when the saved language differs from the current one, when the last
                // update is 30 minutes old or more, or when it lies in the future after a clock
                // change. If the stored time did not parse, diff stays 0, so the age becomes the
                // full epoch time and the city always updates.
                if ((!sameLanguage) || ((diff >= 30 * 60 * 1000) || diff < 0)) {

                    // With no provider, dayList stays null, because it is reset after each city,
                    // and every city is skipped.
                    if (provider != null) {
                        dayList = provider.fetch(info.getLatitude(), info.getLongitude(), null);
                    }
                    // A failed or empty fetch keeps the city's old rows and update time, so the
                    // city is retried on the next pass.
                    if (dayList == null || dayList.size() <= 0) {
                        continue;
                    }

                    int cityId = info.getId();
                    WeatherDao weatherDao = WeatherDao.getInstance(context);
                    HourlyDao hourlyDao = new HourlyDao(context);

                    // 根据时间从小到大排序，确保当前天气在第一个
                    Collections.sort(dayList, new Comparator<Object>() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            DayWeather first = (DayWeather) lhs;
                            DayWeather second = (DayWeather) rhs;
                            return first.getDate().compareTo(second.getDate());
                        }
                    });

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    // Old day and hourly rows are removed before the inserts, so a city never
                    // mixes days from two fetches.
                    weatherDao.deleteByCityId(cityId);
                    hourlyDao.deleteByCityId(cityId);
                    for (int i = 0; i < dayList.size(); i++) {
                        DayWeather day = dayList.get(i);
                        day.setCityId(cityId);
                        // 设置星期
                        try {
                            calendar.setTime(format.parse(day.getDate()));
                            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the stored
                            // weekday is 0 for Sunday through 6 for Saturday. When the date does
                            // not parse, the weekday is left unset.
                            day.setWeekday(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                        } catch (ParseException e) {
                            // ignore
                        }
                        // The returned row id links this day's hourly rows to it.
                        int dayId = weatherDao.insert(day);
                        hourlyDao.insert(cityId, dayId, day.getHourlyList());
                        // After the sort, the first entry is the earliest day. It becomes the
                        // city's cached current weather, together with its database id.
                        if (i == 0) {// 写入当前存储城市的局部变量
                            day.setId(dayId);
                            info.setWeather(day);
                        }
                    }
                    // Resetting dayList means the next city starts from null, so a skipped fetch
                    // hits continue instead of reusing this list.
                    dayList.clear();
                    dayList = null;
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                    String curUpdateTime = sdf1.format(new Date());
                    // Written both to the in-memory city and to the repository, so the next age
                    // check works in this process and in a new one.
                    info.setLastUpdateTime(curUpdateTime);
                    mCityRepository.updateLastUpdateTime(cityId, curUpdateTime);
                }
            }
        }
    }


    /**
     * Redraws the notification and the widgets without fetching new weather.
     */
    private void refresh() {
        // 更新widget
        refreshNotification();
        AppWidgetHelper.refreshWidgets();
    }

    /**
     * Only queues weatherTask. If an update is already running, the new request is dropped by the
     * running flag.
     */
    private void startWeatherUpdate() {
        // 调起更新天气任务
        TaskExecutor.getInstance().execute(weatherTask);
    }

    //更新widget
    private void refreshStatus() {
        AppWidgetHelper.refreshWidgets();
    }

    private void autoUpdateIfDue() {

        // The interval is stored as a string of hours. A value that does not parse leaves -1,
        // which turns automatic updates off.
        SharedPreferences sp = getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
        String interval = sp.getString("update_interval", SettingsManager.DEFAULT_UPDATE_INTERVAL);
        int intervalInHours = -1;
        try {
            intervalInHours = Integer.parseInt(interval);
        } catch (Exception ignore) {
        }

        long currTime = System.currentTimeMillis();
        long lastAutoUpdateTime = sp.getLong("auto_update_time", 0);
        long sinceLastAutoUpdate = currTime - lastAutoUpdateTime;

        if (intervalInHours < 0) {
            // 不需要自动更新
            return;
        }

        // 超时未自动更新或超过24小时未更新天气
        if (sinceLastAutoUpdate >= intervalInHours * 60 * 60 * 1000 || sinceLastAutoUpdate >=  24 * 60 * 60 * 1000) {
            // The time is saved only when the network check passes and the update is started, so a
            // start without a usable network tries again on the next start.
            if (SettingsManager.getInstance(getApplicationContext()).isWifiOnly()) {
                if (WeatherUtils.isWifiEnabled(getApplicationContext()) && WeatherUtils.isNetworkAvailable(getApplicationContext())) {
                    // 保存自动更新时间
                    SettingsManager.getInstance(getApplicationContext()).setAutoUpdateTime(currTime);
                    startWeatherUpdate();
                }
            } else if (WeatherUtils.isNetworkAvailable(getApplicationContext())) {
                // 保存自动更新时间
                SettingsManager.getInstance(getApplicationContext()).setAutoUpdateTime(currTime);
                startWeatherUpdate();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The time tick broadcast can only be received by a receiver registered at runtime, so the
        // service registers it here. The receiver handles no branch for ACTION_TIME_CHANGED.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("V3_OPEN_NOTIFY_ACTION");
        intentFilter.addAction("V3_CLOSE_NOTIFY_ACTION");
        intentFilter.addAction("V3_NOTIFY_CHANGE");
        //捕获系统时间变化广播
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        //捕获系统设置时间变化广播
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(receiver, intentFilter);


        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Stored in the static field so that showNotification can resolve the locale from an
        // application context.
        appContext = getApplicationContext();
    }

    public static Context appContext;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the receiver is released here. A pending alarm can still start the service again.
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start, including the starts fired by this method's own alarm, so the
        // notification is redrawn about every ten minutes.
        refreshNotification();

        if (time == null) {
            time = new Time();
        }
        time.setToNow();
        // Aims at second zero of a minute about ten minutes ahead. Example: at second 20 the delay
        // is (60 − 20) × 1000 + 540,000 = 580,000 ms, which is 40 s to the next minute plus 9
        // minutes.
        long delay = (60 - time.second) * 1000 + (9 * 60 * 1000);

        try {
            // Cancelling first leaves at most one restart alarm pending.
            if (alarmIntent != null) {
                alarmManager.cancel(alarmIntent);
            }
            Intent startIntent = new Intent(BaseApplication.getInstance(), this.getClass());
            alarmIntent = PendingIntent.getService(this, 123, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP measures wall-clock time and can wake the device. Since KitKat, set may
            // deliver the alarm later than asked.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, alarmIntent);
        } catch (Exception e) {
            android.util.Log.e(TAG, "onStartCommand: ", e);
        }

        // 更新widget
        AppWidgetHelper.refreshWidgets();

        // 自动更新天气信息
        try {
            // Any exception from the auto-update check is dropped so that the start still
            // completes and returns its restart mode.
            autoUpdateIfDue();
        } catch (Exception e) {
            // ignore
        }

        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;

    }
}
