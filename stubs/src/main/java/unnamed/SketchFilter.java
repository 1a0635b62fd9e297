/* Stand-in for GPUImage's GPUImageSketchFilter (an AAR); it draws nothing of its own. */
package unnamed;

public class SketchFilter extends GlRenderer {
}
