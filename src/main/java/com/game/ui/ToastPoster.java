/*
 * Posts Toaster's build task to the main activity's handler, which runs it on that handler's
 * thread.
 */
package com.game.ui;

import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

final class ToastPoster
    implements Runnable {

  @Override
  public void run(){
    MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.handler.post(
        Toaster.uiTask);
  }

}
