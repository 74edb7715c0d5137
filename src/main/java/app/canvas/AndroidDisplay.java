/*
 * Hosts the game on an Android SurfaceView and converts between device pixels and a fixed 800x480
 * logical space. One instance is built through getOrCreate and kept in a static field, and
 * setCurrentCanvas picks the GameCanvas that gets input and is painted. When buffered or zooming,
 * onDraw has that canvas paint into an 800x480 BitmapSprite. It may then save that buffer as JPEG
 * files and apply shake, zoom or mesh distortion before drawing it scaled onto the locked surface
 * canvas. Key events go through a lazily created KeyMapper, and touch coordinates are divided by
 * the screen-to-800x480 ratio before dispatch.
 */
package app.canvas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dranevia.mesh.ClothMesh;
import com.game.ui.Toaster;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mr.midlet.MonkeyLengendMMNETUpdate.GameBridge;
import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

public final class AndroidDisplay extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
  /**
   * Assigned in the constructor, so it stays null until the first view has been built.
   */
  public static Resources resources;
  private static AndroidDisplay instance;
  /**
   * When true, drawing is multiplied and touch points are divided by screenWidth/800 and
   * screenHeight/480.
   */
  public static boolean scaled = true;
  /**
   * When true, or while a zoom sequence runs, frames are painted into the 800x480 buffer and then
   * copied to the surface; otherwise the canvas paints straight onto the surface canvas.
   */
  public static boolean buffered = true;
  KeyMapper keyMapper;
  /**
   * Replaced in surfaceChanged by a surface-sized RGB_565 bitmap; setCurrentCanvas hands whatever
   * bitmap is held here to the canvas.
   */
  Bitmap backBuffer = Bitmap.createBitmap(320, 455, Bitmap.Config.ARGB_8888);
  public Canvas canvas;
  private GameCanvas currentCanvas;
  static Matrix matrix = new Matrix();
  public  BitmapSprite buffer = null;
  public CanvasPainter bufferCanvas = null; 
  /**
   * Recomputed on every scaled onDraw, e.g. a 1600x960 screen gives scaleX 2.0 and inverseScaleX
   * 0.5.
   */
  public float scaleX = 0.0F;
  public float scaleY = 0.0F;
  public float inverseScaleX = 0.0F;
  public float inverseScaleY = 0.0F;
  PaintFlagsDrawFilter drawFilter = null;
  int frameCount = 0;
  int pendingFlags = 0;
  /**
   * While set, each buffered onDraw writes a 400x240 copy of the buffer to ScreenShot.jpg,
   * overwriting the previous file, and then clears it.
   */
  public static boolean screenShotRequested = false;
  
  public static boolean snapshotRequested = false;
  public static String screenshotDir = Environment.getExternalStorageDirectory() + "/MonkeyLengend/";
  /**
   * Path of the most recent JPEG written by either capture branch in onDraw.
   */
  public static String lastScreenshotPath = null;
  public static String picUrl;
  /**
   * Zero-length array used only as the monitor that onTouch waits on to slow down move events.
   */
  static byte[] lock = new byte[0];
  /**
   * Registers itself for surface callbacks and touch events, and becomes focusable so that key
   * events reach onKeyDown and onKeyUp.
   */
  private AndroidDisplay(Context ctx) {
    super(ctx);
    resources = getResources();
    getHolder().addCallback(this);
    setOnTouchListener(this);
    setFocusable(true);
    setFocusableInTouchMode(true);
  }
  
  public static AndroidDisplay getInstance() {
    return instance;
  }
  /**
   * The activity of the first bridge builds the view; later calls return the same instance and use
   * the bridge only for the null check, until surfaceDestroyed clears the instance.
   */
  public static AndroidDisplay getOrCreate(GameBridge m)
    throws NullPointerException
  {
    if (m == null) {
      throw new NullPointerException("The first parameter is null but it must reference an object.");
    }
    if (instance == null) {
      instance = new AndroidDisplay(m.getActivity());
    }
    return instance;
  }
  
  
  /**
   * Maps a device point to 800x480 space and passes it to onPointerPressed; onTouch uses it for
   * the first pointer of a move.
   */
  private void dispatchPointerMove(float x, float y)
  {
    if (currentCanvas != null)
    {
      if (scaled)
      {
        // For example, on a 1600x960 screen scaleX is 2.0, so a touch at x=1000 arrives as 500.
        float scaleX = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenWidth / 800.0F;
        float scaleY = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenHeight / 480.0F;
        
        currentCanvas.onPointerPressed((int)(x / scaleX), (int)(y / scaleY));
      }
      else
      {
        currentCanvas.onPointerPressed((int)x, (int)y);
      }
      
    }
  }

  
  /**
   * Pauses the previous canvas only when it differs from the new one, so passing the same canvas
   * again just resumes it again.
   */
  public final void setCurrentCanvas(GameCanvas canvas)
  {
    if (currentCanvas != null) {
      if (currentCanvas != canvas)
        currentCanvas.pause();
    }
    System.out.println("Setting currentCanvas to '" + canvas + "'");
    currentCanvas = canvas;
    if (currentCanvas != null)
    {
      currentCanvas.setBitmap(backBuffer);
      currentCanvas.resume();
    }
    // Schedules a redraw so the new canvas shows even without further input.
    postInvalidate();
  }
  
  /**
   * Draws onto a canvas locked from the surface holder, not the one passed in. Every successful
   * lock is matched by unlockCanvasAndPost, either in the early return or in the finally block.
   */
  @Override protected final void onDraw(Canvas c)
  {
    canvas = getHolder().lockCanvas();
    if ((canvas == null) || (currentCanvas == null))
    {
      if (canvas != null) {
        getHolder().unlockCanvasAndPost(canvas);
      }
      return;
    }
    // Reuses the painter across frames and only swaps in the newly locked canvas.
    if (currentCanvas.graphicsContext == null) {
      currentCanvas.graphicsContext = new CanvasPainter(canvas);
    } else {
      currentCanvas.graphicsContext.canvas = canvas;
    }
    try
    {
      if ((scaled) || (currentCanvas.values != null))
      {
        // Flags 3 are ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG, so the scaled bitmap is smoothed;
        // the filter is built once and then reused.
        canvas.setDrawFilter(drawFilter == null ? drawFilter = new PaintFlagsDrawFilter(
          0, 3) : drawFilter);
        
        scaleX = (MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenWidth / 800.0F);
        scaleY = (MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenHeight / 480.0F);
        inverseScaleX = (800.0F / MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenWidth);
        inverseScaleY = (480.0F / MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenHeight);
        if (currentCanvas.values != null) {
          // During a zoom the current entry of values multiplies the screen scale, e.g. a factor
          // of 1.2 on scaleX 2.0 draws at 2.4.
          canvas.scale(scaleX * 
          
            currentCanvas.values[currentCanvas.sampleIndex], scaleY * 
            
            currentCanvas.values[currentCanvas.sampleIndex]);
        } else {
          canvas.scale(scaleX, scaleY);
        }
      }
      if ((buffered) || (currentCanvas.values != null)) {
        if (buffer == null)
        {
          // Off-screen buffer at the game's fixed 800x480 resolution
          buffer = BitmapSprite.create(800, 480);
          bufferCanvas = buffer.getPainter();
        }
        // The canvas always paints in 800x480 coordinates here; scaling happens only when the
        // buffer is copied to the surface.
        currentCanvas.paint(bufferCanvas);
        // Timestamped snapshot, requested by the camera key in KeyMapper. The request flag is
        // cleared before the file is written, so a failed write is not retried on later frames.
        if (snapshotRequested) {
          snapshotRequested = false;
          Bitmap tmp = buffer.getBitmap();
          // A millisecond timestamp name keeps earlier snapshots from being overwritten.
          String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
          
          File file = new File(screenshotDir);
          // mkdir creates only the last directory, so the parent storage directory must already
          // exist.
          if(!file.exists())
          {
            file.mkdir();
          }
          
          BufferedOutputStream bos = null;
          file = new File(screenshotDir + fileName);
          lastScreenshotPath = screenshotDir + fileName;
          // An IOException here reaches the catch at the end of onDraw, and the rest of the frame
          // is skipped.
          bos = new BufferedOutputStream(new FileOutputStream(file));
          tmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
          bos.flush();
          bos.close();
          

          Toaster.show("\u622a\u56fe\u6210\u529f");
        }
        if (screenShotRequested) {
          Bitmap tmp = buffer.getBitmap();
          
          File file = new File(screenshotDir);
          if(!file.exists())
          {
            file.mkdir();
          }
          // 400x240 is half of the 800x480 buffer.
          Bitmap scaledImage = android.graphics.Bitmap.createScaledBitmap(tmp,  400,240, false);
          BufferedOutputStream bos = null;
          file = new File(screenshotDir + "ScreenShot.jpg");
          lastScreenshotPath = screenshotDir + "ScreenShot.jpg";
          bos = new BufferedOutputStream(new FileOutputStream(file));
          scaledImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
          bos.flush();
          bos.close();
          if(scaledImage != null)
            scaledImage.recycle();
          
          // Cleared only after a successful write, so a failed write is tried again on the next
          // buffered frame.
          screenShotRequested = false;
        }
        // Screen shake: random offset within the shake range until the counter runs out
        if (currentCanvas.shaking) {
          GameCanvas screen = currentCanvas;
          if (screen.shaking) {
            screen.shakeStrength -= 1;
            // With shakeX 10 the remainder falls in 0..10 and 5 is subtracted, giving offsets from
            // -5 to 5.
            screen.offsetX = (Math.abs(screen.random.nextInt()) % (screen.shakeX + 1) - (screen.shakeX >> 1));
            screen.offsetY = (Math.abs(screen.random.nextInt()) % (screen.shakeY + 1) - (screen.shakeY >> 1));
            // When the countdown reaches zero, shaking stops and every offset and range returns to
            // zero, so later frames draw unshifted.
            if (screen.shakeStrength == 0) {
              screen.shaking = false;
              screen.offsetY = (screen.offsetX = 0);
              screen.shakeY = (screen.shakeX = screen.shakeStrength = 0);
            }
          }
        }
        // A changed mesh replaces the plain blit: the buffer is drawn warped through the mesh's
        // grid of vertex positions.
        if ((currentCanvas.getMesh() != null) && 
          (currentCanvas.getMesh().changed))
        {
          if (currentCanvas.values != null)
          {
            // The shift works out to viewWidth/v - viewWidth, e.g. 800/1.25 - 800 = -160, applied
            // in the already scaled coordinates.
            float scalex = 800.0F / 
            
              currentCanvas.values[currentCanvas.sampleIndex];
            float scaley = 480.0F / 
            
              currentCanvas.values[currentCanvas.sampleIndex];
            float offsetx = scalex * currentCanvas.viewWidth / 800.0F;
            float offsety = scaley * currentCanvas.viewHeight / 480.0F;
            
            offsetx -= currentCanvas.viewWidth;
            offsety -= currentCanvas.viewHeight;
            
            canvas.translate(offsetx, offsety);
          }
          ClothMesh mesh = currentCanvas.getMesh();
          mesh.update();
          canvas.translate(currentCanvas.offsetX, 
            currentCanvas.offsetY);
          canvas.drawBitmapMesh(buffer.getBitmap(), mesh.columns, 
            mesh.rows, mesh.positions, 0, null, 0, null);
          if (currentCanvas.values != null)
          {
            // Each drawn frame uses one zoom entry, and values becomes null after the last one,
            // which ends the zoom and its extra scaling.
            currentCanvas.sampleIndex += 1;
            if (currentCanvas.sampleIndex >= currentCanvas.values.length)
              currentCanvas.values = null;
          }
        }
        else if (currentCanvas.values != null) {
          // Same zoom shift as in the mesh branch, followed by a plain blit at the shake offset.
          float scalex = 800.0F / 
            currentCanvas.values[currentCanvas.sampleIndex];
          float scaley = 480.0F / 
            currentCanvas.values[currentCanvas.sampleIndex];
          float offsetx = scalex * currentCanvas.viewWidth / 800.0F;
          float offsety = scaley * currentCanvas.viewHeight / 480.0F;
          
          offsetx -= currentCanvas.viewWidth;
          offsety -= currentCanvas.viewHeight;
          
          canvas.translate(offsetx, offsety);
          canvas.drawBitmap(buffer.getBitmap(), currentCanvas.offsetX, 
            currentCanvas.offsetY, null);
          currentCanvas.sampleIndex += 1;
          if (currentCanvas.sampleIndex >= currentCanvas.values.length) {
            currentCanvas.values = null;
          }
        } else {
          // Plain case: the buffer is copied at the shake offset, which is 0,0 unless shaking.
          canvas.drawBitmap(buffer.getBitmap(), currentCanvas.offsetX, 
            currentCanvas.offsetY, null);
          
          // When both shared objects exist, a second copy of the buffer is drawn through
          // sharedMatrix, clipped to sparePath, with the two translations positioning the clip and
          // the copy.
          if ((CanvasPainter.sharedMatrix != null) && 
            (CanvasPainter.sparePath != null)) {
            canvas.translate(CanvasPainter.unusedCountA - CanvasPainter.unusedCountC, CanvasPainter.unusedCountB - 
              CanvasPainter.unusedCountC);
            canvas.clipPath(CanvasPainter.sparePath);
            
            canvas.translate(CanvasPainter.unusedCountC - CanvasPainter.unusedCountA * CanvasPainter.unitScale, 
              CanvasPainter.unusedCountC - CanvasPainter.unusedCountB * 
              CanvasPainter.unitScale);
            canvas.drawBitmap(buffer.getBitmap(), CanvasPainter.sharedMatrix, 
              null);
          }
        }
      } else {
        // Unbuffered and unzoomed: the canvas paints directly through its painter onto the surface
        // canvas.
        currentCanvas.paint(currentCanvas.graphicsContext);
      }
    } catch (Exception e)
    {
      // Any exception thrown while painting or saving files ends up here, so a faulty frame is
      // logged and skipped instead of stopping the view.
      System.out.println("XXXWarning: unable to paint screen: " + currentCanvas + ", dimension=" + 
        currentCanvas.getWidth() + "x" + currentCanvas.getHeight() + ", isShown=" + 
        currentCanvas.isShown() + e);
      e.printStackTrace();
    } finally {
      if (canvas != null) {
        getHolder().unlockCanvasAndPost(canvas);
      }
    }
    
  }
  
  /**
   * Always forwards an unfocused state with direction 0 to the superclass, whatever the real focus
   * change was.
   */
  public final void onFocusChanged(boolean focused, int focusDirection, Rect previouslyFocusedRect)
  {
    super.onFocusChanged(false, 0, previouslyFocusedRect);
  }
  

  /**
   * Flag 0x2 is KeyEvent.FLAG_SOFT_KEYBOARD. The event is consumed whenever a canvas is set, so
   * system handling such as back navigation never sees it.
   */
  public final boolean onKeyDown(int keyCode, KeyEvent keyEvent)
  {
    int flags = keyEvent.getFlags();
    System.out.println("AndroidDisplay.onKeyDown: keyCode=" + keyCode + ", flags=" + flags + ", action=" + 
      
      keyEvent.getAction() + ", isFromSoftKeyBoard=" + (
      
      (flags & 0x2) == 2));
    if (currentCanvas != null) {
      // The mapper loads the character map of the first event's device and is then reused for
      // every later device.
      if (keyMapper == null)
      {
        keyMapper = ((KeyMapper)new KeyMapper(keyEvent.getDeviceId()));
      }
      int meKeyCode = keyMapper.mapKeyCode(keyCode, keyEvent);
      System.out.println("onKeyDown:converted android key code '" + keyCode + "' to ME code '" + meKeyCode + "'");
      currentCanvas.onKeyPressed(meKeyCode);
      
      return true;
    }
    return false;
  }
  

  /**
   * Forwards only the first delivery (repeatCount 0 or less), as an immediate press and release
   * pair. Unmapped keys (code 0) fall back to the sum of the event's characters, e.g. "ab" gives
   * 97 + 98 = 195.
   */
  public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent keyEvent)
  {
    int _keyCode = 0;
    
    if (currentCanvas != null) {
      if (keyMapper == null)
      {
        keyMapper = new KeyMapper(keyEvent.getDeviceId());
      }
      _keyCode = keyMapper.mapKeyCode(keyCode, keyEvent);
      if (repeatCount <= 0) {
        if (_keyCode == 0) {
          String keys = keyEvent.getCharacters();
          if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
              _keyCode += keys.charAt(i);
            }
          }
        }
        currentCanvas.onKeyPressed(_keyCode);
        currentCanvas.onKeyReleased(_keyCode);
      }
      return true;
    }
    

    return false;
  }
  


  /**
   * Mirrors onKeyDown for releases, with the same mapper and the same rule that the event is
   * consumed only while a canvas is set.
   */
  public final boolean onKeyUp(int keyCode, KeyEvent keyEvent)
  {
    if (currentCanvas != null) {
      if (keyMapper == null)
      {
        keyMapper = new KeyMapper(keyEvent.getDeviceId());
      }
      int meKeyCode = keyMapper.mapKeyCode(keyCode, keyEvent);
      System.out.println("onKeyUp:converted android key code '" + keyCode + "' to ME code '" + meKeyCode + "'");
      currentCanvas.onKeyReleased(meKeyCode);
      
      return true;
    }
    return false;
  }
  

  protected final void onRestoreInstanceState(Parcelable savedState)  {
    System.out.println("onRestoreInstanceState");
  }
  


  /**
   * Returns null, so this view keeps no state across recreation; the restore method only logs.
   */
  protected final Parcelable onSaveInstanceState()
  {
    System.out.println("onSaveInstanceState");
    return null;
  }
  


  /**
   * The masked action codes are MotionEvent constants: 0 DOWN, 1 UP, 2 MOVE, 5 POINTER_DOWN, 6
   * POINTER_UP, 7 HOVER_MOVE. Each is forwarded to the handler named in its case, after the same
   * 800x480 rescaling.
   */
  public final boolean onTouch(View v, MotionEvent event)
  {
    boolean consumed = false;
    

    int action = event.getAction();
    float x = event.getX();
    float y = event.getY();
    
    // Masking with 0xFF removes the pointer index bits, so second-pointer DOWN and UP events still
    // reach cases 5 and 6.
    switch (action & 0xFF) {
    case 0: 

      x = event.getX(0);
      y = event.getY(0);
      if (currentCanvas != null)
      {
        if (scaled)
        {
          float scaleX = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenWidth / 800.0F;
          float scaleY = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenHeight / 480.0F;
          
          currentCanvas.onPointerReleased((int)(x / scaleX), (int)(y / scaleY));
        }
        else
        {
          currentCanvas.onPointerReleased((int)x, (int)y);
        }
      }
      consumed = true;
      break;
    // On multi-touch, the first pointer goes through dispatchPointerMove and the second to
    // onPointerMoved.
    case 2: 
      if (event.getPointerCount() <= 1) {
        dispatchPointerMove(event.getX(0), event.getY(0));
      }
      else {
        dispatchPointerMove(event.getX(0), event.getY(0));
        
        x = event.getX(1);
        y = event.getY(1);
        if (currentCanvas != null)
        {
          if (scaled)
          {
            float scaleX = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenWidth / 800.0F;
            float scaleY = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenHeight / 480.0F;
            
            currentCanvas.onPointerMoved((int)(x / scaleX), (int)(y / scaleY));
          }
          else
          {
            currentCanvas.onPointerMoved((int)x, (int)y);
          }
        }
      }
      
      consumed = true;
      break;
    // Hover moves are consumed with no dispatch.
    case 7: 
      consumed = true;
      break;
    case 1: 
      x = event.getX(0);
      y = event.getY(0);
      if (currentCanvas != null)
      {
        if (scaled)
        {
          float scaleX = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenWidth / 800.0F;
          float scaleY = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenHeight / 480.0F;
          
          currentCanvas.onPointerDragged((int)(x / scaleX), (int)(y / scaleY));
        }
        else
        {
          currentCanvas.onPointerDragged((int)x, (int)y);
        }
      }
      consumed = true;
      break;
    // Cases 5 and 6 read pointer index 1, which is the second finger.
    case 5: 
      x = event.getX(1);
      y = event.getY(1);
      if (currentCanvas != null)
      {
        if (scaled)
        {
          float scaleX = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenWidth / 800.0F;
          float scaleY = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenHeight / 480.0F;
          
          currentCanvas.onKeyRepeated((int)(x / scaleX), (int)(y / scaleY));
        }
        else
        {
          currentCanvas.onKeyRepeated((int)x, (int)y);
        }
      }
      consumed = true;
      break;
    case 6: 
      x = event.getX(1);
      y = event.getY(1);
      if (currentCanvas != null)
      {
        if (scaled)
        {
          float scaleX = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenWidth / 800.0F;
          float scaleY = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.screenHeight / 480.0F;
          
          currentCanvas.onPointerEntered((int)(x / scaleX), (int)(y / scaleY));
        }
        else
        {
          currentCanvas.onPointerEntered((int)x, (int)y);
        }
      }
      consumed = true;
    }
    
    // Throttle move events by waiting briefly
    if (action == 2) {
      // Only an unmasked ACTION_MOVE (2) waits, blocking the calling thread for up to touchWaitMs
      // (65 ms) unless the lock is notified.
      synchronized (lock) {
        try {
          lock.wait(touchWaitMs);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    
    return consumed;
  }
  private int touchWaitMs = 65;
  public float[] zoomTable = { 1.1F, 1.2F, 1.3F, 1.4F, 1.5F, 1.6F, 1.5F, 1.4F, 1.3F, 1.2F };
  /**
   * Recycles the old back buffer before allocating the new one so both bitmaps are not held at
   * once. The new one is RGB_565 at the surface size.
   */
  @Override public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    if (backBuffer != null) {
      backBuffer.recycle();
      backBuffer = null;
      System.gc();
    }
    backBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    
    if (currentCanvas != null) {
      System.out.println("onSizeChanged with width '" + width + "' and height '" + height + "'");
      
      // Only the size is passed to the canvas here; the new bitmap reaches it through
      // setCurrentCanvas.
      currentCanvas.setSize(width, height);
    }
    MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.hideKeyboard();
  }
  
  /**
   * Re-selecting the current canvas rebinds the back buffer, resumes the canvas and posts a
   * redraw; a null canvas only triggers the redraw.
   */
  public final void surfaceCreated(SurfaceHolder holder)
  {
    setCurrentCanvas(currentCanvas);
  }
  
  /**
   * Tears down only when the activity reports stopped: it pauses the canvas, resets DisplayManager
   * and drops the singleton so that getOrCreate builds a new view. Otherwise all state is kept.
   */
  public final void surfaceDestroyed(SurfaceHolder holder)
  {
    if (MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.stopped) {
      if (currentCanvas != null) {
        currentCanvas.pause();
      }
      
      if (DisplayManager.getExisting() != null) {
        DisplayManager.reset();
      }
      instance = null;
    }
  }
}
