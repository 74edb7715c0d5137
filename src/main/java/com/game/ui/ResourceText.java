package com.game.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * Loads a whole resource as text in the given encoding.
 */
public final class ResourceText {

   public String text;


   public ResourceText(String resourceName, String encoding) {
      try {
         DataInputStream is = com.stream.resource.ResourceStreams.open(resourceName);
         // Reads until the end of the stream, since available() and a single read may report
         // less than the full length.
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];
         int n;
         while ((n = is.read(chunk)) != -1) {
            out.write(chunk, 0, n);
         }
         byte[] data = out.toByteArray();
         this.text = new String(data, encoding);
         com.stream.resource.ResourceStreams.close();
         is.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
