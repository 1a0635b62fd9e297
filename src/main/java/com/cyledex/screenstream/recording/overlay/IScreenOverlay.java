/*
 * Defines an overlay drawn over recorded frames. The setters stage the source, the size
 * percentages and the position. updateOverlay applies them to a GL texture, drawFrame renders that
 * texture with a transform matrix, and release frees the GL objects.
 */
package com.cyledex.screenstream.recording.overlay;

//-------------------------------------------------------------------------------------------
public interface IScreenOverlay
{
  // POSITIONS
  int OVERLAY_DISPLAY_TOP_LEFT = 0;
  int OVERLAY_DISPLAY_TOP_RIGHT = 1;
  int OVERLAY_DISPLAY_BOTTOM_RIGHT = 2;
  int OVERLAY_DISPLAY_BOTTOM_LEFT = 3;
  int OVERLAY_DISPLAY_CENTER = 4;
  /**
   * Full-screen stretches the bitmap over the whole texture instead of placing it.
   */
  int OVERLAY_DISPLAY_FULL_SCREEN = 5;

  void updateOverlay(boolean flipVertically, boolean flipHorizontally);
  void updateOverlay();
  void drawFrame(float[] mat);
  void release();
  //----------------------------------------------------------------------------------------
  void setOverlaySourcePath(String path);
  void setOverlayWidth(int widthPercentage);
  void setOverlayHeight(int heightPercentage);
  void setOverlayPosition(int position);
  void reload();
  //----------------------------------------------------------------------------------------
}
