/*
 * Wraps a view in a RelativeLayout. The wrapper takes over the child's layout params and stretches
 * the child to fill it. It saves and restores only its own state, not its children's, and reports
 * every focus request as handled without moving focus.
 */
package beltaza;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ViewWrapper extends RelativeLayout {

    public static ViewGroup wrap(View child) {
        final ViewWrapper viewWrapper = new ViewWrapper(child.getContext());
        // The params are moved before the child is added. The child must not already have a
        // parent, since addView would then throw.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params != null) {
            viewWrapper.setLayoutParams(params);
        }
        child.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewWrapper.addView(child);
        return viewWrapper;
    }

    public ViewWrapper(Context context) {
        super(context);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Child state is neither saved nor restored, so children with the same ids in several
        // wrappers cannot overwrite each other's saved state.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Returning true without calling super reports focus as taken while leaving it where it
        // is.
        return true;
    }
}
