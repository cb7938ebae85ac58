/*
 * Animates RecyclerView children so the child holding focus grows to a set scale and the others
 * return to 1.0. The check runs whenever the layout asks this decoration for item offsets.
 */
package tv.garrorel.app.presentation.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FocusScaleItemDecoration extends RecyclerView.ItemDecoration {

    private final float mScaleFactor;
    /**
     * Milliseconds, as passed to ViewPropertyAnimator.setDuration.
     */
    private final int mTransitionDuration;

    public FocusScaleItemDecoration(float scaleFactor, int transitionDuration) {
        this.mScaleFactor = scaleFactor;
        this.mTransitionDuration = transitionDuration;
    }

    // Scales the focused child up and resets every other child to its normal size
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offsets stay as the superclass sets them, so no spacing is added.
        super.getItemOffsets(outRect, view, parent, state);
        // The focused child is the direct child that contains focus, so focus on a nested view
        // still counts.
        if (parent.getFocusedChild() == view) {
            view.animate().scaleX(mScaleFactor).scaleY(mScaleFactor).setDuration(this.mTransitionDuration).start();
        } else {
            view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(this.mTransitionDuration).start();
        }
    }
}
