/*
 * Opens a named asset into one static stream and closes it later; because open and close share
 * that field, only the most recently opened stream is tracked.
 */
package com.stream.resource;

import app.game.GameUtils;

import java.io.DataInputStream;

/** 资源流工具：打开资源流，并在用完后关闭。 */
public final class ResourceStreams {
  private static DataInputStream currentStream;

  public static DataInputStream open(String resourceName) {
    try {
      currentStream = GameUtils.openAsset(resourceName);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    // When opening fails, the trace is printed and the previously stored stream, or null, is
    // returned.
    return currentStream;
  }

  public static void close() {
    try {
      if (currentStream != null) currentStream.close();
      currentStream = null;
    } catch (Throwable throwable) {
      // Rethrows any close failure unchanged and unwrapped, even a checked one.
      throw sneakyThrow(throwable);
    }
  }

  // 不包装直接抛出受检异常
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
