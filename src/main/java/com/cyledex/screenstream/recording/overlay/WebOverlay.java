/*
 * Renders a live web page as a GL texture overlay. The WebView is created, laid out and destroyed
 * on the main thread through posted runnables. From its invalidate hook it paints itself into a
 * shared Bitmap at a throttled rate and raises a volatile dirty flag. The GL thread's
 * updateOverlay uploads that bitmap when dirty is set or when a staged source or position differs.
 * The overlay's monitor guards the bitmap and canvas, which the main thread, the GL thread and the
 * resize setters draw into or replace.
 */
package com.cyledex.screenstream.recording.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyledex.screenstream.recording.glutils.FullFrameRect;
import com.cyledex.screenstream.recording.glutils.GlUtil;
import com.cyledex.screenstream.recording.glutils.Texture2dProgram;

import java.util.Objects;

//-------------------------------------------------------------------------------------------
public class WebOverlay implements IScreenOverlay
{
  private int height;
  /**
   * Minimum gap between page snapshots in ms, derived from the requested frames per second.
   */
  private long frameIntervalMillis;
  private long lastInvalidateTime;
  private int width;
  private float heightScale;
  private float widthScale;
  private int position = 0;
  private int pendingPosition = 0;
  private String sourcePath = null;
  private String pendingSourcePath = null;
  private Context context = null;
  private WebView webView = null;
  private Bitmap bitmap = null;
  private Canvas canvas = null;
  /**
   * Volatile because the main thread sets it after drawing, while the GL thread reads and clears
   * it.
   */
  private volatile boolean dirty = false;
  private FullFrameRect frameRect = null;
  private int[] textureIds = null;

  //------------------------------------------------------------------------------------------
  public WebOverlay(@NonNull String sourcePath, int width, int height, int position, int widthScale, int heightScale, int frameInterval, @NonNull Context context)
  {
    super();

    if( sourcePath != null && !sourcePath.toLowerCase().startsWith("http://") && !sourcePath.toLowerCase().startsWith("https://") && !sourcePath.toLowerCase().startsWith("file://") )
    {
      this.sourcePath = "http://" + sourcePath;
      this.pendingSourcePath = "http://" + sourcePath;
    }
    else
    {
      this.sourcePath = sourcePath;
      this.pendingSourcePath = sourcePath;
    }

    this.width = width;
    this.height = height;
    this.position = position;
    this.pendingPosition = position;
    this.widthScale = (float)widthScale / 100;
    this.heightScale = (float)heightScale / 100;
    this.context = context;

    // Rates above 20 are capped at 50 ms (20 per second); otherwise 10 gives 100 ms, and 0 makes
    // the integer division throw ArithmeticException.
    if( frameInterval > 20 )
    {
      this.frameIntervalMillis = 50;
    }
    else
    {
      this.frameIntervalMillis = 1000 / frameInterval;
    }

    loadPage();
  }
  //----------------------------------------------------------------------------------------
  private synchronized void loadPage()
  {
    if( bitmap != null )
    {
      bitmap.recycle();
    }
    bitmap = null;

    // The bitmap is already scaled (width 1280 at 0.5 gives 640), which is why updateOverlay
    // uploads it with scale 1.0.
    final int w = Math.round(width * widthScale);
    final int h = Math.round(height * heightScale);

    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(bitmap);
    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    dirty = true;

    if( sourcePath != null )
    {
      // A WebView must be built on the main thread, so the old view is destroyed and the new one
      // created in a posted runnable; loadPage returns before the page exists.
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        @Override
        public final void run()
        {
          destroyWebView();

          webView = new WebView(context) {
            @Override
            public final void invalidate()
            {
              super.invalidate();

              long now = SystemClock.uptimeMillis();
              long elapsed = now - lastInvalidateTime;

              /** Used to limit the number of generated frames / s **/
              if( elapsed >= frameIntervalMillis )
              {
                // The timestamp advances even when the page is not ready yet, so the next attempt
                // also waits a full interval.
                lastInvalidateTime = now;

                // Snapshots only a fully loaded page with content; canvas is read under the lock,
                // so after a resize the draw goes into the new bitmap rather than the recycled
                // one.
                if( getProgress() == 100 && getContentHeight() > 0 )
                {
                  synchronized( WebOverlay.this )
                  {
                    /** Clean canvas, then re-draw the WebView page into bitmap, turn on the flag to load the bitmap texture **/
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    draw(canvas);
                    dirty = true;
                  }
                }
              }
            }
          };

          webView.getSettings().setJavaScriptEnabled(true);
          webView.setBackgroundColor(Color.TRANSPARENT);
          webView.setWebViewClient(new WebViewClient());
          webView.loadUrl(sourcePath);
          webView.setInitialScale(Math.round(100.0f));
          // The explicit layout gives the view the scaled bitmap size, so its draw fills the
          // bitmap.
          webView.layout(0, 0, Math.round(width * widthScale), Math.round(height * heightScale));
        }
      });
    }
  }
  //----------------------------------------------------------------------------------------
  private void layoutWebView()
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public final void run()
      {
        // The view may not exist yet, since loadPage creates it asynchronously, or it may have
        // been destroyed by release.
        if( webView != null )
        {
          webView.layout(0, 0, Math.round(width * widthScale), Math.round(height * heightScale));
        }
      }
    });
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void release()
  {
    // GL objects are deleted here, so release must run on the GL thread; only the WebView teardown
    // is handed to the main thread.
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

    // The WebView belongs to the main thread, so it is destroyed there; reload makes a new one.
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public final void run()
      {
        destroyWebView();
      }
    });
  }
  //----------------------------------------------------------------------------------------
  /** Runs on the main thread, which the WebView belongs to. */
  private void destroyWebView()
  {
    if( webView != null )
    {
      webView.destroy();
      webView = null;
    }
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void reload()
  {
    loadPage();
  }
  //----------------------------------------------------------------------------------------
  @TargetApi(Build.VERSION_CODES.KITKAT)
  @Override
  public synchronized void updateOverlay(boolean reverseWidth, boolean reverseHeight)
  {
    /** If there's no source path to read from **/
    if( sourcePath == null && pendingSourcePath == null )
    {
      // Frees everything, including the WebView, when there is neither a current nor a staged
      // source.
      release();
      return;
    }

    /** we need a frame rect and a texture **/
    if( frameRect == null )
    {
      frameRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
      if( reverseWidth ) frameRect.flipMatrix(true);
      if( reverseHeight ) frameRect.flipMatrix(false);
    }

    if( textureIds == null )
    {
      textureIds = new int[1];
      GLES20.glGenTextures(1, textureIds, 0);
    }

    // The method holds the overlay lock, so the upload never overlaps a snapshot being drawn into
    // the bitmap.
    if( dirty || !Objects.equals(sourcePath, pendingSourcePath) || position != pendingPosition )
    {
      dirty = false;

      if( position != pendingPosition )
      {
        position = pendingPosition;
      }

      if( !Objects.equals(sourcePath, pendingSourcePath) )
      {
        sourcePath = pendingSourcePath;
        // loadPage sets dirty again, so the blank new bitmap is uploaded on the next call, and the
        // page replaces it once drawn.
        loadPage();
      }

      if( bitmap != null )
      {
        if( position == OVERLAY_DISPLAY_FULL_SCREEN )
        {
          GlUtil.updateFitToTextureFromBitmap(textureIds, bitmap);
        }
        else
        {
          // Scales are 1.0 because the bitmap was already created at the scaled size.
          GlUtil.updateTextureFromBitmap(textureIds, bitmap, width, height, 1.0f, 1.0f, position);
        }
      }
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
    // Nothing is drawn before the first updateOverlay or after release; frameRect is created
    // alongside the texture, so it exists whenever textureIds does.
    if( textureIds == null )
    {
      return;
    }

    /** set blending option for overlays **/
    GLES20.glEnable(GLES20.GL_BLEND);
    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    frameRect.drawFrame(textureIds[0], mat);
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void setOverlaySourcePath(String path)
  {
    // Same scheme rule as the constructor; null passes through, and once applied it leads a later
    // updateOverlay to release.
    if( path != null && !path.toLowerCase().startsWith("http://") && !path.toLowerCase().startsWith("https://") && !path.toLowerCase().startsWith("file://") )
    {
      this.pendingSourcePath = "http://" + path;
    }
    else
    {
      this.pendingSourcePath = path;
    }
  }
  //----------------------------------------------------------------------------------------
  @Override
  public void setOverlayPosition(int position)
  {
    this.pendingPosition = position;
  }
  //----------------------------------------------------------------------------------------
  @Override
  public synchronized void setOverlayWidth(int widthPercentage)
  {
    widthScale = (float)widthPercentage / 100;

    // The bitmap is rebuilt at the new size under the lock without setting dirty, so the texture
    // keeps its old image until the next throttled snapshot draws into the new canvas.
    if( bitmap != null )
    {
      bitmap.recycle();
    }
    bitmap = null;

    if( bitmap == null )
    {
      bitmap = Bitmap.createBitmap(Math.round(width * widthScale), Math.round(height * heightScale), Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmap);
    }

    // Resizes the WebView on the main thread to match the new bitmap.
    layoutWebView();
  }
  //----------------------------------------------------------------------------------------
  @Override
  public synchronized void setOverlayHeight(int heightPercentage)
  {
    // Same rebuild and relayout as setOverlayWidth, for the height scale.
    heightScale = (float)heightPercentage / 100;

    if( bitmap != null )
    {
      bitmap.recycle();
    }
    bitmap = null;

    if( bitmap == null )
    {
      bitmap = Bitmap.createBitmap(Math.round(width * widthScale), Math.round(height * heightScale), Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmap);
    }

    layoutWebView();
  }
  //----------------------------------------------------------------------------------------
}
