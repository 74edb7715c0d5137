/*
 * Runs the equipment enhance and inlay screen: the player moves items from an inventory grid into
 * a main slot, a material slot and an optional second slot, then taps the frame to start an
 * attempt. Taps on the list or a slot go through a two-tap cycle (first tap shows a highlight and
 * sale text, second opens a popup menu), and menu choices fill or empty the slots, after which
 * refreshInfo recomputes the cost and success-rate labels. Starting an attempt sets pendingTicks
 * to a countdown; update counts it down and at zero applies the real result through
 * Equipment.tryUpgrade with its fourth argument true. drawStages spins the slots while the count
 * runs, then at zero moves them back and sets pendingTicks to -1. onInput accepts touches only
 * while pendingTicks is -1 or lower, so input stays blocked for the whole attempt.
 */
package app.ui;

import app.game.BattleScene;
import app.game.GameUtils;
import game.actor.Actor;
import game.actor.Player;
import app.res.SoundManager;
import app.scene.EffectScene;
import app.canvas.CanvasPainter;

import com.game.dialog.Settings;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.ui.BaseSprite;
import com.game.ui.ButtonGroup;
import com.game.ui.Button2;
import com.game.ui.LayoutUtil;
import com.game.ui.ScrollItem;
import com.game.ui.ScrollList;
import com.game.ui.ScrollPanel;
import com.game.ui.Slider;
import com.game.ui.SlotMenu;
import com.game.ui.SpriteWidget;
import com.game.ui.TextLabel;
import com.game.ui.UnitGrid;
import com.game.ui.UnitSprite;
import com.game.ui.Rect2;

import java.util.Vector;

/**
 * 装备强化/镶嵌界面
 * 负责装备强化、镶嵌、销毁功能
 */
public final class EnhanceScreen extends Widget {
    // 动画前各槽位的原始位置
    Rect2 pointA;
    /**
     * pointA, pointB and pointC hold the equip, material and second slot bounds captured when an
     * attempt starts; drawStages copies them back into the slots when the countdown reaches zero,
     * so they must be set before any countdown ends.
     */
    Rect2 pointB;
    Rect2 pointC;

    // UI控件
    ScrollList infoPanel;
    /**
     * Attached to scrollList in init, so it tracks the scroll position of the inventory grid.
     */
    Slider scrollBar;
    /**
     * The selected tab index drives populateItems: 0 lists item type 10, 1 lists type 8 and 2
     * lists type 4.
     */
    public SlotMenu tabBar;
    ScrollPanel scrollList;
    ScrollList mainPanel;
    SpriteWidget toolbar;
    public UnitSprite equipSlot;
    public UnitSprite materialSlot;
    public UnitSprite secondSlot;
    public SpriteWidget equipSprite;
    public SpriteWidget materialSprite;
    public SpriteWidget secondSprite;
    /**
     * drawStages enables the frame only while both the equip and material slots hold an item, and
     * a touch on it starts an attempt only when it is enabled.
     */
    public SpriteWidget frame;
    /**
     * Highlight that copies the bounds of the selected sprite; it is shown after the first tap on
     * a filled sprite and hidden for anything else.
     */
    SpriteWidget tipBox;
    SpriteWidget sprite1;
    SpriteWidget sprite2;
    SpriteWidget sprite3;
    SpriteWidget sprite4;
    SpriteWidget sprite5;

    // 菜单按钮
    Button2 strengthenButton;
    Button2 inlayButton;
    Button2 destroyButton;
    Button2 cancelButton;
    Button2 restoreButton;
    Button2 extraButton;
    Button2 backButton;

    // 选取与过程控制
    boolean refining;
    /**
     * Target rectangle the slots glide to over 10 frames when an attempt ends; init builds it from
     * the layout before super.init runs.
     */
    Rect2 anchorPoint;
    ButtonGroup popupMenu;
    TextLabel label1;
    TextLabel label2;
    TextLabel label3;
    Rect2 layoutPoint;
    int gridOffsetX = 10;   // 背包列表中物品的分组ID
    int gridOffsetY = 11;   // 强化槽位的分组ID

    // 列表与提示
    Vector choices;
    
    // 缩放动画步骤
    public float[] scaleSteps = {2.0f, 1.84F, 1.68F, 1.52F, 1.36F, 1.20F, 1.04f};
    /**
     * drawStages applies scaleSteps[stepIndex] and advances it only while it is below length - 1,
     * so with seven entries the values 2.0 down to 1.20 are used over six frames. stepIndex then
     * stays at 6, the frame on which the slots and labels are enabled.
     */
    int stepIndex = 0;
    
    // 特效控制
    public int effectTimer = 0;      // 特效旋转角度累计值
    public int lastEffectFrame = 0;            // 上一次播放音效时的计时值
    public boolean effectRunning = false;                // 特效是否正在运行
    public int frameCounter = 0;            // 帧计数器
    /**
     * -1 means idle. onInput ignores every touch unless this is negative, so input is blocked from
     * the moment an attempt starts until drawStages puts it back to -1 after the count reaches
     * zero.
     */
    public int pendingTicks = -1;             // 待执行逻辑的延迟计数
    /**
     * Holds the starting count so drawStages can derive the elapsed ticks as totalTicks -
     * pendingTicks; that difference drives the spin speed.
     */
    public int totalTicks = 0;                // 总延迟（用于动画计时）
    
    /**
     * 构造函数
     */
    public EnhanceScreen() {
        // init builds every control used by update, onInput and drawStages, so it must run before
        // any of them.
        init();
    }

    // ==================== 核心功能方法 ====================
    
    /**
     * 处理精灵控件的选择和交互
     * 管理不同精灵状态的切换和相应UI响应
     * 
     * @param sprite 选中的精灵单位
     */
    private void selectItem(UnitSprite sprite) {
        // Two-tap cycle: a first tap on a filled type 4 sprite stores it in pendingButton and
        // shows the tip and sale text, and a second tap on the same sprite clears pendingButton
        // and opens the popup menu.
        cursorTarget = sprite;
        // A null sprite ends the cycle entirely: panels, menu, pending sprite and highlight are
        // all cleared.
        if (sprite == null) {
            this.closePanels();
            this.hideMenu();
            pendingButton = null;
            this.tipBox.setEnabled(false);
        } else {
            // Anything but a type 4 sprite that holds an item hides the tip and menu first. For
            // example, tapping an empty slot lands here and then again in the last branch below.
            if (sprite.getType() != 4 || sprite.getType() == 4 && sprite.getUnit() == null) {
                this.tipBox.setEnabled(false);
                this.hideMenu();
            }

            // pendingButton is cleared here so that a third tap starts the cycle again with the
            // tip.
            if (cursorTarget == pendingButton) {
                // On a repeat tap the menu is opened without calling hideMenu first, because
                // hideMenu would set cursorTarget to null and leave showMenu nothing to build
                // options from.
                if (cursorTarget != null) {
                    pendingButton = null;
                    this.tipBox.setEnabled(true);
                    this.tipBox.bounds.copyFrom(cursorTarget.bounds);
                    this.closePanels();
                    this.showMenu();
                }
            } else {
                if (cursorTarget != null
                        && cursorTarget.getType() == 4
                        && ((UnitSprite) cursorTarget).getUnit() != null) {
                    this.tipBox.setEnabled(true);
                    this.tipBox.bounds.copyFrom(cursorTarget.bounds);
                    pendingButton = cursorTarget;
                    this.hideMenu();
                    this.closePanels();
                    // The sale text is anchored with sprite rather than cursorTarget, because
                    // hideMenu two lines up has already reset cursorTarget to null.
                    Rect2 rect = sprite.bounds;
                    pausePanel.setItemText(sprite.getUnit().getSaleText(),
                            rect.anchorPoint(3)[0],
                            rect.anchorPoint(3)[1], sprite.getUnit());
                } else if (cursorTarget != null
                        && cursorTarget.getType() == 4
                        && ((UnitSprite) cursorTarget).getUnit() == null) {
                    this.tipBox.setEnabled(false);
                    pendingButton = null;
                    this.hideMenu();
                    this.closePanels();
                }
            }
        }
    }

    /**
     * 处理滚动列表项的选择
     * 与UnitSprite类型选择类似，但用于不同组件
     * 
     * @param itemSprite 选中的滚动列表项
     */
    private void selectItem(ScrollItem itemSprite) {
        // The null case changes only cursorTarget. This is the path hideMenu takes, and it makes
        // no further call, so the two methods do not recurse.
        if (itemSprite == null) {
            cursorTarget = null;
        } else {
            // List entries wrap a sprite in item, and cursorTarget becomes that sprite. This lets
            // the pendingButton comparison treat a list tap and a slot tap alike.
            cursorTarget = itemSprite.item;
            if (itemSprite.item == null) {
                this.closePanels();
                this.hideMenu();
                pendingButton = null;
                this.tipBox.setEnabled(false);
            } else {
                if (itemSprite.item.getType() != 4
                        || itemSprite.item.getType() == 4 && ((UnitSprite) itemSprite.item).getUnit() == null) {
                    this.tipBox.setEnabled(false);
                    this.hideMenu();
                }

                if (cursorTarget == pendingButton) {
                    if (cursorTarget != null) {
                        pendingButton = null;
                        this.tipBox.setEnabled(true);
                        this.tipBox.bounds.copyFrom(cursorTarget.bounds);
                        this.closePanels();
                        this.showMenu();
                    }
                } else {
                    if (cursorTarget != null
                            && cursorTarget.getType() == 4
                            && ((UnitSprite) cursorTarget).getUnit() != null) {
                        this.tipBox.setEnabled(true);
                        this.tipBox.bounds.copyFrom(cursorTarget.bounds);
                        pendingButton = cursorTarget;
                        this.hideMenu();
                        this.closePanels();
                        // The anchor comes from the list entry's own bounds, for the same reason
                        // that cursorTarget is null after hideMenu.
                        Rect2 rect = itemSprite.getBounds();
                        pausePanel.setItemText(
                                ((UnitSprite) itemSprite.item).getUnit().getSaleText(),
                                rect.anchorPoint(3)[0],
                                rect.anchorPoint(3)[1], ((UnitSprite) itemSprite.item).getUnit());
                    } else if (cursorTarget != null
                            && cursorTarget.getType() == 4
                            && ((UnitSprite) cursorTarget).getUnit() == null) {
                        // The highlight is already off here, because the check above disables it
                        // for any type 4 sprite with no item.
                        pendingButton = null;
                        this.hideMenu();
                        this.closePanels();
                    }
                }
            }
        }
    }
    
    /**
     * 隐藏装备选择菜单
     */
    private void hideMenu() {
        // selectItem with a null entry sets cursorTarget to null, so after this call showMenu
        // has no selection to work from.
        if(this.popupMenu != null) {
            this.popupMenu.setVisible(false);
            this.selectItem((ScrollItem)null);
        }
    }
    
    /**
     * 显示装备选择菜单，根据装备类型和选择状态设置菜单选项
     */
    private void showMenu() {
        // A menu is offered only for a type 4 sprite holding an item; in all other cases this
        // method does nothing.
        if(cursorTarget != null && cursorTarget.getType() == 4 && 
            ((UnitSprite)cursorTarget).getUnit() != null) {
            this.popupMenu.setVisible(true);
            Equipment item = ((UnitSprite)cursorTarget).getUnit();
            // Items already in one of the three slots (group gridOffsetY) get only the put-back
            // choice, whatever their type.
            if(cursorTarget.getGroup() == this.gridOffsetY) {  // 选中的是强化槽位中的装备
                this.popupMenu.setOptions("置回|取消", cursorTarget);
            }else if(item.getSetId() == 1000) {
                this.popupMenu.setOptions("强化|取消", cursorTarget);
            }else {
                switch(item.getType()) {
                    case 1:
                        // A type 1 item whose id equals the table entry at
                        // BattleScene.itemTableRow breaks out to the destroy menu below; any other
                        // type 1 item gets the four-choice menu.
                        if(item.getId() != GameData.itemStatTable[BattleScene.itemTableRow][1]) {
                            this.popupMenu.setOptions("使用|设置快捷键|销毁|取消", cursorTarget);
                            return;
                        }
                        break;
                    case 3:
                    case 4:
                    case 8:
                        this.popupMenu.setOptions("强化镶嵌|取消", cursorTarget);
                        return;
                    case 9:
                        this.popupMenu.setOptions("销毁|取消", cursorTarget);
                        return;
                    case 10:
                        if(!Equipment.isEquipped(BattleScene.player, item)) {
                            this.popupMenu.setOptions("强化镶嵌|取消", cursorTarget);
                        } else if(cursorTarget.getGroup() != this.gridOffsetX) {
                            this.popupMenu.setOptions("强化镶嵌|取消", cursorTarget);
                        } else {
                            this.popupMenu.setOptions("强化镶嵌|取消", cursorTarget);
                        }
                        return;
                    case 11:
                        // Type 11 also falls through to the destroy-only menu set after the
                        // switch.
                        break;
                    default:
                        return;
                }
                this.popupMenu.setOptions("销毁|取消", cursorTarget);
            }
        }
    }
    
    /**
     * 重置选择状态
     * 清除选择并隐藏相关UI元素
     */
    private void resetSelection() {
        // Order matters: closePanels runs before hideMenu, and hideMenu is what clears
        // cursorTarget.
        this.tipBox.setEnabled(false);
        this.closePanels();
        this.hideMenu();
    }
    
    /**
     * 第二槽位装备数量为0时清空该槽位
     */
    private void clearEmptySecond() {
        // The second slot is optional, so it is null-checked before its count is read. An emptied
        // slot also drops its animator.
        if(this.secondSlot.getUnit() != null && this.secondSlot.getUnit().getCount() == 0) {
            this.secondSlot.animator = null;
            this.secondSlot.setUnit((Equipment)null);
        }
    }
    
    /**
     * 清除空的材料槽位装备
     * 在材料被消耗完后调用，保持UI一致性
     */
    private void clearEmptyMaterial() {
        // This has no null check and relies on the material slot being filled. The countdown that
        // leads here from update only starts when both the equip and material slots hold items.
        if(this.materialSlot.getUnit().getCount() == 0) {
            this.materialSlot.animator = null;
            this.materialSlot.setUnit((Equipment)null);
        }
    }
    
    /**
     * 刷新装备信息显示
     * 更新费用、成功率和玩家属性标签
     */
    private void refreshInfo() {
        // 获取当前选中的各槽位装备
        Equipment mainItem = this.equipSlot.getUnit();
        Equipment matItem = this.materialSlot.getUnit();
        Equipment secondItem = this.secondSlot.getUnit();
        
        // 计算第二槽位装备的成功率加成
        int bonus;
        if(secondItem != null) {
            // The second slot item's stats[9] is added straight onto every displayed success rate;
            // the bonus is 0 when the slot is empty.
            bonus = secondItem.stats[9] + 0;
        } else {
            bonus = 0;
        }
        
        // 检查是否可以进行强化/镶嵌操作
        switch(Equipment.tryUpgrade(BattleScene.player, this.equipSlot.getUnit(), this.materialSlot.getUnit(), false, this.secondSlot.getUnit())) {
            case 2:
            case 5:
                // 根据材料类型显示不同的成功率信息
                switch(matItem.info[0]) {
                    case 4: {  // 强化材料
                        // The material's kind is read from petSkillsA, using the row named by
                        // info[1]. Kind 0 uses the level table, kind 7 shows a fixed 100, and
                        // other kinds use the sub-level table.
                        short kind = GameData.petSkillsA[matItem.info[1]][0];
                        if(kind == 0) {
                            // 根据主装备等级显示成功率
                            byte lvl = mainItem.getLevel();
                            // For example, bonus 5 with a table entry of 50 at the item's level
                            // shows "55".
                            this.label2.text = String.valueOf(bonus + Equipment.upgradeChances[lvl]);
                        } else if(kind == 7){
                            this.label2.text = "100";
                        } else {
                            // 根据主装备子等级显示成功率
                            byte subLvl = mainItem.getSubLevel();
                            this.label2.text = String.valueOf(bonus + Equipment.upgradeChancesRare[subLvl]);
                        }
                        // 显示所需费用
                        int cost = Equipment.getSocketCost(4, kind, mainItem);
                        this.label1.setText(String.valueOf(cost));
                        break;
                    }
                    case 8: {  // 镶嵌材料
                        // 计算下一个空镶嵌孔的序号
                        int count;
                        // The loop stops one past the first negative socket, so gemChances[count -
                        // 1] reads the entry for that hole. For example, sockets {3, -1, -1} stop
                        // at index 1, count becomes 2, and gemChances[1] is read.
                        if(mainItem.sockets == null || mainItem.sockets.length == 0) {
                            count = 0;
                        } else {
                            for(count = 0; count < mainItem.sockets.length; ++count) {
                                if(mainItem.sockets[count] < 0) {
                                    ++count;
                                    break;
                                }
                            }
                        }
                        // 显示该镶嵌孔的成功率
                        this.label2.text = String.valueOf(bonus + Equipment.gemChances[count - 1]);
                        // 显示镶嵌所需费用
                        int cost = Equipment.getSocketCost(8, 0, mainItem);
                        this.label1.setText(String.valueOf(cost));
                        break;
                    }
                }

                // 显示玩家属性值
                this.label3.setText(Integer.toString(BattleScene.player.stats[14]));
                break;
            default:
                // 装备不可强化/镶嵌，清空显示
                this.label2.setText("");
                this.label1.setText("");
                this.label3.setText(Integer.toString(BattleScene.player.stats[14]));
        }
    }

    /**
     * 更新UI状态
     */
    @Override
    public final void update() {
        super.update();
        // The star emitter advances every frame, independent of the countdown.
        starEmitter.update();
        // The countdown only runs while positive. When it reaches 0 here, drawStages sees the 0 on
        // its next pass and finishes the animation.
        if(this.pendingTicks > 0) {
            --this.pendingTicks;
            if(this.pendingTicks == 0) {
                // Clearing effectRunning stops the toolbar shake in drawStages.
                this.effectRunning = false;
                // The refining path never calls tryUpgrade. A type 10 item whose stats[9] is 1000
                // is refused with the cursed message; anything else gets maxEnhance and a success
                // message.
                if(this.refining) {
                    if(this.equipSlot.getUnit().getType() == 10
                            && this.equipSlot.getUnit().stats[9] == 1000) {
                        BattleScene.showMessage("#Equip_Red#诅咒装备不能进行强化镶嵌!|#Equip_Red#需要净化!");
                        this.refreshInfo();
                    } else {
                        this.equipSlot.getUnit().maxEnhance();
                        BattleScene.showMessage("#Equip_Green#强化成功!");
                        this.refreshInfo();
                    }
                } else {
                    // This time the fourth argument is true, and only codes 0, 3, 4 and 9 produce
                    // a message; any other code leaves the slots as they are.
                    switch(Equipment.tryUpgrade(BattleScene.player, this.equipSlot.getUnit(), this.materialSlot.getUnit(), true, this.secondSlot.getUnit())) {
                        case 0:
                            BattleScene.showMessage("#Equip_Red#材料不足!");
                            this.refreshInfo();
                            break;
                        case 3:
                            // The list is rebuilt from the current tab with no parent, so the
                            // refreshed icons appear in place without the fly-in. The empty-slot
                            // checks then drop slots whose count fell to 0.
                            this.populateItems(this.tabBar.getSelected(), null);
                            this.clearEmptyMaterial();
                            this.clearEmptySecond();
                            BattleScene.showMessage("#Equip_Red#强化镶嵌失败!");
                            this.refreshInfo();
                            break;
                        case 4:
                            BattleScene.showMessage("#Equip_Green#强化成功!");
                            this.populateItems(this.tabBar.getSelected(), null);
                            this.clearEmptyMaterial();
                            this.clearEmptySecond();
                            this.refreshInfo();
                            break;
                        case 9:
                            BattleScene.showMessage("#Equip_Red#诅咒装备不能进行强化镶嵌!|#Equip_Red#需要净化!");
                            this.refreshInfo();
                            break;
                    }
                }
            }
        }

    }
    
    /**
     * 处理触摸和输入事件
     * @param x 触摸X坐标
     * @param y 触摸Y坐标
     * @param eventType 输入事件类型
     */
    @Override
    public final void onInput(int x, int y, byte eventType) {
        // idx is the cursor for walking the scroll list's hit entries further down.
        int idx = 0;
        // All input is ignored while an attempt is counting down or finishing, that is, while
        // pendingTicks is 0 or more.
        if(this.pendingTicks < 0) {
            // sprite5 is enabled only when BattleScene.flagK and payFlagA are both set in init; a
            // tap on it calls billing.a with 8.
            if(this.sprite5.handleTouch(x, y, eventType)) {
                if(eventType == 1) {
                    BattleScene.billing.a((byte)8);
                }
            } else {
                Equipment matItem;
                int target;
                Equipment item;
                // The frame only reacts when it is enabled (both slots filled) and the material
                // slot is enabled, which happens only after the opening scale-in finishes.
                if(this.frame.isEnabled() && this.frame.handleTouch(x, y, eventType) && this.materialSlot.isEnabled()) {
                    if(eventType == 1) {
                        // kind stays -1 for type 8 materials, so in code 6 below only kind 0 gets
                        // the enhance-full message; every other kind, including -1, gets the
                        // inlay-full message.
                        short kind = -1;
                        if(this.materialSlot.getUnit() != null) {
                            if(this.materialSlot.getUnit().getType() == 8) {
                                short[][] table = GameData.mobSkillsB;
                                int[] info = this.materialSlot.getUnit().info;
                            } else {
                                kind = GameData.petSkillsA[this.materialSlot.getUnit().info[1]][0];
                            }
                        }
                        // This is a preview call with false. Only code 5 starts an attempt; each
                        // other code shows a message or, for code 2, sets the two BattleScene
                        // flags and calls billing.a with 2.
                        switch(Equipment.tryUpgrade(BattleScene.player, this.equipSlot.getUnit(), this.materialSlot.getUnit(), false, this.secondSlot.getUnit())) {
                        case 0:
                            BattleScene.showMessage("#Equip_Red#材料不足!");
                            break;
                        case 1:
                            BattleScene.showMessage("#Equip_Red#镶嵌部位不对!");
                            break;
                        case 2:
                            BattleScene.flagAh = false;
                            BattleScene.flagAi = true;
                            BattleScene.billing.a((byte)2);
                            break;
                        case 5: {
                            this.resetSelection();
                            this.resetSelection();
                            item = this.equipSlot.getUnit();
                            matItem = this.materialSlot.getUnit();
                            if(matItem != null && item != null) {
                                // 快速模式
                                if(Settings.quickEnhance) {
                                    // Quick mode runs a 2-tick countdown, so the spin is almost
                                    // skipped but update still applies the result at zero.
                                    pendingTicks = 2;
                                    this.totalTicks = this.pendingTicks;
                                } else {
                                    // 标准强化/镶嵌模式
                                    this.refining = false;
                                    if(matItem.getType() == 4) {
                                        // 根据不同类型的强化材料设置不同的动画时长
                                        switch(GameData.petSkillsA[matItem.info[1]][0]) {
                                            case 0:
                                            case 7:
                                                pendingTicks = 70;
                                                this.totalTicks = this.pendingTicks;
                                                break;
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                                pendingTicks = 60;
                                                this.totalTicks = this.pendingTicks;
                                                break;
                                        }
                                    } else if(matItem.getType() == 8) {
                                        // 镶嵌操作
                                        pendingTicks = 60;
                                        this.totalTicks = this.pendingTicks;
                                    }
                                }
                            }

                            // 记录各槽位的原始位置
                            if(this.pointA == null) {
                                pointA = new Rect2(this.equipSlot.bounds);
                            } else {
                                this.pointA.copyFrom(this.equipSlot.bounds);
                            }

                            if(this.pointB == null) {
                                pointB = new Rect2(this.materialSlot.bounds);
                            } else {
                                this.pointB.copyFrom(this.materialSlot.bounds);
                            }

                            if(this.pointC == null) {
                                pointC = new Rect2(this.secondSlot.bounds);
                            } else {
                                this.pointC.copyFrom(this.secondSlot.bounds);
                            }

                            // 从框体位置移回原位置
                            this.equipSlot.bounds.copyFrom(this.frame.bounds);
                            this.equipSlot.moveTo(pointA, this.pendingTicks);
                            this.materialSlot.bounds.copyFrom(this.frame.bounds);
                            this.materialSlot.moveTo(pointB, this.pendingTicks);
                            this.secondSlot.bounds.copyFrom(this.frame.bounds);
                            this.secondSlot.moveTo(pointC, this.pendingTicks);
                            this.equipSprite.bounds.copyFrom(this.frame.bounds);
                            this.equipSprite.moveTo(pointA, this.pendingTicks);
                            this.materialSprite.bounds.copyFrom(this.frame.bounds);
                            this.materialSprite.moveTo(pointB, this.pendingTicks);
                            this.secondSprite.bounds.copyFrom(this.frame.bounds);
                            this.secondSprite.moveTo(pointC, this.pendingTicks);
                            // The spin angle restarts from 0 for every attempt.
                            this.effectTimer = 0;
                            this.toolbar.setVariant(18);    // 特效开始动画
                            this.toolbar.animator.clearFlag(15);
                            SoundManager.getInstance().playSound((int) SoundManager.STRENGTHENING);    // 强化音效
                            this.effectRunning = true;
                            // This return skips the rest of the handlers for this touch.
                            return;
                        }
                        case 6:
                            // 强化/镶嵌等级已满
                            if(kind == 0) {
                                BattleScene.showMessage("#Equip_Red#强化等级已满!|#Equip_Red#无法强化!");
                            } else {
                                BattleScene.showMessage("#Equip_Red#镶嵌等级已满!|#Equip_Red#无法镶嵌!");
                            }
                            break;
                        case 7:
                            // 装备无经文槽位
                            BattleScene.showMessage("#Equip_Red#装备无经文镶嵌孔洞!|#Equip_Red#无法镶嵌!");
                            break;
                        case 8:
                            // 装备经文槽位已满
                            BattleScene.showMessage("#Equip_Red#装备经文镶嵌孔洞已满!|#Equip_Red#无法镶嵌!");
                            break;
                        case 9:
                            BattleScene.showMessage("#Equip_Red#诅咒装备不能进行强化镶嵌!|#Equip_Red#需要净化!");
                            break;
                        }
                    }
                } else if(this.popupMenu.isVisible()) {
                    // findHit returns the option index under the touch, or a negative value for a
                    // miss.
                    int btn = this.popupMenu.findHit(x, y, eventType);
                    if(eventType == 1) {
                        if(btn >= 0) {
                            String label = this.popupMenu.getTextAt(btn);
                            if(label != "") {
                                if(label.equals("强化镶嵌") || label.equals("强化")) {
                                    // 强化, offered for set 1000 alone, refines (see update).
                                    this.refining = label.equals("强化");
                                    // cursorTarget is still set here because showMenu does not
                                    // clear it; hideMenu below clears it after the choice is
                                    // handled.
                                    item = ((UnitSprite) cursorTarget).getUnit();
                                    switch(item.getType()) {
                                        case 4:
                                            // Type 4 items of kind 6 go to the second slot and
                                            // other type 4 items go to the material slot. Type 8
                                            // also goes to the material slot, and type 10 goes to
                                            // the equip slot.
                                            if(GameData.petSkillsA[item.info[1]][0] == 6) {
                                                this.secondSlot.setUnit(item);
                                            } else {
                                                this.materialSlot.setUnit(item);
                                            }
                                            break;
                                        case 8:
                                            this.materialSlot.setUnit(item);
                                            break;
                                        case 10:
                                            this.equipSlot.setUnit(item);
                                            break;
                                    }
                                } else if(label.equals("置回")) {
                                    // 清空槽位中的装备
                                    if(cursorTarget != null && cursorTarget.getType() == 4) {
                                        ((UnitSprite)cursorTarget).setUnit((Equipment)null);
                                        this.selectItem((UnitSprite)null);
                                    }
                                } else if(label.equals("取消")) {
                                }
                            }

                            // Every choice, cancel included, refreshes the labels and then closes
                            // the menu.
                            this.refreshInfo();
                            this.hideMenu();
                        } else {
                            // A tap that misses every option just closes the menu.
                            this.popupMenu.setVisible(false);
                            this.hideMenu();
                        }
                    }
                } else if(this.equipSlot.handleTouch(x, y, eventType)) {
                    if(eventType == 1) {
                        this.selectItem(this.equipSlot);
                    }
                } else if(this.materialSlot.handleTouch(x, y, eventType)) {
                    if(eventType == 1) {
                        this.selectItem(this.materialSlot);
                    }
                } else if(this.secondSlot.handleTouch(x, y, eventType)) {
                    if(eventType == 1) {
                        this.selectItem(this.secondSlot);
                    }
                } else if(this.scrollList.handleTouch(x, y, eventType)) {
                    // Event type 2 on the list drops the current selection.
                    if(eventType == 2) {
                        this.resetSelection();
                    }

                    if(eventType == 1) {
                        // Only the first hit entry of type 4 is handled, and the return stops any
                        // further handlers for this touch.
                        while(idx < this.scrollList.hitItems.size()) {
                            ScrollItem o1 = (ScrollItem)this.scrollList.hitItems.get(idx);
                            if(o1.item.getType() == 4) {
                                ((UnitSprite)o1.item).handleTouch(x, y, eventType);
                                this.selectItem(o1);
                                return;
                            }

                            ++idx;
                        }

                        // A tap on the list that hits no entry clears the selection.
                        if(this.scrollList.hitItems.size() <= 0) {
                            this.selectItem((ScrollItem)null);
                        }
                    }
                } else if(this.strengthenButton.handleTouch(x, y, eventType) && eventType == 1) {
                    EffectScene.effects.switchScene(0);
                } else if(this.inlayButton.handleTouch(x, y, eventType) && eventType == 1) {
                    EffectScene.effects.switchScene(1);
                } else if(this.destroyButton.handleTouch(x, y, eventType) && eventType == 1) {
                    EffectScene.effects.switchScene(2);
                } else if(this.cancelButton.handleTouch(x, y, eventType) && eventType == 1) {
                    // 点击当前标签按钮时不做处理
                } else if(this.restoreButton.handleTouch(x, y, eventType) && eventType == 1) {
                    EffectScene.effects.switchScene(32);
                } else if(this.extraButton.handleTouch(x, y, eventType) && eventType == 1) {
                    EffectScene.effects.switchScene(3);
                } else if(this.backButton.handleTouch(x, y, eventType) && eventType == 1) {
                    BattleScene.setScreen(101);
                } else {
                    // The selected tab is read before the touch is handled, so the list is rebuilt
                    // only when the tab actually changes, with tabBar as the parent so the icons
                    // fly in from it.
                    target = this.tabBar.getSelected();
                    if(this.tabBar.handleTouch(x, y, eventType)) {
                        if(this.tabBar.getSelected() != target) {
                            this.populateItems(this.tabBar.getSelected(), tabBar);
                        }
                    } else {
                        // A touch that reaches no control clears the selection.
                        this.resetSelection();
                    }
                }
            }
        }

    }
    
    /**
     * 填充装备列表
     * 根据选中的标签显示不同类型的装备
     * 
     * @param itemType 标签序号
     * @param parentItem 父级控件，用于动画定位
     */
    public final void populateItems(int itemType, BaseSprite parentItem) {
        // The selection is reset first because every sprite in the list is about to be replaced.
        this.resetSelection();
        // Tabs beyond 2 leave wantType at 0.
        int wantType = 0;
        
        // 根据标签类型确定要显示的装备类型
        switch(itemType) {
            case 0:
                wantType = 10;
                break;
            case 1:
                wantType = 8;
                break;
            case 2:
                wantType = 4;
                break;
            default:
                break;
        }

        // 收集符合条件的装备
        if(this.choices == null) {
            this.choices = new Vector();
        }

        this.choices.clear();
        // Every cell of the three-level Actor.inventory array is scanned in order, and null cells
        // are skipped.
        Equipment[][][] inventory = Actor.inventory;
        
        // 遍历背包，找出符合条件的装备
        for(int j = 0; j < inventory.length; ++j) {
            for(int k2 = 0; k2 < inventory[j].length; ++k2) {
                for(int l2 = 0; l2 < inventory[j][k2].length; ++l2) {
                    if(inventory[j][k2][l2] != null) {
                        Equipment item = inventory[j][k2][l2];
                        // 直接匹配类型
                        if(item.getType() == wantType) {
                            this.choices.add(item);
                        }
                        // 对特定类型的特殊处理
                        else if((item.getType() == 9
                                || item.getType() == 11
                                || item.getType() == 3) 
                                && wantType == 15) {
                            this.choices.add(item);
                        }
                    }
                }
            }
        }

        // 清空当前列表并重置
        this.scrollList.clearItems();

        
        // 装备图标之间的间距计算
        short[] rect = LayoutUtil.getRect(10, 32);
        short startX = (short)rect[0];
        short startY = (short)rect[1];
        short cellW = (short)rect[2];
        short cellH = (short)rect[3];
        int gapX = LayoutUtil.getRect(10, 34)[0] - (short)startX - cellW;
                                    
        int gapY = LayoutUtil.getRect(10, 33)[1] - (short)startY - cellH;
        // 创建装备背景和图标
        int cols = Player.invCols;
        int rows = Player.invRows;
        int count = this.choices.size();
        for(int n2 = 0; n2 < count; ++n2) {
            // 创建装备背景
            SpriteWidget slotBack = new SpriteWidget(10, 32);
            // Index n2 fills row by row: with cols 5, n2 = 7 lands in column 2, row 1, at x = 2 *
            // (cellW + gapX) + startX.
            slotBack.bounds.setBounds(n2 % cols * (cellW + gapX) + startX,
                    n2 / cols * (cellH + gapY) + startY, cellW, cellH);
            this.scrollList.addItem(slotBack);
            
            // 创建装备图标
            UnitSprite slotItem = new UnitSprite(10, 32, (Equipment)this.choices.get(n2));
            slotItem.bounds.setBounds(n2 % cols * (cellW + gapX) + startX,
                    n2 / cols * (cellH + gapY) + startY, cellW, cellH);
            // Group gridOffsetX marks list icons, which lets showMenu tell them apart from slot
            // sprites in group gridOffsetY.
            slotItem.setGroup(this.gridOffsetX);  // 设置组ID
            this.scrollList.addItem(slotItem);
            
            // 如果提供了父级控件，设置动画定位
            if(parentItem != null) {
                // With a parent, each background and icon is placed at the parent's top-left, and
                // the last argument grows with the column as n2 % cols + 4.
                slotBack.setBounds(parentItem.bounds.getLeft(), parentItem.bounds.getTop(),
                        slotBack.bounds.getWidth(), slotBack.bounds.getHeight(),
                        n2 % cols + 4);
                slotItem.setBounds(parentItem.bounds.getLeft(), parentItem.bounds.getTop(),
                        slotItem.bounds.getWidth(), slotItem.bounds.getHeight(),
                        n2 % cols + 4);
            }

        }

    }
    
    /**
     * 渲染界面到画布
     * 包括背景、特效、控件等所有可视元素的绘制
     */
    @Override
    public final void drawStages(CanvasPainter g1) {
        BattleScene.drawFrame(g1);
        GameUtils.drawWithClip(g1, 0, 0, 800, 480, -1442840576);
        this.infoPanel.draw(g1);
        // Draw order sets layering: the info panel goes under the stages, the side panel over
        // them, and the toolbar, slots, labels, menu and stars after that.
        super.drawStages(g1);
        this.mainPanel.draw(g1);
        // When the toolbar runs action 17 (set at the end of an attempt) and has flag 4, it
        // switches to variant 3.
        if(this.toolbar.animator.hasFlag(4) && this.toolbar.animator.getActionId() == 17) {
            this.toolbar.setVariant(3);
            this.toolbar.animator.clearFlag(15);
        }

        // Opening scale-in about the toolbar's centre. On the frame stepIndex reaches length - 1,
        // the hidden slots and labels are enabled and a shake and drop sound play.
        if(stepIndex < scaleSteps.length - 1 ) {
            g1.scale(scaleSteps[stepIndex], scaleSteps[stepIndex], this.toolbar.currentRect.anchorPoint(3)[0], this.toolbar.currentRect.anchorPoint(3)[1]);
            ++stepIndex;
            if(stepIndex == scaleSteps.length - 1) {
                this.equipSlot.setEnabled(true);
                this.equipSprite.setEnabled(true);
                this.materialSlot.setEnabled(true);
                this.materialSprite.setEnabled(true);
                this.secondSlot.setEnabled(true);
                this.secondSprite.setEnabled(true);
                this.sprite1.setEnabled(true);
                this.sprite2.setEnabled(true);
                this.label1.setEnabled(true);
                this.sprite3.setEnabled(true);
                this.sprite4.setEnabled(true);
                this.label2.setEnabled(true);
                BattleScene.instance.startShake(8, 0, 15);
                BattleScene.resourceLoader.playSound((int) SoundManager.STOVE_DROP_DOWN);
            }
        }
        if(this.effectRunning) {  // 特效进行中时摇晃工具栏
            // 每3帧切换一次旋转方向
            this.frameCounter++;
            // The shake cycles over three frames: +5 degrees on frames 0 mod 3, -5 on frames 2 mod
            // 3, and none on the rest.
            if (frameCounter % 3 == 0) {
                g1.rotate(5, toolbar.bounds.anchorPoint(33)[0], toolbar.bounds.anchorPoint(33)[1]);
            }
            if (frameCounter % 3 == 2) {
                g1.rotate(-5, toolbar.bounds.anchorPoint(33)[0], toolbar.bounds.anchorPoint(33)[1]);
            }
        }
        
        this.toolbar.draw(g1);
        // The shake rotation is undone right after the toolbar is drawn, so it affects only the
        // toolbar.
        if(this.effectRunning) {
            g1.resetMatrix();
        }
        
        // stepIndex never passes length - 1, so this reset runs on every frame, also after the
        // intro.
        if(stepIndex < scaleSteps.length) {
            g1.resetMatrix();
        }
        
        if(this.pendingTicks > 0) {
            // The strengthening sound replays whenever effectTimer % 180 differs from the value
            // saved at the last play.
            if(this.effectTimer % 180 != this.lastEffectFrame) {
                this.lastEffectFrame = this.effectTimer % 180;
                SoundManager.getInstance().playSound((int) SoundManager.STRENGTHENING);
            }
            // The spin speeds up as the count runs. For example, totalTicks 60 and pendingTicks 45
            // add 30 degrees this frame.
            this.effectTimer += (this.totalTicks - this.pendingTicks) * 2;  // 设置旋转速度
            int cx = this.frame.bounds.anchorPoint(3)[0];
            int cy = this.frame.bounds.anchorPoint(3)[1];
            // The rotation about the frame's centre covers the six slot draws below and is undone
            // before the frame itself is drawn.
            g1.rotate(this.effectTimer % 360, cx, cy);
        }
        
        // update has already applied the result when pendingTicks reached 0, so this only plays
        // the ending. pendingTicks returns to -1, which lets onInput accept touches again.
        if(pendingTicks == 0) {
            this.lastEffectFrame = 0;
            this.equipSlot.bounds.copyFrom(this.pointA);
            this.equipSlot.moveTo(this.anchorPoint, 10);
            this.materialSlot.bounds.copyFrom(this.pointB);
            this.materialSlot.moveTo(this.anchorPoint, 10);
            this.secondSlot.bounds.copyFrom(this.pointC);
            this.secondSlot.moveTo(this.anchorPoint, 10);
            this.equipSprite.bounds.copyFrom(this.pointA);
            this.equipSprite.moveTo(this.anchorPoint, 10);
            this.materialSprite.bounds.copyFrom(this.pointB);
            this.materialSprite.moveTo(this.anchorPoint, 10);
            this.secondSprite.bounds.copyFrom(this.pointC);
            this.secondSprite.moveTo(this.anchorPoint, 10);
            this.effectTimer = 0;
            this.toolbar.setVariant(17);
            this.toolbar.animator.clearFlag(15);
            this.toolbar.animator.addFlag(8);
            SoundManager.getInstance().playSound((int) SoundManager.STRENGTHEN_END);
            // lockFlag was set to 1 in init; clearing it here at the end of an attempt is the only
            // change to it in this code.
            starEmitter.lockFlag = 0;
            pendingTicks = -1;
        }
        
        this.equipSprite.draw(g1);
        this.equipSlot.draw(g1);
        this.materialSprite.draw(g1);
        this.materialSlot.draw(g1);
        this.secondSprite.draw(g1);
        this.secondSlot.draw(g1);
        if(pendingTicks > 0) {
            g1.resetMatrix();
        }
        this.frame.draw(g1);
        // 主槽位和材料槽位都有装备时启用框体
        if(this.equipSlot.getUnit() != null && this.materialSlot.getUnit() != null) {
            this.frame.setEnabled(true);
        } else {
            this.frame.setEnabled(false);
        }
        this.sprite1.draw(g1);
        this.sprite2.draw(g1);
        this.label1.draw(g1);
        this.sprite3.draw(g1);
        this.sprite4.draw(g1);
        this.label2.draw(g1);
        this.backButton.draw(g1);
        this.tipBox.draw(g1);
        this.drawPanels(g1);
        this.popupMenu.draw(g1);
        starEmitter.draw(g1);
    }
    
    /**
     * 初始化UI组件
     * 创建所有控件并设置初始状态
     */
    @Override
    public final void init() {
        // anchorPoint and layoutPoint are read before super.init runs. The star emitter spawn area
        // at the end of this method copies layoutPoint.
        this.anchorPoint = new Rect2(LayoutUtil.getRect(10, 50));
        this.layoutPoint = new Rect2(LayoutUtil.getRect(10, 49));
        // super.init runs after the two rects it reads are built.
        super.init();
        // One stage grid holds the tab buttons, and layoutCells at the end of this method arranges
        // them.
        this.stages = new UnitGrid[1];
        this.stages[0] = new UnitGrid(0, 7, 1, 22);
        SpriteWidget topSprite = (SpriteWidget)this.stages[0].addExtra(new SpriteWidget(0, 3));
        // Each tab button starts above the screen, with its top at minus its own height; the last
        // argument is passed straight to setBounds.
        topSprite.setBounds(topSprite.bounds.getLeft(), -topSprite.bounds.getHeight(), topSprite.bounds.getWidth(), topSprite.bounds.getHeight(), 5);
        this.strengthenButton = (Button2)this.stages[0].addCell(new Button2(0,5));
        this.inlayButton = (Button2)this.stages[0].addCell(new Button2(0, 6));
        this.destroyButton = (Button2)this.stages[0].addCell(new Button2(0, 7));
        this.cancelButton = (Button2)this.stages[0].addCell(new Button2(0, 12));
        this.cancelButton.setHighlighted();
        this.restoreButton = (Button2)this.stages[0].addCell(new Button2(0, 13));
        this.extraButton = (Button2)this.stages[0].addCell(new Button2(0, 14));
        this.backButton = new Button2(0, 22);
        this.backButton.setIndex(SoundManager.BUTTON);
        this.strengthenButton.setBounds(this.strengthenButton.bounds.getLeft(), -this.strengthenButton.bounds.getHeight(), this.strengthenButton.bounds.getWidth(), this.strengthenButton.bounds.getHeight(), 8);
        this.inlayButton.setBounds(this.inlayButton.bounds.getLeft(), -this.inlayButton.bounds.getHeight(), this.inlayButton.bounds.getWidth(), this.inlayButton.bounds.getHeight(), 5);
        this.destroyButton.setBounds(this.destroyButton.bounds.getLeft(), -this.destroyButton.bounds.getHeight(), this.destroyButton.bounds.getWidth(), this.destroyButton.bounds.getHeight(), 8);
        this.cancelButton.setBounds(this.cancelButton.bounds.getLeft(), -this.cancelButton.bounds.getHeight(), this.cancelButton.bounds.getWidth(), this.cancelButton.bounds.getHeight(), 8);
        this.restoreButton.setBounds(this.restoreButton.bounds.getLeft(), -this.restoreButton.bounds.getHeight(), this.restoreButton.bounds.getWidth(), this.restoreButton.bounds.getHeight(), 8);
        this.extraButton.setBounds(this.extraButton.bounds.getLeft(), -this.extraButton.bounds.getHeight(), this.extraButton.bounds.getWidth(), this.extraButton.bounds.getHeight(), 8);
        // The back button starts at x 800, the right edge of the 800-wide area the panels use.
        this.backButton.setBounds(800, this.backButton.bounds.getTop(),this.backButton.bounds.getWidth(), this.backButton.bounds.getHeight(), 8);
        this.infoPanel = new ScrollList(0, 0, 800, 480, 1);
        SpriteWidget infoSprite = new SpriteWidget(0, 20);
        this.infoPanel.addItem(infoSprite);
        this.label3 = new TextLabel(0, 35, BattleScene.comboBarA, Integer.toString(BattleScene.player.stats[14]), 1);
        this.infoPanel.addItem(this.label3);
        this.infoPanel.setBounds(this.infoPanel.bounds.getLeft(), infoSprite.bounds.getHeight(),this.infoPanel.bounds.getWidth(),this.infoPanel.bounds.getHeight(), 5);
        this.mainPanel = new ScrollList(0, 0, 800, 480, 1);
        SpriteWidget sideSprite = new SpriteWidget(10, 25);
        this.tabBar = new SlotMenu(10, 24, 3);
        this.tabBar.setIndex(SoundManager.BUTTON);
        this.scrollList = new ScrollPanel(10, 30);
        this.scrollBar = new Slider(10, 31,"scrollbar");
        this.scrollList.setScrollBar(this.scrollBar);
        this.popupMenu = new ButtonGroup(BattleScene.dataStore);
        this.popupMenu.setVisible(false);
        // tipBox and popupMenu must exist before populateItems below, because its resetSelection
        // disables tipBox and calls hideMenu.
        this.tipBox = new SpriteWidget(3, 21,33);
        this.tipBox.setEnabled(false);
        this.populateItems(0, null);
        this.sprite5 = new SpriteWidget(10, 21);
        // sprite5 is enabled only when both BattleScene flags are set.
        if(BattleScene.flagK && BattleScene.payFlagA) {
            this.sprite5.setEnabled(true);
        } else {
            this.sprite5.setEnabled(false);
        }

        this.mainPanel.addItem(this.tabBar);
        this.mainPanel.addItem(sideSprite);
        this.mainPanel.addItem(this.scrollList);
        this.mainPanel.addItem(this.scrollBar);
        this.mainPanel.addItem(this.sprite5);
        // The side panel is shifted right by 800 minus the side sprite's left edge.
        this.mainPanel.setBounds(800 - sideSprite.bounds.getLeft(), this.mainPanel.bounds.getTop(),this.mainPanel.bounds.getWidth(),this.mainPanel.bounds.getHeight(), 5);
        this.toolbar = new SpriteWidget(10, 2);
        this.toolbar.setBounds(this.toolbar.bounds.getLeft(), -this.toolbar.bounds.getHeight(), this.toolbar.bounds.getWidth(), this.toolbar.bounds.getHeight(), 7);
        // All three slots share group gridOffsetY, which showMenu reads to offer put-back. They
        // start disabled until the scale-in in drawStages enables them.
        this.equipSlot = new UnitSprite(10, 18, null);
        this.equipSlot.setEnabled(false);
        this.equipSlot.setGroup(this.gridOffsetY);
        this.equipSprite = new SpriteWidget(10, 18);
        this.equipSprite.setEnabled(false);
        this.materialSlot = new UnitSprite(10, 19, null);
        this.materialSlot.setEnabled(false);
        this.materialSlot.setGroup(this.gridOffsetY);
        this.materialSprite = new SpriteWidget(10, 19);
        this.materialSprite.setEnabled(false);
        this.secondSlot = new UnitSprite(10, 20, null);
        this.secondSlot.setEnabled(false);
        this.secondSlot.setGroup(this.gridOffsetY);
        this.secondSprite = new SpriteWidget(10, 20);
        this.secondSprite.setEnabled(false);
        this.frame = new SpriteWidget(10, 17);
        this.frame.setEnabled(false);
        // The slots and sprites are sent toward the frame over 4 frames, so they begin gathered on
        // it.
        this.equipSprite.moveTo(this.frame.bounds, 4);
        this.equipSlot.moveTo(this.frame.bounds, 4);
        this.materialSprite.moveTo(this.frame.bounds, 4);
        this.materialSlot.moveTo(this.frame.bounds, 4);
        this.secondSprite.moveTo(this.frame.bounds, 4);
        this.secondSlot.moveTo(this.frame.bounds, 4);
        this.sprite1 = new SpriteWidget(10, 5);
        this.sprite2 = new SpriteWidget(10, 22);
        this.label1 = new TextLabel(10, 8, BattleScene.comboBarA, 2);
        this.sprite1.setEnabled(false);
        this.sprite2.setEnabled(false);
        this.label1.setEnabled(false);
        this.sprite3 = new SpriteWidget(10, 6);
        this.sprite4 = new SpriteWidget(10, 23);
        this.label2 = new TextLabel(10, 10, BattleScene.comboBarA, 2);
        this.sprite3.setEnabled(false);
        this.sprite4.setEnabled(false);
        this.label2.setEnabled(false);
        this.stages[0].layoutCells();
        this.cursorTarget = null;
        // The emitter is reset and then configured. lockFlag starts at 1 and is cleared only at
        // the end of an attempt.
        starEmitter.resetParticles();
        starEmitter.resetConfig();
        starEmitter.spawnInterval = 1;
        starEmitter.spawnPerFrame = 40;
        starEmitter.setVelocity(-15, 15, -15, 15);
        starEmitter.setAccelerationRange(0, 0, 1, 4);
        starEmitter.setDelayRange(-5, 5);
        starEmitter.spawnArea.copyFrom(this.layoutPoint);
        starEmitter.maxParticles = 1;
        starEmitter.baseDelay = 25;
        starEmitter.lockFlag = 1;
    }
    
    /**
     * 释放资源
     */
    @Override
    public final void release() {
        super.release();
    }
}
