package app.game;

/**
 * The holder type of the main canvas field logic. The canvas runs the game logic itself, so no
 * member of this type is used.
 */
public final class GameLogic {
}
