/*
 * Renders a still image, or an animated image decoded by Movie, as a GL texture overlay. The
 * constructor and reload decode the file into a Bitmap. Each GL-thread call to updateOverlay moves
 * a movie to the current playback time. It re-uploads the bitmap whenever dirty is set or a staged
 * source or position differs from the active one. Setters only stage changes or raise dirty, so
 * they take effect at the next updateOverlay, and drawFrame needs that call to have built the
 * frame rect and texture first.
 */
package com.cyledex.screenstream.recording.overlay;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.cyledex.screenstream.recording.glutils.FullFrameRect;
import com.cyledex.screenstream.recording.glutils.GlUtil;
import com.cyledex.screenstream.recording.glutils.Texture2dProgram;

import java.io.File;
import java.util.Objects;

//-------------------------------------------------------------------------------------------
public class ImageOverlay implements IScreenOverlay
{
  /**
   * Target frame size in pixels; the blank bitmap uses it, and the texture upload places the image
   * within it.
   */
  private int width;
  private int height;
  private String sourcePath = null;
  /**
   * Staged values from the setters; updateOverlay copies them into sourcePath and position before
   * uploading.
   */
  private String pendingSourcePath = null;
  private int position = 0;
  private int pendingPosition = 0;
  private float widthScale;
  private float heightScale;
  private Bitmap bitmap = null;
  private Movie movie = null;
  /**
   * Uptime at which playback began; 0 means not started, so the first updateOverlay after loading
   * sets it.
   */
  private long movieStartTime;
  private Canvas canvas = null;
  /**
   * Set when the bitmap holds pixels not yet uploaded to the texture.
   */
  private boolean dirty = false;
  private FullFrameRect frameRect = null;
  private int[] textureIds = null;

  //------------------------------------------------------------------------------------------
  public ImageOverlay(@NonNull String sourcePath, int width, int height, int position, int widthScale, int heightScale)
  {
    super();

    this.width = width;
    this.height = height;
    this.sourcePath = sourcePath;
    this.pendingSourcePath = sourcePath;
    this.position = position;
    this.pendingPosition = position;
    this.widthScale = (float)widthScale / 100;
    this.heightScale = (float)heightScale / 100;

    loadImage();
  }
  //----------------------------------------------------------------------------------------
  private void loadImage()
  {
    // Starts from a cleared transparent bitmap of frame size, which is kept when the file is
    // missing; if BitmapFactory cannot decode the file it returns null, and updateOverlay then
    // skips the upload.
    if( bitmap != null )
    {
      bitmap.recycle();
    }
    bitmap = null;
    movie = null;

    bitmap = Bitmap.createBitmap(Math.round(width), Math.round(height), Bitmap.Config.ARGB_8888);
    canvas = new Canvas(bitmap);
    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    dirty = true;

    if( sourcePath != null )
    {
      final File file = new File(sourcePath);
      if( file.exists() )
      {
        // Try loading the file as a movie if supported
        movie = Movie.decodeFile(sourcePath);
        if( movie != null )
        {
          // Reset so playback restarts from the first frame; the movie draws into a bitmap of its
          // own size, one frame per updateOverlay call.
          movieStartTime = 0L;
          bitmap = Bitmap.createBitmap(Math.round(movie.width()), Math.round(movie.height()), Bitmap.Config.ARGB_8888);
          canvas = new Canvas(bitmap);
        }
        else
        {
          final BitmapFactory.Options options = new BitmapFactory.Options();
          options.inPreferredConfig = Bitmap.Config.ARGB_8888;
          try
          {
            bitmap = BitmapFactory.decodeFile(sourcePath, options);
            dirty = true;
          } catch( Exception e )
          {
            e.printStackTrace();
          }
        }
      }
    }
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void release()
  {
    if( textureIds != null )
    {
      GLES20.glDeleteTextures(1, textureIds, 0);
      textureIds = null;
    }

    if( frameRect != null )
    {
      frameRect.release();
      frameRect = null;
    }
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void reload()
  {
    loadImage();
  }
  //----------------------------------------------------------------------------------------
  @TargetApi(Build.VERSION_CODES.KITKAT)
  @Override
  public void updateOverlay(boolean reverseWidth, boolean reverseHeight)
  {
    if( movie != null )
    {
      long now = SystemClock.uptimeMillis();
      if( movieStartTime == 0L )
      {
        movieStartTime = now;
      }

      // Playback time wraps by duration: for duration 1200 ms and 2500 ms elapsed, the frame time
      // is 100. A duration of 0 stays on time 0, and a frame is drawn and marked dirty only if
      // setTime accepts the time.
      int duration = movie.duration();
      int relTime = duration > 0 ? (int)((now - movieStartTime) % duration) : 0;

      boolean isValid = movie.setTime(relTime);
      if( isValid )
      {
        movie.draw(canvas, 0, 0);
        dirty = true;
      }
    }

    if( sourcePath != null || pendingSourcePath != null )
    {
      /** we need a frame rect and a texture **/
      if( frameRect == null )
      {
        // The flip arguments only take effect when the frame rect is first built; later calls
        // cannot change them.
        frameRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        if( reverseWidth ) frameRect.flipMatrix(true);
        if( reverseHeight ) frameRect.flipMatrix(false);
      }

      if( sourcePath != null || pendingSourcePath != null )
      {
        if( textureIds == null )
        {
          textureIds = new int[1];
          GLES20.glGenTextures(1, textureIds, 0);
        }

        // Re-uploads only on change; loadImage below sets dirty again, so after a source switch
        // the texture is uploaded once more on the following call.
        if( dirty  || !Objects.equals(sourcePath, pendingSourcePath) || position != pendingPosition )
        {
          dirty = false;

          if( position != pendingPosition )
          {
            position = pendingPosition;
          }

          if( !Objects.equals(sourcePath, pendingSourcePath) )
          {
            sourcePath = pendingSourcePath;
            loadImage();
          }

          if( bitmap != null )
          {
            // Full-screen stretches the bitmap to fill the texture; other positions pass the frame
            // size and scales so GlUtil places it.
            if( position == OVERLAY_DISPLAY_FULL_SCREEN )
            {
              GlUtil.updateFitToTextureFromBitmap(textureIds, bitmap);
            }
            else
            {
              GlUtil.updateTextureFromBitmap(textureIds, bitmap, width, height, widthScale, heightScale, position);
            }
          }
        }
      }
    }
    else
    {
      // With no current or staged source, the GL objects are freed; a later source makes the next
      // call recreate them.
      release();
    }
  }
  //----------------------------------------------------------------------------------------
  @TargetApi(Build.VERSION_CODES.KITKAT)
  @Override
  public void updateOverlay()
  {
    updateOverlay(false, false);
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void drawFrame(float[] mat)
  {
    /** set blending option for overlays **/
    GLES20.glEnable(GLES20.GL_BLEND);
    // Premultiplied-alpha blending, so transparent bitmap areas leave the recording visible;
    // blending stays enabled after this call.
    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    // Requires a prior updateOverlay on this GL thread, which creates frameRect and textureIds.
    if( sourcePath != null )
    {
      frameRect.drawFrame(textureIds[0], mat);
    }
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void setOverlaySourcePath(String path)
  {
    // Staged only; the image is swapped in by the next updateOverlay.
    this.pendingSourcePath = path;
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void setOverlayPosition(int position)
  {
    this.pendingPosition = position;
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void setOverlayWidth(int widthPercentage)
  {
    // Unlike source and position, the scale applies at once, and dirty forces the next
    // updateOverlay to re-upload with it.
    widthScale = (float)widthPercentage / 100;
    dirty = true;
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void setOverlayHeight(int heightPercentage)
  {
    heightScale = (float)heightPercentage / 100;
    dirty = true;
  }
  //----------------------------------------------------------------------------------------
}
