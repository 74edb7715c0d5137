/*
 * An Actor subclass whose behaviour is set by four stats. It reads them in resetState while a flag
 * mask is set, then clears that mask. draw uses barType to choose a placement. Type 0 is a
 * parallax image scaled by camera position over the map width. Type 1 is shifted by a fraction of
 * the camera. Type 2 is a horizontal scroller that wraps at the map edges. Other types get the
 * default drawing, which can tint the sprite or copy the player's suit.
 */
package game.actor;

import app.canvas.CanvasPainter;
import app.game.BattleScene;
import app.game.ResourceLoader;
import app.screen.Camera;

public final class GaugeWidget extends Actor {
    /**
     * Stays -1 until resetState loads a value, and -1 falls to the default drawing branch.
     */
    public short barType = (short)-1;
    public short currentValue = 0;
    public short extraValue = 0;
    public short offset = 0;

    @Override
    public final void resetState() {
        super.resetState();
        // Clearing the mask means the stats are read again only after the flag is set anew.
        if (hasFlag(1074266112)) {
            clearFlags(1074266112);
            barType = readStat(16403);
            currentValue = readStat(16401);
            extraValue = readStat(16402);
            offset = readStat(16400);
        }

    }

    @Override
    public final void draw(CanvasPainter painter) {
        short tinted = 0;
        int x;
        switch (barType) {
            case 0:
                // Parallax: x goes from 0 toward currentValue - 800 as cameraX moves across width
                // - 800; a screen width of exactly 800 keeps x at 0.
                int range = BattleScene.clock.tileMap.pixelWidth - 800;
                // Example: map width 1600, currentValue 1200 and cameraX 400 give range 800 and x
                // = 400 * 400 / 800 = 200.
                x = range == 0 ? 0 : (currentValue - 800) * Camera.cameraX / range;
                if (sprite != null) {
                    sprite.setOffset(x + (posX >> 8), posY >> 8);
                    sprite.drawWithSuit(painter, null);
                }
                break;
            case 1:
                // An offset of 0 skips repositioning, which also avoids dividing by zero, and the
                // sprite keeps its earlier offset.
                if (offset != 0) {
                    // Example: cameraX 300 with offset 3 shifts the sprite 100 pixels right of its
                    // own position.
                    sprite.setOffset((posX >> 8) + Camera.cameraX / offset, posY >> 8);
                }

                sprite.drawWithSuit(painter, null);
                break;
            case 2:
                // scroll horizontally and wrap around the screen edges
                x = sprite.buildFrame() + offset;
                // A position at or below 0 jumps to the map width, and one at or past the width
                // jumps to 0.
                if (x <= 0) {
                    x = BattleScene.clock.tileMap.pixelWidth;
                } else if (x >= BattleScene.clock.tileMap.pixelWidth) {
                    x = 0;
                }

                sprite.setOffset(x, posY >> 8);
                sprite.drawWithSuit(painter, null);
                break;
            default:
                // Drawing happens only while drawByAction reports its flag clear.
                if (sprite != null && !this.drawByAction(painter)) {
                    short sectionFlag = ResourceLoader.sectionFlags[typeId];
                    // The right shift by 8 drops the 8 fraction bits of the position, and
                    // airHeight raises or lowers the drawn y.
                    sprite.setOffset(posX >> 8, (posY >> 8) + (int) airHeight);
                    int playerX;
                    if (ResourceLoader.sectionFlags[typeId] == 50) {
                        // tint while the player stands inside this object's box
                        this.copyBox(1, this.hitBox);
                        playerX = BattleScene.player.posX >> 8;
                        x = BattleScene.player.posY >> 8;
                        // hitBox is read as left, top, right and bottom. The comparisons are
                        // strict, so a player exactly on an edge does not trigger the tint.
                        if (this.hitBox[0] < playerX && this.hitBox[2] > playerX && this.hitBox[1] < x && this.hitBox[3] > x) {
                            painter.setColor(855638016);
                            tinted = 1;
                        }
                    }

                    if (ResourceLoader.sectionFlags[typeId] == 50) {
                        // When hideCovers is set, a section-50 sprite is skipped, but the tint is
                        // still set and undone around it.
                        if (!BattleScene.hideCovers) {
                            sprite.drawWithSuit(painter, null);
                        }
                    } else if (sectionFlag == 29 && BattleScene.player != null && BattleScene.player.suitInfo != null) {
                        sprite.sequenceIndex = BattleScene.player.sprite.sequenceIndex;
                        sprite.drawWithSuit(painter, BattleScene.player.suitInfo);
                    } else {
                        sprite.drawWithSuit(painter, null);
                    }

                    if (tinted != 0) {
                        painter.setColor(-16777216);
                    }
                }
        }

    }

    @Override
    public final boolean updateStatus() {
        // Always false, so this widget never reports a status change.
        return false;
    }

    @Override
    public final boolean updateCombat() {
        return super.updateCombat();
    }

    /** A finished widget is drawn no more; true means nothing is left to draw. */
    private boolean drawByAction(CanvasPainter painter) {
        return hasFlag(-2147483616);
    }
}
