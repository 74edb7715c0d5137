/*
 * Turns Android key codes into the game's key codes. Menu, clear/delete and back get fixed
 * negative codes right away, and the focus key also sets the display's snapshot request. Other
 * keys become the character from the device's character map. If there is no character, volume keys
 * change the music volume, and system or direction keys get fixed codes or their Android code.
 */
package app.canvas;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

public final class KeyMapper
{
  KeyCharacterMap charMap;
  
  public KeyMapper(int deviceId)
  {
    charMap = KeyCharacterMap.load(deviceId);
  }
  
  public final int mapKeyCode(int androidKeyCode, KeyEvent keyEvent)
  {
    keyEvent.getFlags();
    // 82 is KEYCODE_MENU, 80 is KEYCODE_FOCUS, 28 KEYCODE_CLEAR, 67 KEYCODE_DEL and 4
    // KEYCODE_BACK.
    if (androidKeyCode == 82)
    {
      return -111;
    }
    // Mapping continues after setting the flag, so the focus key also yields its normal code.
    if (androidKeyCode == 80) {
      AndroidDisplay.snapshotRequested = true;
    }
    if ((androidKeyCode == 28) || (androidKeyCode == 67))
    {
      return -8;
    }
    if (androidKeyCode == 4) {
      return -7;
    }
    
    // Looks up the event's own key code with its meta state, e.g. the A key with shift gives 'A'
    // (65).
    int uniCode = keyEvent.getKeyCode();
    int metaState = keyEvent.getMetaState();
    int meKeyCode = charMap.get(uniCode, metaState);
    
    boolean isEnter = androidKeyCode == 28;
    boolean isBack = androidKeyCode == 4;
    boolean isMenu = androidKeyCode == 82;
    
    int gameAction = 0;
    // DPAD codes 19 to 23 set a nonzero value here, which only marks the key as a direction key.
    switch (androidKeyCode)
    {
    case 19: 
      gameAction = 1;
      break;
    case 21: 
      gameAction = 2;
      break;
    case 23: 
      gameAction = 8;
      break;
    case 22: 
      gameAction = 5;
      break;
    case 20: 
      gameAction = 6;
    }
    
    boolean isDirectionKey = gameAction != 0;
    
    boolean isVolumeUp = androidKeyCode == 24;
    boolean isVolumeDown = androidKeyCode == 25;
    boolean isHome = androidKeyCode == 3;
    
    boolean isSpecialChar = meKeyCode == 0;
    // These keys count only when the character map gives no character (0); otherwise the character
    // is returned below.
    if ((isSpecialChar) && (
      (isHome) || (isDirectionKey) || (isEnter) || (isBack) || (isMenu) || (isVolumeUp) || 
      (isVolumeDown))) {
      if (isVolumeUp) {
        // Stream 3 is STREAM_MUSIC, direction 1 raises the volume one step and flag 1 shows the
        // volume UI; the volume-down branch lowers it the same way.
        MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.audioManager.adjustStreamVolume(
          3, 1, 1);
        return -13;
      }
      if (isVolumeDown) {
        MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.audioManager.adjustStreamVolume(
          3, -1, 1);
        return -14;
      }
      if (isBack) {
        return 32768;
      }
      if (isHome) {
        return 524288;
      }
      if (isMenu) {
        return 262144;
      }
      // Keys that reach this line, such as the direction keys and DPAD centre, keep their Android
      // code.
      return androidKeyCode;
    }
    return (int)meKeyCode;
  }
}
