/*
 * One mission record that MissionData builds from its table: id is the table slot, kind separates
 * main (0) from side (1), and state drives both the label suffix and the color. Only states 100,
 * 99, 1 and 0 get a suffix and a nonzero color; any other state gives the bare title and color 0.
 */
package app.mission;

public final class MissionEntry {
    short id;

    byte kind;

    short state;

    String title;

    String description;

    public MissionEntry() {
        this.id = -1;
        this.kind = 0;
        this.state = 0;
        this.title = null;
        this.description = null;
    }

    public MissionEntry(short id, byte kind, short state, String title, String description)
    {
        this.id = -1;
        this.kind = 0;
        this.state = 0;
        this.title = null;
        this.description = null;
        this.id = id;
        this.kind = kind;
        this.state = state;
        this.title = title;
        this.description = description;
    }
    
    public final short getState() {
        return this.state;
    }

    public final String getLabel() {
        // The label is the lookup key for MissionData.findRewardText, so it changes whenever state
        // does.
        return new StringBuilder(String.valueOf(title)).append(state == 100 ? "(已完成)" : state == 99 ? "(未提交)" : state == 1 ? "(未完成)" : state == 0 ? "(未接任务)" : "").toString();        
    }

    public final String getDescription() {
        return description;
    }

    public final int getColor() {
        return state == 100 ? 6379602 : state == 99 ? 6370326 : state == 1 ? 11145232 : state == 0 ? 16777215 : 0;
    }
}
