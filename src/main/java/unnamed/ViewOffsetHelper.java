/*
 * Keeps a view shifted by a chosen offset from its laid-out position.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewOffsetHelper {

	public final View view;

	public int layoutTop;
	public int layoutLeft;
	public int topOffset;
	public int leftOffset;

	public ViewOffsetHelper(View view) {
		this.view = view;
	}

	public void applyOffsets() {
		// Moves by the target offset minus the current shift. For example, with layoutTop 100, a
		// current top of 110 and topOffset 25, the view moves by 25 - 10 = 15 and lands at 125.
		ViewCompat.offsetTopAndBottom(view, topOffset - (view.getTop() - layoutTop));
		ViewCompat.offsetLeftAndRight(view, leftOffset - (view.getLeft() - layoutLeft));
	}

	public boolean setTopOffset(int offset) {
		// Returns false and moves nothing when the offset is unchanged.
		if (topOffset != offset) {
			topOffset = offset;
			applyOffsets();
			return true;
		}
		return false;
	}
}
