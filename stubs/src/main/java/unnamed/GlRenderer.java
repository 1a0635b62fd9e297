/* Stand-in for GPUImage's GPUImageFilter (an AAR): the base filter; the filters here draw nothing of their own, the frame is cleared. */
package unnamed;

public class GlRenderer {
    /** Called on the GL thread when the filter becomes the drawn one. */
    public void init() {
    }

    public void onOutputSizeChanged(int width, int height) {
    }
}
