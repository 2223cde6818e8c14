package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Header row (item type 0) of the "more info" list: a title and the one content row it expands to.
 */
public class DetailInfoItem implements zp, zi.IExpandable<zp> {

    private String title;
    private boolean expanded;
    private final List<zp> subItems = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The content row shown under this header; replaces any earlier one. */
    public void setContent(DetailInfoContent content) {
        subItems.clear();
        subItems.add(content);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<zp> getSubItems() {
        return subItems;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
