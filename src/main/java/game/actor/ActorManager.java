package game.actor;

/**
 * The holder type of the main canvas field actorManager. The canvas keeps the actor slots and
 * their lists itself, so no member of this type is used.
 */
public final class ActorManager {
}
