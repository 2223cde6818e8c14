package unnamed;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Header row (item type 0) of the "more info" list: a title and the one content row it expands to.
 */
public class DetailInfoItem implements MultiItemEntity, IExpandable<MultiItemEntity> {

    private String title;
    private boolean expanded;
    private final List<MultiItemEntity> subItems = new ArrayList<>();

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
    public List<MultiItemEntity> getSubItems() {
        return subItems;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
