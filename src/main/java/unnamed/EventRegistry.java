package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: a thin singleton over EventBus.getDefault().
 */
public class EventRegistry {
    private static final EventRegistry instance = new EventRegistry();

    public static EventRegistry getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
