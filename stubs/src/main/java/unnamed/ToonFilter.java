/* Stand-in for GPUImage's GPUImageToonFilter (an AAR); it draws nothing of its own. */
package unnamed;

public class ToonFilter extends GlRenderer {
}
