package com.cyledex.screenstream.recording.glutils;

import android.opengl.Matrix;

import java.nio.FloatBuffer;

/** A rectangle that covers the whole viewport and draws one texture on it with a program. */
public class FullFrameRect {
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final FloatBuffer VERTEX_BUFFER = GlUtil.createFloatBuffer(VERTICES);
    private static final FloatBuffer TEX_BUFFER = GlUtil.createFloatBuffer(TEX_COORDS);

    private Texture2dProgram program;
    private final float[] mvpMatrix = new float[16];

    public FullFrameRect(Texture2dProgram program) {
        this.program = program;
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public void release() {
        if (program != null) {
            program.release();
            program = null;
        }
    }

    public void updateFilter(int filter) {
        program.setFilter(filter);
    }

    public void setScale(float scaleX, float scaleY) {
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1f);
    }

    /** Mirrors the picture left to right, or with false upside down. */
    public void flipMatrix(boolean horizontal) {
        Matrix.scaleM(mvpMatrix, 0, horizontal ? -1f : 1f, horizontal ? 1f : -1f, 1f);
    }

    public int createTextureObject() {
        return program.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        program.draw(mvpMatrix, VERTEX_BUFFER, 4, 2, 8, texMatrix, TEX_BUFFER, textureId, 8);
    }
}
