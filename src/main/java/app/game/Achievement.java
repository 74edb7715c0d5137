/*
 * Holds one achievement's definition and run-time state; AchievementManager builds each from table
 * data, then sets ready or done and reads the target and rewards.
 */
package app.game;

public final class Achievement {
 public String title;
 public String description;
 public short id;
 public int target;
 public int rank;
 public int goldReward;
 public int expReward;
 public int item1Id;
 public int item2Id;
 public boolean hasProgress;
 public boolean ready;
 public boolean done;

 final AchievementManager owner;
 public Achievement(AchievementManager owner,String title,String description,short id,int target,int rank,int gold,int exp,int item1Id,int item2Id)
 {
	 this.owner=owner;
	 

	 this.goldReward = -1;
	 this.expReward = -1;
	 this.item1Id = -1;
	 this.item2Id = -1;


	 this.title = title;
	 this.description = description;
	 this.id = id;
	 this.done = false;
	 // A non-zero target makes the achievement progress-tracked, completing when its counter
	 // reaches target; with target 0 it completes only after markReady sets ready.
	 if (target != 0)
		 this.hasProgress = true;
	 else
		 this.hasProgress = false;
	 this.target = target; // 值为0则是普通类型
	 this.ready = false;

	 this.rank = rank;
	 this.goldReward = gold;
	 this.expReward = exp;
	 this.item1Id = item1Id;
	 this.item2Id = item2Id;
 }
}
