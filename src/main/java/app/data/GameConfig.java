package app.data;

/**
 * The holder type of the main canvas field config. The settings live in the canvas's own fields
 * (saveConfig/loadConfig), so no member of this type is used.
 */
public final class GameConfig {
}
