/*
 * Turns button bit masks into per-frame held, pressed, released and double-tapped states. update
 * runs once per frame. In normal mode it compares rawButtons with last frame's held mask. In
 * command mode it replays a queue of string commands that can hold a button for some frames,
 * pause, or wait for the player to press a given button. When the queue runs dry it leaves command
 * mode, switches BattleScene to screen 101 and resets. codeToButton maps key codes to the bit
 * masks used throughout.
 */
package app.input;

import app.game.BattleScene;

import java.util.Vector;

public final class InputState {
    public static int heldButtons;
    public static int pressedButtons;
    public static int releasedButtons;
    public static int tappedButtons;
    public static int lastPressed;
    public static int frameCounter;
    public static int rawButtons;
    public static int newButtons;
    public static int holdTime;
    public static boolean hasCommand;
    public static boolean commandMode;
    private static int pendingCount;
    private static int repeatCount;
    private static int[] counters = new int[6];
    /**
     * Entries are decimal strings. A value that Integer.parseInt cannot read throws
     * NumberFormatException in update, and so does a queue with fewer than four elements.
     */
    public static Vector commandQueue = new Vector<>();


    /**
     * Only the edge masks, the double-tap tracking and the counters are cleared. commandQueue,
     * commandMode, hasCommand, newButtons and holdTime keep their values.
     */
    public final static void reset() {
        heldButtons = 0;
        pressedButtons = 0;
        releasedButtons = 0;
        tappedButtons = 0;
        lastPressed = 0;
        frameCounter = 0;
        rawButtons = 0;

        for (int i = 0; i < 6; i++ ) {
            counters[i] = 0;
        }

        repeatCount = 0;
        pendingCount = 0;
    }

    public final static boolean isHeld(int mask) {
        return (heldButtons & mask) != 0;
    }

    public final static void update() {
        if (commandMode) {
            // scripted input: each command takes four entries (key, mode, duration, repeat)
            if (commandQueue.size() == 0) {
                commandMode = false;
                hasCommand = false;
                BattleScene.setScreen(101);
                reset();
                // The early return skips the double-tap step and the BattleScene clears for this
                // frame.
                return;
            }

            int duration = Integer.parseInt((String)commandQueue.elementAt(2));
            int mode = Integer.parseInt((String)commandQueue.elementAt(1));
            int repeat = Integer.parseInt((String)commandQueue.elementAt(3));
            // Key indexes 0 to 11 choose a button bit. Any other index leaves -1, which has every
            // bit set.
            int button = -1;
            switch (Integer.parseInt((String)commandQueue.elementAt(0))) {
                case 0:
                    button = 16;
                    break;
                case 1:
                    button = 32;
                    break;
                case 2:
                    button = 1;
                    break;
                case 3:
                    button = 64;
                    break;
                case 4:
                    button = 4;
                    break;
                case 5:
                    button = 16384;
                    break;
                case 6:
                    button = 8;
                    break;
                case 7:
                    button = 256;
                    break;
                case 8:
                    button = 2;
                    break;
                case 9:
                    button = 512;
                    break;
                case 10:
                    button = 4096;
                    break;
                case 11:
                    button = 8192;
            }

            if (repeat == 1000) {
                // wait until the player presses the scripted button
                pressedButtons = 0;
                // rawButtons is consumed here, so a key seen while waiting counts once.
                // heldButtons is not updated in this branch.
                int raw = rawButtons;
                rawButtons = 0;
                newButtons = raw & ~heldButtons;
                holdTime = duration;
                hasCommand = true;
                // pressedButtons becomes nonzero only on the frame the scripted button is newly
                // pressed, and then it also carries any other new keys. The group's four entries
                // are removed from index 3 down so the lower indexes stay valid.
                if ((button & newButtons) != 0) {
                    hasCommand = false;
                    pressedButtons = newButtons;
                    commandQueue.removeElementAt(3);
                    commandQueue.removeElementAt(2);
                    commandQueue.removeElementAt(1);
                    commandQueue.removeElementAt(0);
                }
            } else {
                if (mode == 2) {
                    heldButtons = heldButtons & ~button;
                }

                if (duration == 0) {
                    // This clears button to 0, so the frame where duration reaches 0 releases it.
                    // With repeat 2, the next two frames each reset the state and store repeat 1,
                    // then 0, and the third frame removes the group.
                    button &= ~button;
                    if (repeat > 0) {
                        reset();
                        commandQueue.removeElementAt(3);
                        commandQueue.insertElementAt(String.valueOf(repeat - 1), 3);
                        return;
                    }

                    commandQueue.removeElementAt(3);
                    commandQueue.removeElementAt(2);
                    commandQueue.removeElementAt(1);
                    commandQueue.removeElementAt(0);
                } else if (duration > 0) {
                    // The decremented count is written back as a string. With duration 3 the
                    // button is held for three frames as the stored value drops to 2, 1 and 0, and
                    // it is released on the fourth frame.
                    --duration;

                    commandQueue.removeElementAt(2);
                    commandQueue.insertElementAt(String.valueOf(duration), 2);
                }

                // Edges are measured against the previous held mask. Then the scripted button
                // replaces heldButtons, so real input has no effect in this mode.
                pressedButtons = button & ~heldButtons;
                releasedButtons = heldButtons & ~button;
                heldButtons = button;
            }
            } else {
                int raw = rawButtons;
                // Example: held 0b0001 and raw 0b0011 give pressed 0b0010 and released 0.
                pressedButtons = raw & ~heldButtons;
                releasedButtons = heldButtons & ~raw;
                heldButtons = raw;
            }

        ++frameCounter;
        // a second press of the same buttons within 6 frames counts as a double tap
        if (pressedButtons != 0) {
            // frameCounter restarts at 0 on the first press and counts up by one each update, so a
            // matching press within the next five updates sets tappedButtons. Clearing lastPressed
            // makes a third press start a new pair. tappedButtons lasts one frame, because the
            // next frame either clears it or replaces it.
            if (lastPressed != 0 && frameCounter < 6 && lastPressed == pressedButtons) {
                tappedButtons = pressedButtons;
                lastPressed = 0;
            } else {
                frameCounter = 0;
                tappedButtons = 0;
                lastPressed = pressedButtons;
            }
        } else if (tappedButtons != 0) {
            tappedButtons = 0;
        }

        // Reached on every frame except when the queue empties or a repeat step returns early.
        BattleScene.clearInputState(16384);
        BattleScene.clearInputState(20480);
        BattleScene.clearInputState(1);
        BattleScene.clearInputState(2);
    }

    public final static boolean isPressed(int mask) {
        return (pressedButtons & mask) != 0;
    }


    /**
     * Negative codes are matched by their magnitude, so -50 and 50 both give button 1. Character
     * codes '0' to '9', '#' and '*' map alongside codes 1 to 6. Codes 7 and 32768 return 32768,
     * and anything unlisted returns 0.
     */
    public final static int codeToButton(int keyCode) {
        int button = 32768;
          switch(keyCode < 0 ? -keyCode : keyCode) {
            case -1:
            case 7:
            case 32768:
                break;
            case 1:
            case 50:
                button = 1;
                break;
            case 2:
            case 56:
                button = 2;
                break;
            case 3:
            case 52:
                button = 4;
                break;
            case 4:
            case 54:
                button = 8;
                break;
            case 5:
            case 53:
                button = 16384;
                break;
            case 6:
                button = 4096;
                break;
            case 35:
                button = 2048;
                break;
            case 42:
                button = 1024;
                break;
            case 48:
                button = 16;
                break;
            case 49:
                button = 32;
                break;
            case 51:
                button = 64;
                break;
            case 55:
                button = 256;
                break;
            case 57:
                button = 512;
                break;
            default:
                button = 0;
        }
        return button;
    }

    public final static boolean hasPressed() {
        return pressedButtons != 0;
    }


}
