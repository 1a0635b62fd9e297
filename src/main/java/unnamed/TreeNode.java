/*
 * Plain mutable node holding size, offset, clipping, color data, an index range, child entries and
 * a link to its parent entry, with no behavior of its own.
 */
package unnamed;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    public NodeEntry parent;

    public int width;

    public int height;

    public boolean clipped;

    public int offsetX;

    public int offsetY;

    @ColorInt
    public int color;

    @ColorInt
    public int[] colors = null;

    public int startIndex = 0;

    public int endIndex = 0;

    public final List<NodeEntry> children = new ArrayList<>();
}
