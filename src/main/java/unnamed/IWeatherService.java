package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls MainActivity makes on WeatherService through its binder. Shaped as the aidl tool generates
 * it, for a service running in the caller's process: the binder is handed over as it is, so no
 * transaction is ever marshalled.
 */
public interface IWeatherService extends IInterface {

    /** Local-side stub; WeatherService.WeatherBinder extends it. */
    abstract class Stub extends Binder implements IWeatherService {
        private static final String DESCRIPTOR = "unnamed.IWeatherService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder, or null when the binder is null or does not come from
         * this process.
         */
        public static IWeatherService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWeatherService) {
                return (IWeatherService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void refreshWeather() throws RemoteException;

    void noOp() throws RemoteException;

    void startWeatherUpdate() throws RemoteException;

    void refreshStatus() throws RemoteException;
}
