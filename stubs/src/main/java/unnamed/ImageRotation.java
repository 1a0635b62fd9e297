/* Stand-in for GPUImage's Rotation enum (an AAR). */
package unnamed;

public enum ImageRotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
