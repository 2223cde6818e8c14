package unnamed;

/**
 * A list item that can be opened; an open item is not reloaded under the user.
 */
public interface ExpandableItem {
    boolean isExpanded();
}
