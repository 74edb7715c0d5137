package game.data;

/**
 * The holder type of the main canvas field saveData. Saves go through game.save.GameSaver and
 * RecordStream, so no member of this type is used.
 */
public final class SaveData {
}
