/*
 * Shows short, centred toasts built from a message string. show stores the message in a shared
 * static field and starts a thread that posts uiTask to the main activity's handler. That task
 * calls buildToast, which cancels any toast still showing and builds a vertical layout with one
 * centred row per line. Because the message is static, a second show that runs before the post
 * replaces the first message.
 */
package com.game.ui;

import app.game.GameUtils;
import app.canvas.BitmapSprite;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;
import mr.midlet.MonkeyLengendMMNETUpdate.R;

public final class Toaster {

  static String message;
  public static Toast toast;

  public static Vector pendingViews;
  /**
   * Keeps each image loaded for the current toast and is emptied by the next call to show.
   */
  public static Vector bitmaps;

  private static Runnable backgroundTask = new ToastPoster();
  static Runnable uiTask = new ToastDisplayer();

  static {

    pendingViews = new Vector();
    bitmaps = new Vector();
    toast = null;
  }

  /**
   * Clears the previous toast's bitmaps first, then hands off to a thread that posts the build to
   * the UI thread, where buildToast cancels the previous toast.
   */
  public static void show(String message) {

    pendingViews.clear();
    bitmaps.clear();
    Toaster.message = message;
    Thread thread = new Thread(null, backgroundTask, "Background");
    thread.start();
  }

  private static void cancelToast() {
    if (toast != null) {
      toast.cancel();
      toast = null;
    }
  }

  public static void buildToast(String message) {
    cancelToast();
    int i = 0;
    Context ctx = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.
        getApplicationContext();
    toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    LinearLayout toastView = new LinearLayout(ctx);
    toastView.setOrientation(LinearLayout.VERTICAL);
    toastView.setBackgroundResource(R.drawable.boder);

    // Lines are separated by '|'. A line starting with '#' names an image to load, a line starting
    // with '&' carries a six-digit hex colour, and empty lines are skipped.
    String message2[] = GameUtils.splitString(message, "|");
    String message3[] = new String[message2.length + 1];

    int k = 0;
    for (int j = 0; j < message2.length; j++) {
      if (message2[j].length() > k) {
        k = message2[j].length();
      }
      message3[j] = message2[j];
    }

    // Last line is blank padding twice as long as the longest line
    String s = "";
    for (int i2 = 0; i2 < k << 1; ) {
      s = (new StringBuilder(String.valueOf(s))).append(" ").toString();
      i2++;
    }
    message3[message3.length - 1] = s;

    // 遍历message3.length
    do {
      // The loop runs once per entry of message3, which holds the split lines plus the padding
      // entry.
      if (i >= message3.length) {
        break;
      }
      if (message3[i].startsWith("#")) {
        BitmapSprite bmImg = GameUtils.loadImage( (String) message3[i].
                                                substring(1));
        // An image that fails to load adds no row.
        if (bmImg != null) {
          bitmaps.add(bmImg);
          ImageView image = new ImageView(ctx);
          image.setImageBitmap(bmImg.getBitmap());
          LinearLayout temp = new LinearLayout(ctx);
          temp.addView(image, LinearLayout.LayoutParams.FILL_PARENT);
          temp.setGravity(Gravity.CENTER);
          toastView.addView(temp);
        }
      }

      else {
        if (message3[i] != null && message3[i].length() > 0 &&
            i != message3.length - 1) {
          TextView tv = new TextView(ctx);
          tv.setGravity(Gravity.CENTER);
          tv.setSingleLine(true);
          int textColor = -1;
          String msg = message3[i];
          // "&RRGGBB" prefix sets the text color
          if (msg.startsWith("&")) {
            // The alpha byte is forced opaque: '&ff0000Hi' gives colour 0xffff0000 and the text
            // 'Hi'.
            textColor = 0xff000000 + Integer.valueOf(msg.substring(1, 7), 16).
                intValue();
          }

          if (textColor != -1) {
            tv.setTextColor(textColor);
            tv.setText(message3[i].substring(7, message3[i].length()));
            float width = tv.getPaint().measureText(message3[i].substring(7,
                message3[i].length()));
            if (width > 0) {
              // Each text view is fixed to the measured width of its text, and setSingleLine keeps
              // it on one row.
              tv.setWidth( (int) width);
            }
          } else {
            tv.setTextColor( -2);
            tv.setText(message3[i]);
            float width = tv.getPaint().measureText(message3[i]);
            if (width > 0) {
              tv.setWidth( (int) width);
            }
          }

          LinearLayout temp = new LinearLayout(ctx);
          // Each view is wrapped in its own centred layout, so rows are centred independently
          // inside the toast.
          temp.addView(tv, LinearLayout.LayoutParams.FILL_PARENT);
          temp.setGravity(Gravity.CENTER);
          toastView.addView(temp);
        }
      }
      i++;
    } while (true);
    toast.setView(toastView);
    toast.show();
  }

}
