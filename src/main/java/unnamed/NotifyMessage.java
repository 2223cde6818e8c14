package unnamed;

/**
 * Event posted on the EventBus; its type names what happened, e.g. "notifyDataSetChanged".
 */
public class NotifyMessage {
    private final String type;

    public NotifyMessage(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
