package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import net.fenvaro.weather.worldweather_v3.WeatherService;

/**
 * Binds an activity to WeatherService. The token returned by bind is what unbind needs.
 */
public class ServiceBinder {

    /** One binding: the context that bound and its connection. */
    public static class ServiceBinding {
        private final Context context;
        private final ServiceConnection connection;

        ServiceBinding(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created when it is not running. Returns null
     * when the service cannot be bound.
     */
    public static ServiceBinding bind(Activity activity, ServiceConnection connection) {
        Intent intent = new Intent(activity, WeatherService.class);
        if (activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return new ServiceBinding(activity, connection);
        }
        return null;
    }

    /**
     * A null token (nothing bound yet) is ignored.
     */
    public static void unbind(ServiceBinding binding) {
        if (binding == null) {
            return;
        }
        binding.context.unbindService(binding.connection);
    }
}
