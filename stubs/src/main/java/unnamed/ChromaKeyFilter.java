/* Stand-in for GPUImage's GPUImageChromaKeyBlendFilter (an AAR); it keeps its settings and draws nothing of its own. */
package unnamed;

public class ChromaKeyFilter extends GlRenderer {
    public float thresholdSensitivity;
    public float smoothing;
    public final float[] colorToReplace = new float[3];

    public void setThresholdSensitivity(float thresholdSensitivity) {
        this.thresholdSensitivity = thresholdSensitivity;
    }

    public void setSmoothing(float smoothing) {
        this.smoothing = smoothing;
    }

    public void setColorToReplace(float red, float green, float blue) {
        colorToReplace[0] = red;
        colorToReplace[1] = green;
        colorToReplace[2] = blue;
    }
}
