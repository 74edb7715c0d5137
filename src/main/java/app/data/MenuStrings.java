/*
 * Fixed Chinese display text for the user interface, kept as public string arrays: a yes/no pair,
 * the main menu and pause menu labels, and gameplay tips.
 */
package app.data;

public final class MenuStrings {
    public static final String[] yesNoOptions = {"是", "否"};
    public static final String[] mainMenuItems = {"新游戏", "读取游戏", "设置", "帮助", "关于", "退出"};
    public static final String[] pauseMenuItems = {"继续游戏", "帮助", "设置", "返回主菜单"};
    /**
     * Twelve gameplay hints about crafting, set bonuses, rage, gems, skills, recipes, quests and
     * the minimap.
     */
    public static final String[] tipTexts = {
            "每次打造的装备属性都不相同",
            "武器有炙热 寒霜 嗜血 锋利 雷霆几种附加属性",
            "装备名分为前缀中缀和后缀，当中缀名和后缀名相同时，就会触发套装效果，额外增加属性值之外，还有很炫的套装效果出现在人物脚底",
            "当怒气值满后按0键可释放隐藏必杀技",
            "利用升级宝石可以对装备进行强化，其他各种属性的宝石可以对装备进行镶嵌",
            "当不知道该做什么时可以按右软件查看任务列表",
            "每次升级后会获得技能点数，可利用技能点学习技能和升级技能",
            "各种装备的配方可以从宝箱中获得，也可通过完成支线任务获得",
            "等级不够与BOSS实力悬殊时可以去野外打怪升级",
            "完成神秘商人的任务后可从他那买到各种装备的配方",
            "技能分为主动技能和被动技能，主动技能可安装到快捷键施放，被动技能可增加各种属性",
            "右上角的小地图能显示当前的地图信息"
    };
}
