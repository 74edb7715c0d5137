/*
 * Builds and tracks the mission lists from QuestReward.table. Constructing an instance runs
 * loadMissions, which wraps table slots 1 onward, up to the first null slot, in MissionEntry
 * objects. It then splits them into the static mainMissions (kind 0) and sideMissions (kind 1)
 * arrays and tallies each list by state into the instance counters. All three arrays share the
 * same entry objects, so refreshCounts, writing fresh states through allMissions, updates both
 * lists too. findRewardText finds an entry by its state-dependent label and turns its description
 * and rewards into one markup string; sortMainMissions reorders only mainMissions.
 */
package app.mission;

import app.game.Debug;

import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.dialog.QuestReward;
import com.game.dialog.Settings;

public final class MissionData
{
    /**
     * Static and replaced by every new MissionData; holds the kind 0 entries in table order until
     * sortMainMissions reorders them.
     */
    public static MissionEntry[] mainMissions;
    public static MissionEntry[] sideMissions;
    /**
     * Per-state tallies, held per instance unlike the static lists: idle counts state 0, submitted
     * 99, completed 100, and active counts 1 (and in refreshCounts also 2 for main missions); any
     * other state counts in none.
     */
    public int idleMainCount = 0;
    public int activeMainCount = 0;
    public int submittedMainCount = 0;
    public int completedMainCount = 0;
    public int idleSideCount = 0;
    public int activeSideCount = 0;
    public int submittedSideCount = 0;
    public int completedSideCount = 0;
    /**
     * Index i holds the entry for table slot i+1, an order refreshCounts relies on and which
     * sortMainMissions leaves intact because it only permutes mainMissions.
     */
    private static MissionEntry[] allMissions;

    public MissionData()
    {
        loadMissions();
    }

    /**
     * Returns an empty string when nothing was loaded or no label matches; since the label carries
     * a state suffix, the caller must pass the title with the suffix for the entry's current
     * state.
     */
    public static String findRewardText(String label)
    {
        if(allMissions != null)
        {
            for(int i = 0; i < allMissions.length; i++)
                if(allMissions[i].getLabel().equals(label))
                {
                    // The entry's id is its table slot, so it indexes QuestReward.table directly
                    // in the lines below.
                    String s = new StringBuilder(String.valueOf("#Equip_2#任务简介:|")).append(allMissions[i].description).toString();
                    short missionId = allMissions[i].id;
                    // With all four reward slots at -1 the result is only the description, with no
                    // reward heading.
                    if(QuestReward.table[missionId].firstRewardType == -1 && QuestReward.table[missionId].secondRewardType == -1 && QuestReward.table[missionId].itemType1 == -1 && QuestReward.table[missionId].itemType2 == -1)
                        return s;
                    s = new StringBuilder(String.valueOf(s)).append("|-|任务完成奖励:|").toString();
                    if(QuestReward.table[missionId] != null)
                    {
                        if(QuestReward.table[missionId].firstRewardType != -1)
                        {
                            // Only types 7 and 14 write text; any other type adds nothing, yet the
                            // separator logic after the switch still runs.
                            switch(QuestReward.table[missionId].firstRewardType)
                            {
                                case 7:
                                    s = new StringBuilder(String.valueOf(s)).append("经验:+").append(QuestReward.table[missionId].firstRewardValue).toString();
                                    break;

                                case 14:
                                    s = new StringBuilder(String.valueOf(s)).append("金币:+").append(QuestReward.table[missionId].firstRewardValue).toString();
                                    break;
                            }
                            // Separators: two spaces between the two currency rewards, and '|'
                            // before the item rewards. Example: first type 7 with value 50, no
                            // second, item1 type 3 with count 2 gives description, heading,
                            // experience +50, '|', then the item1 markup ending in x2.
                            if(QuestReward.table[missionId].secondRewardType != -1)
                                s = new StringBuilder(String.valueOf(s)).append("  ").toString();
                            else
                            if(QuestReward.table[missionId].itemType1 != -1 || QuestReward.table[missionId].itemType2 != -1)
                                s = new StringBuilder(String.valueOf(s)).append("|").toString();
                        }
                        if(QuestReward.table[missionId].secondRewardType != -1)
                        {
                            switch(QuestReward.table[missionId].secondRewardType)
                            {
                                case 7:
                                    s = new StringBuilder(String.valueOf(s)).append("经验:+").append(QuestReward.table[missionId].secondRewardValue).toString();
                                    break;

                                case 14:
                                    s = new StringBuilder(String.valueOf(s)).append("金币:+").append(QuestReward.table[missionId].secondRewardValue).toString();
                                    break;
                            }
                            if(QuestReward.table[missionId].itemType1 != -1 || QuestReward.table[missionId].itemType2 != -1)
                                s = new StringBuilder(String.valueOf(s)).append("|").toString();
                        }
                        if(QuestReward.table[missionId].itemType1 != -1)
                        {
                            // Item 1 takes its stats column 0 and name from the pet tables with
                            // quality category 1; item 2 below uses the mob tables with category
                            // 10.
                            s = new StringBuilder(String.valueOf(s)).append("#2,30,").append(GameData.petStats[QuestReward.table[missionId].itemType1][0]).append("#").append(Equipment.getQualityLabel(1, QuestReward.table[missionId].itemType1)).append(GameData.petNames[QuestReward.table[missionId].itemType1][0]).append("x").append(QuestReward.table[missionId].itemCount1).toString();
                            if(QuestReward.table[missionId].itemType2 != -1)
                                s = new StringBuilder(String.valueOf(s)).append("|").toString();
                        }
                        if(QuestReward.table[missionId].itemType2 != -1)
                            s = new StringBuilder(String.valueOf(s)).append("#2,30,").append(GameData.mobStats[QuestReward.table[missionId].itemType2][0]).append("#").append(Equipment.getQualityLabel(10, QuestReward.table[missionId].itemType2)).append(GameData.mobNames[QuestReward.table[missionId].itemType2][0]).append("x").append(QuestReward.table[missionId].itemCount2).toString();
                    }
                    return s;
                }

        }
        return "";
    }

    /**
     * Exchange sort, quadratic, ascending by state, so idle (0) precedes active (1), submitted
     * (99) and completed (100). It is not stable: states 1, 1, 0 for A, B, C end as C, B, A.
     */
    public static void sortMainMissions()
    {
        if(mainMissions != null)
        {
            for(int i = 0; i < mainMissions.length; i++)
            {
                for(int j = i + 1; j < mainMissions.length; j++)
                    if(mainMissions[i].state > mainMissions[j].state)
                    {
                        MissionEntry swap = mainMissions[j];
                        mainMissions[j] = mainMissions[i];
                        mainMissions[i] = swap;
                    }

            }

        }
    }

    /**
     * Rebuilds everything from QuestReward.table; when the table is null it only logs, leaving the
     * static arrays and the counters as they were.
     */
    private void loadMissions()
    {
        byte settingValues[] = Settings.values;
        if(QuestReward.table != null)
        {
            // One slot fewer than the table because slot 0 is never used.
            allMissions = new MissionEntry[QuestReward.table.length - 1];
            // The first null slot from 1 ends the list; later non-null slots are ignored. Example:
            // a table of length 6 with slot 4 null gives three entries, for slots 1 to 3.
            for(int initIdx = 1; initIdx < QuestReward.table.length; initIdx++)
                if(QuestReward.table[initIdx] == null)
                {
                    // If no slot from 1 on is null, allMissions keeps the size set above and
                    // holds every slot from 1 on.
                    allMissions = new MissionEntry[initIdx - 1];
                    break;
                }

            short mianCount = 0;
            short sideCount = 0;
            // Entry i gets id i+1 and its kind from the table's status field; kinds other than 0
            // and 1 stay in allMissions but reach neither list.
            for(int initIdx = 0; initIdx < allMissions.length; initIdx++)
            {
                // The table's state is the entry's initial state.
                allMissions[initIdx] = new MissionEntry((short)(initIdx + 1), QuestReward.table[initIdx + 1].status, QuestReward.table[initIdx + 1].state, QuestReward.table[initIdx + 1].title, QuestReward.table[initIdx + 1].description);
                if(allMissions[initIdx].kind == 0)
                    mianCount++;
                else
                if(allMissions[initIdx].kind == 1)
                    sideCount++;
            }

            // Sized from the first pass, so the second pass fills each array exactly.
            mainMissions = new MissionEntry[mianCount];
            sideMissions = new MissionEntry[sideCount];
            idleMainCount = 0;
            activeMainCount = 0;
            submittedMainCount = 0;
            completedMainCount = 0;
            idleSideCount = 0;
            activeSideCount = 0;
            submittedSideCount = 0;
            completedSideCount = 0;
            short mainIdx = 0;
            short sideIdx = 0;
            // The second pass keeps table order inside each list.
            for(int listIdx = 0; listIdx < allMissions.length; listIdx++)
                if(allMissions[listIdx].kind == 0)
                {
                    mainMissions[mainIdx] = allMissions[listIdx];
                    switch(mainMissions[mainIdx].getState())
                    {
                        case 0:
                            idleMainCount++;
                            break;

                        case 1:
                            activeMainCount++;
                            break;

                        case 99:
                            submittedMainCount++;
                            break;

                        case 100:
                            completedMainCount++;
                            break;
                    }
                    mainIdx++;
                    mainIdx =(short)mainIdx;
                } else
                if(allMissions[listIdx].kind == 1)
                {
                    sideMissions[sideIdx] = allMissions[listIdx];
                    switch(sideMissions[sideIdx].getState())
                    {
                        case 0:
                            idleSideCount++;
                            break;

                        case 1:
                            activeSideCount++;
                            break;

                        case 99:
                            submittedSideCount++;
                            break;

                        case 100:
                            completedSideCount++;
                            break;
                    }
                    sideIdx++;
                    sideIdx =(short)sideIdx;
                }

        } else
        {
            Debug.trace("Mission.missions未初始化!");
        }
    }

    /**
     * Re-reads each state from the table and recounts. It does not rebuild the lists, so it assumes
     * the table still has the same missions as at load.
     */
    public final void refreshCounts()
    {
        if(allMissions != null)
        {
            // Entries are shared with mainMissions and sideMissions, so this single write updates
            // both lists, whatever order sortMainMissions left them in.
            for(int listIdx = 0; listIdx < allMissions.length; listIdx++)
                allMissions[listIdx].state = QuestReward.table[listIdx + 1].state;

            idleMainCount = 0;
            activeMainCount = 0;
            submittedMainCount = 0;
            completedMainCount = 0;
            idleSideCount = 0;
            activeSideCount = 0;
            submittedSideCount = 0;
            completedSideCount = 0;
            // Here main missions in state 2 count as active along with state 1; loadMissions and
            // the side tally below count only state 1 as active.
            for(int listIdx = 0; listIdx < mainMissions.length; listIdx++)
                switch(mainMissions[listIdx].getState())
                {
                    case 0:
                        idleMainCount++;
                        break;

                    case 1:
                    case 2:
                        activeMainCount++;
                        break;

                    case 99:
                        submittedMainCount++;
                        break;

                    case 100:
                        completedMainCount++;
                        break;
                }

            for(int listIdx = 0; listIdx < sideMissions.length; listIdx++)
                switch(sideMissions[listIdx].getState())
                {
                    case 0:
                        idleSideCount++;
                        break;

                    case 1:
                        activeSideCount++;
                        break;

                    case 99:
                        submittedSideCount++;
                        break;

                    case 100:
                        completedSideCount++;
                        break;
                }

        }
    }
}
