package app.game;

/**
 * The holder type of the main canvas field host. The canvas is hosted by GameMidlet, so no member
 * of this type is used.
 */
public final class GameHost {
}
