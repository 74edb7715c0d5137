package com.game.ui;

import java.io.DataInputStream;

/**
 * Loads a whole resource as text in the given encoding.
 */
public final class ResourceText {

   public String text;


   public ResourceText(String resourceName, String encoding) {
      try {
         DataInputStream is = com.stream.resource.ResourceStreams.open(resourceName);
         // Relies on available() reporting the full length and on a single read filling the
         // buffer.
         byte[] data = new byte[is.available()];
         is.read(data);
         this.text = new String(data, encoding);
         com.stream.resource.ResourceStreams.close();
         is.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
