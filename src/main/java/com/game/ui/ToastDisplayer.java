/*
 * Builds and shows a toast from the stored Toaster message.
 */
package com.game.ui;

final class ToastDisplayer
    implements Runnable {

  @Override
  public void run(){
    Toaster.buildToast(Toaster.message);
  }

}
