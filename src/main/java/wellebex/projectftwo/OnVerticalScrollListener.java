/*
 * Checks after every scroll event whether the list can still move down. Subclasses override the
 * empty onScrolledToBottom, which can fire many times while the list rests at its end.
 */
package wellebex.projectftwo;

import android.support.v7.widget.RecyclerView;

/** Calls onScrolledToBottom whenever the list can scroll no further down. */
public class OnVerticalScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!recyclerView.canScrollVertically(1)) {
            onScrolledToBottom();
        }
    }

    public void onScrolledToBottom() {
    }
}
