/*
 * Draws a region of a bitmap with one of eight flip or rotate transforms, mapping transformIndex
 * 0–7 through flipTable to the painter's transform code after trimming the position or region to
 * stay within the image.
 */
package app.game;

import com.game.render.map.MapRenderer;
import app.canvas.BitmapSprite;
import app.canvas.CanvasPainter;

public final class SpriteRenderer {
 public static final int[] flipTable={0,6,3,5,2,1,7,4};
 public static final int[] angleTable={0,90,180,270,8192,16384,8282,8462};

 public static void drawTransformed(CanvasPainter painter, BitmapSprite image, int offsetX, int offsetY, int regionX, int regionY, int transformIndex) {
  int transform=flipTable[transformIndex];
  int x=offsetX+0;
  int y=offsetY+0;
  // Takes the smaller of the offset and the image size, e.g. offsetX 120 on a 100-wide image gives
  // 100.
  int clampedX=x>image.getWidth()?x-(x-image.getWidth()):x;
  int clampedY=y>image.getHeight()?y-(y-image.getHeight()):y;
  painter.drawBitmapTransformed(image, 0, 0, clampedX,clampedY, transform, regionX, regionY, 3);
 }

 public static void drawClipped(CanvasPainter canvasPainter, BitmapSprite image, int screenX, int screenY, int regionX, int regionY, int clipX, int clipY, int clipW, int transformIndex) {
  if (screenX < 0) {
   screenX = 0;
  }
  if (screenY < 0) {
   screenY = 0;
  }
  int transformValue = flipTable[transformIndex];
  // Shrinks the region so origin plus region fits the image, e.g. screenX 80 with regionX 40 on a
  // 100-wide image leaves 20.
  if (screenX + regionX > image.getWidth()) {
   regionX -= screenX + regionX - image.getWidth();
  }
  if (screenY + regionY > image.getHeight()) {
   regionY -= screenY + regionY - image.getHeight();
  }
  // The clip is reset to the full map buffer before every draw, replacing any clip set earlier.
  canvasPainter.setClipRect(0, 0, MapRenderer.bufferWidth, MapRenderer.bufferHeight);
  canvasPainter.drawBitmapTransformed(image, screenX, screenY, regionX, regionY, transformValue, clipX, clipY, clipW);
 }
}
