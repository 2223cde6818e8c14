/*
 * Declares a callback reporting an index becoming selected or unselected.
 */
package unnamed;

public class SelectionListeners {

    public interface OnSelectionChangeListener {

        void onSelected(int index);

        void onUnselected(int index);
    }
}
