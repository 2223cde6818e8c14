/**
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity
 * (com.chad.library.adapter.base.entity, not served here): a row that names its view type.
 */
package unnamed;

public interface zp {
    int getItemType();
}
