package app.game;

/**
 * The holder type of the main canvas field menuController. Menus are Scenes switched by the
 * canvas's screen factory, so no member of this type is used.
 */
public final class MenuController {
}
