package unnamed;

/**
 * An item of a city page that loads its content while the page is shown and releases it when the
 * page is left.
 */
public interface ListItem {
    void load();

    void release();
}
