/*
 * OpenGL ES 2.0 helpers: shader compiling and program linking, error checks that log and throw,
 * direct float buffers for vertex data, and 2D textures built from text, drawables, image files or
 * bitmaps. Every method issues GL calls, so it must run on a thread with a current GL context. The
 * texture builders paint into an ARGB_8888 bitmap and upload it with GLUtils.texImage2D. Several
 * create methods only generate a texture name and then delegate to an update method, which rebinds
 * an existing name passed in a one-element array and re-uploads, so overlay content can be
 * refreshed under the same name. Position codes 0 to 4 pick a corner or the center; any other
 * value leaves the bitmap transparent.
 */
package com.cyledex.screenstream.recording.glutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class GlUtil {

    private GlUtil() {
    }

    /**
     * Returns a linked program name, or 0 when either shader fails to compile or the link fails;
     * on link failure the program is deleted. The shader objects stay attached and are not deleted
     * here.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }
        int program = glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            Log.e("GlUtil", "Could not create program");
        }
        glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        glLinkProgram(program);
        int[] linkStatus = new int[1];
        // glLinkProgram reports nothing by itself, so success is read back through GL_LINK_STATUS.
        glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("GlUtil", "Could not link program: ");
            Log.e("GlUtil", GLES20.glGetProgramInfoLog(program));
            glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Creates and compiles one shader and returns its name, or 0 on a compile error, which
     * createProgram treats as failure.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] compiled = new int[1];
        glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("GlUtil", "Could not compile shader " + shaderType + ":");
            // The info log is read before glDeleteShader, since it is no longer available once the
            // shader is deleted.
            Log.e("GlUtil", " " + glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    public static void checkGlError(String op) {
        // glGetError returns one pending error flag and clears it; any nonzero value is logged and
        // thrown, e.g. "glCreateProgram: glError 0x500".
        int error = GLES20.glGetError();
        if (error != 0) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            Log.e("GlUtil", msg);
            throw new RuntimeException(msg);
        }
    }

    public static void checkLocation(int location, String label) {
        // Attribute and uniform lookups return -1 when the name is not an active variable in the
        // linked program.
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float, e.g. 8 coordinates need a 32-byte direct buffer; native byte order
        // is required because GL reads the raw memory.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        // put advances the position, so it is rewound to 0 so that GL reads the data from the
        // first coordinate.
        fb.put(coords);
        ((Buffer) fb).position(0);
        return fb;
    }

    public static void logVersionInfo() {
        Log.i("GlUtil", "vendor  : " + glGetString(GLES20.GL_VENDOR));
        Log.i("GlUtil", "renderer: " + glGetString(GLES20.GL_RENDERER));
        Log.i("GlUtil", "version : " + glGetString(GLES20.GL_VERSION));
    }

    /**
     * Generates one texture name and leaves it bound to the given target with nearest
     * minification, linear magnification and repeat wrapping, so the caller can upload pixels
     * right away.
     */
    public static int createTextureId(int textureTarget) {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        glBindTexture(textureTarget, textures[0]);
        glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        glTexParameterf(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        glTexParameterf(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        return textures[0];
    }

    /**
     * Fixed 256x256 texture with white 32-pixel text whose baseline starts at (16, 112).
     */
    public static int createTextureWithTextContent(String text) {
        // Create an empty, mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        // get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(bitmap);
        // Alpha 0 makes the whole background transparent; the green component has no visible
        // effect.
        canvas.drawARGB(0, 0, 255, 0);
        // Draw the text
        Paint textPaint = new Paint();
        textPaint.setTextSize(32);
        textPaint.setAntiAlias(true);
        textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        canvas.drawText(text, 16, 112, textPaint);
        int textureId =  createTextureId(GL_TEXTURE_2D);
        // Uploads into the texture that createTextureId left bound; the pixels are copied into GL,
        // so the bitmap can be recycled afterwards.
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return textureId;
    }


    /**
     * Generates a new texture name and fills it through updateTextureWithTextContent.
     */
    public static int createTextureWithTextContent(String text, int width, int height, int position) {
        int[] textures = new int[1];

        glGenTextures(1, textures, 0);
        return updateTextureWithTextContent(textures, text, width, height, position);
    }

    /**
     * Redraws text into a transparent width x height bitmap and re-uploads it into the caller's
     * existing texture name; the text is drawn with a white fill and then a 1-pixel black outline
     * so it stays legible on any background.
     */
    public static int updateTextureWithTextContent(int[] originTextures, String text, int width, int height, int position) {
        // Create an empty, mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 255, 0);
        // Draw the text

        Paint textPaint = new Paint();
        textPaint.setTextSize(24);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);

        Paint textBorderPaint = new Paint();
        textBorderPaint.setTextSize(24);
        textBorderPaint.setStyle(Paint.Style.STROKE);
        textBorderPaint.setStrokeWidth(1);
        textBorderPaint.setAntiAlias(true);
        textBorderPaint.setColor(0xff000000);

        // Measured with the stroke paint, which has the same text size as the fill paint; the
        // width is used for right and center alignment.
        int textWidth = (int) (textBorderPaint.measureText(text));
        if (position == 0) { // TOP LEFT
            // Top placements use baseline 24, equal to the text size, so the glyphs sit against
            // the top edge.
            canvas.drawText(text, 0, 24, textPaint);
            canvas.drawText(text, 0, 24, textBorderPaint);
        } else if (position == 1) { // TOP RIGHT
            // Right alignment subtracts the measured width, e.g. width 640 and text 100 wide give
            // x = 540.
            canvas.drawText(text, width - textWidth, 24, textPaint);
            canvas.drawText(text, width - textWidth, 24, textBorderPaint);
        } else if (position == 2) { // BOTTOM RIGHT
            // Bottom placements put the baseline 12 pixels above the bottom edge, leaving room for
            // descenders.
            canvas.drawText(text, width - textWidth, height - 12, textPaint);
            canvas.drawText(text, width - textWidth, height - 12, textBorderPaint);
        } else if (position == 3) { // BOTTOM LEFT
            canvas.drawText(text, 0, height - 12, textPaint);
            canvas.drawText(text, 0, height - 12, textBorderPaint);
        } else if (position == 4) { // CENTER
            // Centered horizontally with the baseline at mid height, e.g. 640x480 with text 100
            // wide gives x = 270, y = 240.
            canvas.drawText(text, (width - textWidth) / 2, height / 2, textPaint);
            canvas.drawText(text, (width - textWidth) / 2, height / 2, textBorderPaint);
        }
        // texImage2D reallocates the storage at the bitmap's size, so width and height may differ
        // between updates of the same name.
        glBindTexture(GL_TEXTURE_2D, originTextures[0]);

        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return originTextures[0];
    }


    /**
     * Draws a drawable resource stretched over a fixed 256x256 transparent bitmap and uploads it
     * as a new repeat-wrapped texture.
     */
    public static int createTextureFromImage(Context context, int drawableId) {
        // Create an empty, mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        // get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 255, 0);
        // Draw the drawable
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, 256, 256);
        drawable.draw(canvas);
        int[] textures = new int[1];
        // Create one texture handler
        GLES20.glGenTextures(1, textures, 0);
        // Bind to the texture in OpenGL
        glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Set basic texture attributes
        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        // Load the bitmap into the texture
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        // Return the identifier of the generated texture ...
        return textures[0];
    }

    /**
     * Uploads a bitmap at its own size into a new repeat-wrapped texture.
     */
    public static int createTextureFromBitmap(Bitmap drawableBmp) {
        int[] textures = new int[1];
        Bitmap bitmap = Bitmap.createBitmap(drawableBmp);
        // Create one texture handler
        GLES20.glGenTextures(1, textures, 0);
        // Bind to the texture in OpenGL
        glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Set basic texture attributes
        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        // Load the bitmap into the texture
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Bitmap.createBitmap(Bitmap) can return the source itself, so only a separate copy is
        // recycled and the caller's bitmap stays usable.
        if (bitmap != drawableBmp) {
            bitmap.recycle();
        }
        // Return the identifier of the generated texture ...
        return textures[0];
    }

    /**
     * Draws the drawable at its intrinsic size pinned to the top-right corner of a width x height
     * canvas, e.g. width 640 and a 64x32 drawable give bounds (576, 0, 640, 32).
     */
    public static int createTextureFromImage(Context context, int drawableId, int width, int height) {
        // Create an empty, mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 255, 0);
        // Draw the drawable
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(width - drawable.getIntrinsicWidth(), 0, width, drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        int[] textures = new int[1];
        // Create one texture handler
        GLES20.glGenTextures(1, textures, 0);
        // Bind to the texture in OpenGL
        glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Set basic texture attributes
        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Load the bitmap into the texture
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        // Return the identifier of the generated texture ...
        return textures[0];
    }

    /**
     * Decodes the file at its own size and uploads it unscaled, so the texture matches the image;
     * if decoding throws or yields null, no name is generated and 0 is returned from the untouched
     * array.
     */
    public static int createFitToTextureFromImage(String imageUrl) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap imgBitmap = null;
        try {
            imgBitmap = BitmapFactory.decodeFile(imageUrl, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] textures = new int[1];
        if (imgBitmap != null) {
            GLES20.glGenTextures(1, textures, 0);
            // Bind to the texture in OpenGL
            glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            // Set basic texture attributes
            glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Load the bitmap into the texture
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, imgBitmap, 0);
            imgBitmap.recycle();
        }
        // Return the identifier of the generated texture ...
        return textures[0];
    }


    /**
     * Decodes an image, shrinks it to fit inside width x height keeping its aspect ratio, places
     * it by position on a transparent canvas and uploads the canvas as a new texture.
     */
    public static int createTextureFromImage(String imageUrl, int width, int height, int position) {
        // Create an empty, mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(bitmap);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            Bitmap imgBitmap = BitmapFactory.decodeFile(imageUrl, opts);
            float maxScale;
            float scaleWidth = ((float) width) / imgBitmap.getWidth();
            float scaleHeight = ((float) height) / imgBitmap.getHeight();
            // The smaller ratio fits both sides; e.g. a 1280x720 image into 640x480 gives 0.5 and
            // 0.667, so 0.5 and a 640x360 result.
            maxScale = Math.min(scaleWidth, scaleHeight);
            // Only downscaling happens; an image already smaller than the canvas keeps its size.
            if (maxScale < 1.0f) {
                imgBitmap = Bitmap.createScaledBitmap(imgBitmap,
                        Math.round(imgBitmap.getWidth() * maxScale), Math.round(imgBitmap.getHeight() * maxScale), true);
            }
            // Draw the drawable
            if (position == 0) { // TOP LEFT
                canvas.drawBitmap(imgBitmap, 0, 0, null);
            } else if (position == 1) { // TOP RIGHT
                canvas.drawBitmap(imgBitmap, width - imgBitmap.getWidth(), 0, null);
            } else if (position == 2) { // BOTTOM RIGHT
                canvas.drawBitmap(imgBitmap, width - imgBitmap.getWidth(), height - imgBitmap.getHeight(), null);
            } else if (position == 3) { // BOTTOM LEFT
                canvas.drawBitmap(imgBitmap, 0, height - imgBitmap.getHeight(), null);
            } else if (position == 4) { // CENTER
                // Centering splits the leftover space, e.g. 640x360 on 640x480 is drawn at (0,
                // 60).
                canvas.drawBitmap(imgBitmap, (width - imgBitmap.getWidth())/2, (height - imgBitmap.getHeight())/2, null);
            }
            imgBitmap.recycle();

        } catch (Exception e) {
            // If the file cannot be decoded the exception lands here, and the still-transparent
            // canvas is uploaded anyway.
            e.printStackTrace();
        }
        int[] textures = new int[1];
        // Create one texture handler
        GLES20.glGenTextures(1, textures, 0);
        // Bind to the texture in OpenGL
        glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Set basic texture attributes
        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Load the bitmap into the texture
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        // Return the identifier of the generated texture ...
        return textures[0];
    }


    /**
     * Generates a new texture name and fills it through updateFitToTextureFromBitmap.
     */
    public static int createFitToTextureFromBitmap(Bitmap imgBitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        return updateFitToTextureFromBitmap(textures, imgBitmap);
    }

    /**
     * Uploads a bitmap at its own size into the caller's existing texture name, replacing its
     * previous contents and size.
     */
    public static int updateFitToTextureFromBitmap(int[] originTextures, Bitmap imgBitmap) {
        Bitmap bmpOriginal = Bitmap.createBitmap(imgBitmap);
        if (bmpOriginal != null) {
            // Bind to the texture in OpenGL
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originTextures[0]);
            // Set basic texture attributes
            glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // Load the bitmap into the texture
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmpOriginal, 0);
        }
        // Return the identifier of the generated texture ...
        return originTextures[0];
    }

    /**
     * Scale factors of 1 skip the pre-scaling stage of updateTextureFromBitmap, leaving only the
     * fit-to-canvas step.
     */
    public static int createTextureFromBitmap(Bitmap imgBitmap, int width, int height, int position) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        return updateTextureFromBitmap(textures, imgBitmap, width, height, 1f, 1f, position);
    }

    /**
     * Two stages: when either factor is not 1 the bitmap is first resized by scaleWidth and
     * scaleHeight, then shrunk if needed to fit width x height; the parameters are reused as
     * locals for the second step.
     */
    public static int updateTextureFromBitmap(int[] originTextures, Bitmap imgBitmap, int width, int height, float scaleWidth, float scaleHeight, int position) {
        // Create an empty, mutable bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // get a canvas to paint over the bitmap

        Canvas canvas = new Canvas(bitmap);

        float maxScale;
        try {
            Bitmap bmpTmp;

            // E.g. an 800x600 bitmap with factors 0.5 and 0.5 becomes 400x300; on a 320x240 canvas
            // the fit ratio is 0.8, giving 320x240.
            if (scaleWidth != 1f || scaleHeight != 1f) {
                bmpTmp = Bitmap.createScaledBitmap(imgBitmap,
                        Math.round(imgBitmap.getWidth() * scaleWidth), Math.round(imgBitmap.getHeight() * scaleHeight), false);
            } else {
                bmpTmp = imgBitmap;
            }
            scaleWidth = ((float) width) / bmpTmp.getWidth();
            scaleHeight = ((float) height) / bmpTmp.getHeight();
            maxScale = Math.min(scaleWidth, scaleHeight);
            if (maxScale < 1.0f) {
                bmpTmp = Bitmap.createScaledBitmap(bmpTmp,
                        Math.round(bmpTmp.getWidth() * maxScale), Math.round(bmpTmp.getHeight() * maxScale), false);
            }


            // Draw the drawable
            if (position == 0) { // TOP LEFT
                canvas.drawBitmap(bmpTmp, 0, 0, null);
            } else if (position == 1) { // TOP RIGHT
                canvas.drawBitmap(bmpTmp, width - bmpTmp.getWidth(), 0, null);
            } else if (position == 2) { // BOTTOM RIGHT
                canvas.drawBitmap(bmpTmp, width - bmpTmp.getWidth(), height - bmpTmp.getHeight(), null);
            } else if (position == 3) { // BOTTOM LEFT
                canvas.drawBitmap(bmpTmp, 0, height - bmpTmp.getHeight(), null);
            } else if (position == 4) { // CENTER
                canvas.drawBitmap(bmpTmp, (width - bmpTmp.getWidth()) / 2, (height - bmpTmp.getHeight()) / 2, null);
            }
        } catch (Exception e) {
            // On any failure the canvas stays transparent and is still uploaded, so the texture
            // name always receives new contents.
            e.printStackTrace();
        }

        // Bind to the texture in OpenGL
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originTextures[0]);
        // Set basic texture attributes
        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Load the bitmap into the texture
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Only the canvas bitmap is recycled; the caller's bitmap is not recycled here.
        bitmap.recycle();
        // Return the identifier of the generated texture ...
        return originTextures[0];
    }


}
