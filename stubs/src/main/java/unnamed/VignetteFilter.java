/* Stand-in for GPUImage's GPUImageVignetteFilter (an AAR); it keeps its settings and draws nothing of its own. */
package unnamed;

import android.graphics.PointF;

public class VignetteFilter extends GlRenderer {
    public final PointF center;
    public final float[] color;
    public final float start;
    public final float end;

    public VignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }
}
