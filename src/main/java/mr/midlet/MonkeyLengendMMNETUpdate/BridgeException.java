/*
 * Checked failure from GameBridge.destroy; onDestroy catches and ignores it.
 */
package mr.midlet.MonkeyLengendMMNETUpdate;

public final class BridgeException extends Exception {

}
