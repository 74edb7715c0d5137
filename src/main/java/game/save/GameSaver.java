/*
 * Persists and restores the game in two slots, each kept as a game record and a goods record in
 * separate named record stores. Saving builds a record's bytes in memory through serializeRecord,
 * then writeRecord stores them as one record. Loading fetches those bytes with readRecordBytes,
 * and readRecord reads the fields back in the order they were written, so the two methods must
 * change together. State moves through static fields of this class and of Player, BattleScene,
 * Settings and QuestReward rather than through return values. loadSlots keeps the first bytes of
 * each game record in savedSlots and flags which slots hold data.
 */
package game.save;

import app.game.AchievementManager;
import app.game.BattleScene;
import app.game.GameUtils;
import game.actor.Player;
import app.ui.MainMenuScreen;

import com.game.dialog.QuestReward;
import com.game.dialog.Settings;
import com.dralafen.items.ActorCache;
import com.dralafen.items.EffectManager;
import com.dralafen.items.Equipment;
import com.dralafen.items.Equipment2;
import com.dralafen.items.ItemTable;
import com.dralafen.items.StackTable;

import mr.store.record.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSaver {

    public static short[] shortBuffer;
    /**
     * Receives the short array that readRecord reads from a game record; saving writes
     * Settings.shortTable at that position.
     */
    public static short[] shortTable;
    /**
     * Receives the int matrix read from a game record, at the position where serializeRecord
     * writes BattleScene.rectTable.
     */
    public static int[][] intGrid;
    /**
     * Rebuilt as a fresh Player on each game-record load, and the loaded fields go into it; saving
     * reads from BattleScene.player instead.
     */
    public static Player gameState;

    /**
     * One flag per slot, set by loadSlots when that slot's game record holds bytes; loadSlots
     * returns this same array.
     */
    public static boolean[] slotLoaded = new boolean[2];
    /**
     * All four entries are set to -1 by loadSlots.
     */
    public static int[] slotIds = new int[4];

    // First 48 bytes of each game slot's save record
    public static final byte[][] defaultPairs = new byte[][] { { 2, 3 }, { 4, 5 } };
    /**
     * For each slot, a copy of the first 48 bytes of its game record, taken when the record is
     * written and when loadSlots finds it.
     */
    public static byte[][] savedSlots = new byte[ 2 ][ 48 ];

    /**
     * Written as the first int of every game record; readRecord uses it to tell records that begin
     * with it from ones that begin straight with the next value.
     */
    public static int sentinel = 999999;
    /**
     * Set to the sentinel value once a loaded game record starts with it; nothing here clears it
     * on a later load.
     */
    public static int sentinelSeen = 0;

    // Saves the game and goods records of the given slot
    public static void saveSlot( int which ) {
        // Slot 0 maps to the records ending in 1, any other value to those ending in 2; in both
        // cases the game record is written before the goods record.
        if( which == 0 ) {
            saveRecord( "MR_DCA_GAME_1" );
            saveRecord( "MR_DCA_GOODS_1" );
            AchievementManager.save();
        } else {
            saveRecord( "MR_DCA_GAME_2" );
            saveRecord( "MR_DCA_GOODS_2" );
            AchievementManager.save();
        }
        // These two run after either slot's records are saved.
        BattleScene.savePayData();
        Player.persistInventory();
    }

    /**
     * Serializes the record named keyA into a fresh buffer and stores it. Returns true unless an
     * exception escapes cacheActorFrames or serializeRecord; writeRecord catches its own
     * exceptions and reports through its own return value.
     */
    private static boolean saveRecord( String keyA ) {
        boolean isOk = true;
        try {
            // Runs before every record is serialized, goods records included.
            BattleScene.cacheActorFrames(BattleScene.currentStage);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( baos );

            // serializeRecord returns null for a key it does not handle; writeRecord then throws
            // on savedA.length inside its own catch and returns false.
            byte[] saved = serializeRecord( keyA, baos, dos );
            writeRecord( keyA, 1, saved );

            baos.close();
        } catch( Exception ex ) {
            ex.printStackTrace();
            isOk = false;
        }
        return isOk;
    }

    /**
     * Opens the store named keyA and overwrites record playerSlot with savedA; callers pass 1.
     * Returns true only when the store opened and setRecord and close completed; a null store or
     * any exception gives false.
     */
    private static boolean writeRecord( String keyA, int playerSlot, byte[] savedA ) {
        boolean wasSuccess = false;
        try {
            RecordStore musicA = RecordStore.open( keyA );
            if( musicA != null ) {
                // an empty store gets a first record whose id is used instead
                if( musicA.getRecordCount() <= 0 )
                    playerSlot = musicA.addRecord( new byte[1], 1 );

                musicA.setRecord( playerSlot, savedA, savedA.length );
                musicA.close();
                wasSuccess = true;
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return wasSuccess;
    }

    // Restores the state held in one record
    private static boolean readRecord( String keyA, DataInputStream dis ) throws IOException {
        // Game records: the reads below must match serializeRecord's writes one for one and in
        // order, since each value is found only by its position in the stream.
        if( keyA.equals( "MR_DCA_GAME_1" ) || keyA.equals( "MR_DCA_GAME_2" ) ) {
            if( gameState == null ) {
                gameState = new Player();
            } else {
                gameState = null;
                gameState = new Player();
            }
            // The fresh Player's inventory is set up before any field is read into it.
            gameState.initInventory();

            // newer saves start with the sentinel value
            int sentinelA = dis.readInt();
            // With the sentinel present, the next int is the value written from stats[19]; without
            // it, the first int already is that value, so both layouts line up at the following
            // read.
            if( sentinelA == sentinel ) {
                sentinelSeen = sentinel;
                sentinelA = dis.readInt();
            }

            // Value written from stats[14]; it is discarded here, and countS and countT are
            // derived from the stats array read later.
            sentinelA = dis.readInt();

            BattleScene.gridX = dis.readInt();

            // The five equipment slots, stored as decodeTemplate results or -1 for an empty slot.
            gameState.stats[ 20 ] = dis.readInt();
            gameState.stats[ 21 ] = dis.readInt();
            gameState.stats[ 22 ] = dis.readInt();
            gameState.stats[ 23 ] = dis.readInt();
            gameState.stats[ 24 ] = dis.readInt();

            // Values written from stats[42] and stats[61], read past and discarded.
            sentinelA = dis.readInt();
            sentinelA = dis.readInt();

            // Holds either currentStage or a GameData.itemStatTable entry, depending on
            // BattleScene.flagK at save time.
            BattleScene.currentStage = dis.readInt();

            shortTable = GameUtils.readShortArray(dis);

            // Index 0 is skipped and a null entry still consumes one short (written as 1234), so
            // the number of shorts read depends on QuestReward.table having the length it had when
            // saved.
            for( int i = 1; i < QuestReward.table.length; i++ ) {
                if( QuestReward.table[i] != null )
                    QuestReward.table[i].state = dis.readShort();
                else
                    sentinelA = dis.readShort();
            }

            Settings.progressValues = GameUtils.readShortArray( dis );
            gameState.stats = GameUtils.readIntArray( dis );

            // Both counters follow stats[14]; for example, stats[14] = 5 gives countS 43 and
            // countT 104.
            BattleScene.countS = gameState.stats[ 14 ] + 38;
            BattleScene.countT = gameState.stats[ 14 ] + 99;

            gameState.gearBonus = GameUtils.readIntArray( dis );
            if( intGrid != null )
                intGrid = null;
            // Reads the matrix that was written from BattleScene.rectTable.
            intGrid = GameUtils.readIntMatrix( dis );

            gameState.posX = dis.readInt();
            gameState.posY = dis.readInt();

            // loadCache must consume exactly what saveCache wrote, since the map matrix follows
            // it.
            BattleScene.loadCache( dis );

            if( BattleScene.mapData != null )
                BattleScene.mapData = null;
            BattleScene.mapData = GameUtils.readByteMatrix( dis );

            BattleScene.selectedIndex = dis.readInt();
            BattleScene.difficulty = dis.readInt();
            BattleScene.flagU = dis.readBoolean();
            return true;
        } else if( keyA.equals( "MR_DCA_GOODS_1" ) || keyA.equals( "MR_DCA_GOODS_2" ) ) {
            // Goods records: these load calls run in the same order as the save calls in
            // serializeRecord, each reading its own part of the stream, and the inventory grid
            // follows them.
            Player.loadItems(dis);
            Player.loadBank(dis);
            Player.loadChest(dis);
            Player.loadSkills(dis);
            Player.loadShop(dis);
            Player.doNothing();
            Player.loadQuests(dis);

            Player.invBanks = dis.readInt();
            Player.invRows = dis.readInt();
            Player.invCols = dis.readInt();

            // The bank count and grid size are read from the record into the Player fields, so
            // Player.inventory must already be at least that large in every dimension.
            for( int i = 0; i < Player.invBanks; i++ ) {
                for(int j = 0; j < Player.invRows; j++ ) {
                    for( int k = 0; k < Player.invCols; k++ ) {
                        // -1 marks an empty cell, as written by serializeRecord.
                        int key_a = dis.readInt();
                        if( key_a == -1 ) {
                            Player.inventory[i][j][k] = null;
                        } else {
                            // the top byte of an item id tells which table holds it
                            switch( key_a >> 24 )
                            {
                                // For example, id 0x08000005 shifts to 8 and is looked up in
                                // ItemTable.itemsById under the key "134217733". Top bytes 3, 9
                                // and 11 all use StackTable. An id missing from its table, or
                                // whose top byte matches no case, leaves the cell unassigned.
                                case 1: if( EffectManager.activeEffects.containsKey( String.valueOf( key_a ) ) ) Player.inventory[i][j][k] = (Equipment)EffectManager.activeEffects.get( String.valueOf( key_a ) ); break;
                                case 3: if( StackTable.itemsById.containsKey( String.valueOf( key_a ) ) ) Player.inventory[ i ][ j ][ k ] = (Equipment)StackTable.itemsById.get( String.valueOf( key_a ) ); break;
                                case 8: if( ItemTable.itemsById.containsKey( String.valueOf( key_a ) ) ) Player.inventory[ i ][ j ][ k ] = (Equipment)ItemTable.itemsById.get( String.valueOf( key_a ) ); break;
                                case 10: if( Equipment2.itemsById.containsKey( String.valueOf( key_a ) ) ) Player.inventory[ i ][ j ][ k ] = (Equipment)Equipment2.itemsById.get( String.valueOf( key_a ) ); break;
                                case 9: if( StackTable.itemsById.containsKey( String.valueOf( key_a ) ) ) Player.inventory[ i ][ j ][ k ] = (Equipment)StackTable.itemsById.get( String.valueOf( key_a ) ); break;
                                case 4: if( ActorCache.cache.containsKey( String.valueOf( key_a ) ) ) Player.inventory[ i ][ j ][ k ] = (Equipment)ActorCache.cache.get( String.valueOf( key_a ) ); break;
                                case 11: if( StackTable.itemsById.containsKey( String.valueOf( key_a ) ) ) Player.inventory[ i ][ j ][ k ] = (Equipment)StackTable.itemsById.get( String.valueOf( key_a ) ); break;
                                default: break;
                            }
                        }
                    }
                }
            }
        } else if( keyA.equals( "MR_DCA_CONFIG" ) || keyA.equals( "MR_DCA_CLEAR_GAME" ) || keyA.equals( "MR_DCA_JOIN" ) ) {}
        // Reached after the goods branch and for every other key, including config, clear-game and
        // join, which restore nothing.
        return true;
    }

    // Writes the state kept in one record
    private static byte[] serializeRecord( String keyA, ByteArrayOutputStream baos, DataOutputStream dos ) throws IOException {
        // Stays null for a key that none of the branches below handles.
        byte[] saved = null;
        if( keyA.equals( "MR_DCA_GAME_1" ) ||keyA.equals( "MR_DCA_GAME_2" ) ) {
            // Saving reads from BattleScene.player, while loading writes into gameState.
            Player playerA = BattleScene.player;

            // Leads every game record so readRecord can recognise the layout.
            dos.writeInt( sentinel );
            dos.writeInt( playerA.stats[ 19 ] );
            dos.writeInt( playerA.stats[ 14 ] );
            dos.writeInt( BattleScene.gridX );

            // Each equipment slot is stored as decodeTemplate of its stat, or -1 when the stat is
            // zero or negative.
            if( playerA.stats[ 20 ] > 0 )
                dos.writeInt(Equipment.decodeTemplate(playerA.stats[20]));
            else
                dos.writeInt(-1);
            if(playerA.stats[21] > 0)
                dos.writeInt(Equipment.decodeTemplate(playerA.stats[21]));
            else
                dos.writeInt(-1);
            if(playerA.stats[22] > 0)
                dos.writeInt(Equipment.decodeTemplate(playerA.stats[22]));
            else
                dos.writeInt(-1);
            if(playerA.stats[23] > 0)
                dos.writeInt(Equipment.decodeTemplate(playerA.stats[23]));
            else
                dos.writeInt(-1);
            if(playerA.stats[24] > 0)
                dos.writeInt(Equipment.decodeTemplate(playerA.stats[24]));
            else
                dos.writeInt(-1);
            dos.writeInt(playerA.stats[42]);
            dos.writeInt(BattleScene.player.stats[61]);
            // When BattleScene.flagK is set, the stage stored comes from the itemStatTable row for
            // MainMenuScreen.levelIndex instead of from currentStage.
            if(!BattleScene.flagK)
                dos.writeInt(BattleScene.currentStage);
            else
                dos.writeInt(com.dralafen.items.GameData.itemStatTable[MainMenuScreen.levelIndex][1]);
            GameUtils.writeShortArray( Settings.shortTable,dos);

            // When QuestReward.table is null no quest shorts are written; otherwise index 0 is
            // skipped and null entries are written as 1234, keeping one short per index, which
            // readRecord discards.
            if( QuestReward.table != null ) {
                for( int i = 1; i < QuestReward.table.length; i++ ) {
                    if( QuestReward.table[i] != null )
                        dos.writeShort(QuestReward.table[i].state);
                    else
                        dos.writeShort(1234);
                }
            }

            GameUtils.writeShortArray(Settings.progressValues,dos);

            GameUtils.writeIntArray(BattleScene.player.stats,dos);

            GameUtils.writeIntArray(BattleScene.player.gearBonus,dos);

            GameUtils.writeIntMatrix(BattleScene.rectTable,dos);

            dos.writeInt( playerA.posX );
            dos.writeInt( playerA.posY );

            // saveCache writes the block that loadCache reads back.
            BattleScene.saveCache(dos);
            GameUtils.writeByteMatrix(BattleScene.mapData,dos);
            dos.writeInt(BattleScene.selectedIndex);
            dos.writeInt(BattleScene.difficulty);
            dos.writeBoolean(BattleScene.flagU);

            dos.flush();

            // The record bytes are taken only after the flush above, so every buffered value is
            // included.
            saved = baos.toByteArray();

            // Copies the first savedSlots[n].length (48) bytes of the record into the slot's
            // header copy, the same bytes loadSlots keeps.
            if(keyA.equals("MR_DCA_GAME_1"))
                System.arraycopy(saved, 0, savedSlots[0],0,savedSlots[0].length);
            else
                System.arraycopy(saved, 0, savedSlots[1],0,savedSlots[1].length);
        } else if( keyA.equals( "MR_DCA_GOODS_1" ) || keyA.equals( "MR_DCA_GOODS_2" ) ) {
            // Same call order as the load calls in readRecord.
            Player.saveItems(dos);
            Player.saveBank(dos);
            Player.saveChest(dos);
            Player.saveSkills(dos);
            Player.saveShop(dos);
            Player.doNothingPulse();
            Player.saveQuests(dos);
            dos.writeInt( Player.invBanks );
            dos.writeInt( Player.invRows );
            dos.writeInt( Player.invCols );

            // The bank count and grid size go ahead of the grid so that reading loops over the
            // same bounds. Empty cells store -1; other cells store getUid().
            for( int i = 0; i < Player.invBanks; i++ ) {
                for(int j = 0; j < Player.invRows; j++ ) {
                    for( int k = 0; k < Player.invCols; k++ ) {
                        if( Player.inventory[i][j][k] == null )
                            dos.writeInt(-1);
                        else
                            dos.writeInt( Player.inventory[i][j][k].getUid() );
                    }
                }
            }

            dos.flush();
            saved = baos.toByteArray();
        } else if( keyA.equals( "MR_DCA_CONFIG" ) || keyA.equals( "MR_DCA_CLEAR_GAME" ) || keyA.equals( "MR_DCA_JOIN" ) ) {
            // Nothing is written for these keys, so the array is empty.
            saved = baos.toByteArray();
        }
        return saved;
    }

    // Tells which game slots hold a save and keeps the start of each
    public static boolean[] loadSlots()
    {
        // Both flags are cleared first, so a slot whose record is now missing or empty reads as
        // not loaded.
        for( int i = 0; i < slotLoaded.length; i++ )
            slotLoaded[ i ] = false;

        byte[] saved = readRecordBytes("MR_DCA_GAME_1");
        // A null or zero-length result leaves the flag false.
        if( saved != null && saved.length > 0 ) {
            slotLoaded[0] = true;
            System.arraycopy(saved, 0, savedSlots[0],0,savedSlots[0].length);
        }

        saved = readRecordBytes("MR_DCA_GAME_2");
        if( saved != null && saved.length > 0 ) {
            slotLoaded[1] = true;
            System.arraycopy(saved, 0, savedSlots[1],0,savedSlots[1].length);
        }

        for( int i = 0; i < slotIds.length; i++ )
            slotIds[ i ] = -1;
        return slotLoaded;
    }

    // Loads the game and goods records of the given slot
    public static void restoreSlot(int isWhile) {
        // 0 selects the records ending in 1, any other value those ending in 2; the game record is
        // read before the goods record.
        if( isWhile == 0 ) {
            loadRecord( "MR_DCA_GAME_1" );
            loadRecord( "MR_DCA_GOODS_1" );
        } else {
            loadRecord( "MR_DCA_GAME_2" );
            loadRecord( "MR_DCA_GOODS_2" );
        }
    }

    /**
     * Returns true when the record's bytes were found and readRecord ran without throwing; a
     * missing or empty record, or an exception while reading, gives false.
     */
    private static boolean loadRecord( String keyA ) {
        try {
            byte[] saved = readRecordBytes( keyA );
            if( saved != null ) {
                DataInputStream dis = new DataInputStream( new ByteArrayInputStream( saved ) );
                readRecord( keyA, dis );
                dis.close();
                return true;
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return false;
    }

    // Clears the records of the given slot
    public static void resetSlot(int isWhile) {
        // Empties both records of the slot, then the record named by Player.saveNameOne or
        // Player.saveNameTwo through RecordStream.
        if( isWhile == 0 ) {
            clearRecord( "MR_DCA_GAME_1" );
            clearRecord( "MR_DCA_GOODS_1" );
            // The instance returned is not used, since deleteRecord is static.
            RecordStream.getInstance();
            RecordStream.deleteRecord( Player.saveNameOne );
        } else {
            clearRecord( "MR_DCA_GAME_2" );
            clearRecord( "MR_DCA_GOODS_2" );
            RecordStream.getInstance();
            RecordStream.deleteRecord( Player.saveNameTwo );
        }
    }


    /**
     * Returns the store's data when it opens and holds at least one record, and null otherwise or
     * after an exception.
     */
    private static byte[] readRecordBytes( String keyA ) {
        try {
            RecordStore sOne = RecordStore.open( keyA );
            if( sOne != null && sOne.getRecordCount() > 0 ) {
                byte[] buf = sOne.getData();
                sOne.close();
                return buf;
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Overwrites record 1 with no data when the store holds a record; a missing or empty store is
     * left alone.
     */
    private static void clearRecord( String keyA ) {
        try {
            RecordStore musicA = RecordStore.open( keyA );
            if( musicA != null ) {
                if( musicA.getRecordCount() > 0 )
                    musicA.setRecord( 1, null, 0 );
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }
}
