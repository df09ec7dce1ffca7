/*
 * Slides a row's view over 500 ms along Y, from 200 pixels below its place (or above, when
 * goesDown is false) back to its place.
 */
package wellebex.projectftwo;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;

/** Slides a row in from below while the list goes down, and from above while it goes up. */
public class AnimationUtil {
    public static void animate(RecyclerView.ViewHolder holder, boolean goesDown) {
        ObjectAnimator.ofFloat(holder.itemView, "translationY", goesDown ? 200 : -200, 0).setDuration(500).start();
    }
}
