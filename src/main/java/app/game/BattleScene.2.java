package app.game;

import game.actor.Actor;
import game.actor.MissionEvent;
import game.actor.Player;
import app.mission.MissionData;
import app.res.SoundManager;
import app.scene.MapScreen;
import app.scene.Scene;
import app.ui.MainMenuScreen;

import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.dralafen.items.ItemCache;
import com.dralafen.items.StackTable;
import com.game.render.gl.SuitedAnimation;
import com.game.render.map.MapRenderer;
import com.game.ui.Button2;
import com.game.ui.Indicator;
import com.game.ui.ItemDialog;
import com.game.ui.Position;
import com.game.ui.Rect2;
import com.game.ui.RichText;
import com.game.ui.ScrollItem;
import com.game.ui.ScrollPanel;
import com.game.ui.SmallMap;
import com.game.ui.SpriteWidget;
import com.game.ui.TouchControl;
import com.game.ui.UnitSprite;

import app.canvas.BitmapSprite;
import app.canvas.GameCanvas;

// Main game canvas: routes touch and pointer input for the field, bag, revive and purchase screens.
public final class BattleScene extends GameCanvas implements Scene, Runnable {
	public static RichText hud;
	public static UnitSprite altSlot1;
	public static UnitSprite altSlot2;
	public static UnitSprite altSlot3;
	public static UnitSprite altSlot4;
	public static SpriteWidget overlayWidget;
	static BitmapSprite canvasLayer;
	public static SuitedAnimation dataCache;
	public static SoundManager resourceLoader;
	public static byte pageMode;
	public static Button2 compA;
	public static Button2 cancelButton;
	public static UnitSprite bottomRightSlot;
	public static UnitSprite bottomSlot;
	public static Button2 compC;
	public static Button2 compD;
	public static Button2 compE;
	public static Button2 compF;
	public static Button2 compG;
	public static UnitSprite slot1;
	public static UnitSprite slot2;
	public static UnitSprite slot3;
	public static UnitSprite slot4;
	public static SmallMap autoMode;
	public static TouchControl dpadMain;
	public static Indicator dpadSide;
	public static SpriteWidget dialogBox;
	public static SpriteWidget closeButton;
	public static SpriteWidget autoButton;
	public static Button2 autoToggle;
	public static Rect2 damageRect;
	public static Button2 bottomBarA;
	public static Button2 bottomBarB;
	public static SpriteWidget bagButton;
	public static SpriteWidget confirmButtonB;
	public static Button2 compK;
	public static int countM;
	public static SpriteWidget gridBarP;
	public static Button2 blankBar;
	static BitmapSprite dialogLayer;
	public static boolean debugFlag;
	public static Button2 bookButton;
	public static SpriteWidget gridBarT;
	public static Button2 compN;
	public static SpriteWidget comboBadgeB;
	public static Button2 compO;
	public static Button2 compP;
	public static boolean paused;
	public static Player player;
	public static boolean payFlagC;
	public static Rect2[] buttonList;
	public static short activePanel;
	public static SpriteWidget extraLayer;
	public static int screenState;
	public static MissionData audio;
	public static MapRenderer clock;
	public static Scene currentScreen;
	public static boolean flagC = false;
	public static boolean flagH = false;
	public static int coinCount = 0;
	public static int costD = 0;
	public static byte[][] mapData;
	public static int pendingCount;
	public static int currentMap;
	public static int dialogIndex;
	public static int difficulty;
	public static boolean flagE;
	public static int activeTab;
	static Actor gameInstance;
	public static boolean clockRunning;
	public static int slotPage;
	public static boolean flagAf;
	public static Position cursorOverlay;
	public static boolean busy;
	public static android.pay.a_2 billing;
	public static boolean flagAk;
	public static boolean buttonsActive;
	public UnitSprite menuItem;
	public Button2 closeItemButton;
	public Button2 compR;
	public ScrollPanel itemList;
	public ItemDialog effectD;
	public RichText menuButton;
	SpriteWidget actionButton1;
	SpriteWidget actionButton2;
	SpriteWidget actionButton3;
	public boolean flagAp = false;
	boolean flagOld = false;
	String lastMessage = "";
	public boolean debugMode = false;

	// Uses the item in quick slot 1-6; slots 1-4 come from the page chosen by slotPage.
	private static void useSlot(int slot) {
		Equipment item = null;
		if (slotPage == 0) {
			switch (slot) {
			case 1:
				item = slot1.getUnit();
				break;
			case 2:
				item = slot2.getUnit();
				break;
			case 3:
				item = slot3.getUnit();
				break;
			case 4:
				item = slot4.getUnit();
				break;
			case 5:
				item = bottomRightSlot.getUnit();
				break;
			case 6:
				item = bottomSlot.getUnit();
				break;
			default:
				break;
			}
		} else {
			switch (slot) {
			case 1:
				item = altSlot1.getUnit();
				break;
			case 2:
				item = altSlot2.getUnit();
				break;
			case 3:
				item = altSlot3.getUnit();
				break;
			case 4:
				item = altSlot4.getUnit();
				break;
			case 5:
				item = bottomRightSlot.getUnit();
				break;
			case 6:
				item = bottomSlot.getUnit();
				break;
			default:
				break;
			}
		}
		player.findInvSlot(item);
		resetTopSlots();
	}

	public static void setRedraw() {
		clockRunning = true;
	}

	@Override
	public final void onInput(int pointerId, int action, byte screen) {
		switch (screenState) {
		// Touch dispatch for the current screenState. Each branch offers the event to widgets in a
		// fixed order and stops at the first that claims it, so the order sets which control wins
		// when regions overlap. Only release events (screen == 1) change state; presses (screen ==
		// 0) at most play a click sound.
		case 4:
			// While a dialog layer is shown, every field touch is swallowed so nothing under the
			// dialog reacts.
			if (dialogLayer != null) {
				break;
			}
			// With the small map open, only its two toggles and map dragging get input. Dragging
			// is still passed on after a toggle so a drag in progress is not cut off.
			if (autoMode.isActive()) {
				if ((autoToggle.handleTouch(pointerId, action, screen)
						|| compK.handleTouch(pointerId, action, screen))
						&& screen == 1) {
					autoMode.setActive(!autoMode.isActive());
					autoButton.setEnabled(autoMode.isActive());
					autoButton.setLayer(0);
					autoButton.animator.setSpeed(4);
					autoToggle.setEnabled(autoMode.isActive());
				}
				autoMode.handleDrag(pointerId, action, screen);
				break;
			}
			if (debugFlag) {
				if (blankBar != null && blankBar.handleTouch(pointerId, action, screen)
						&& screen == 1) {
					MapScreen.mode = 1;
					setScreen(42);
				}
				if (actionButton1 != null && actionButton1.handleTouch(pointerId, action, screen)
						&& screen == 1) {
					setScreen(7);
					break;
				}
				if (actionButton3 != null && actionButton3.handleTouch(pointerId, action, screen)) {
					if (screen == 0) {
						resourceLoader.playSound((int) SoundManager.BUTTON);
					}
					if (screen == 1) {
						setScreen(39);
						break;
					}
				}
				if (actionButton2 != null && actionButton2.handleTouch(pointerId, action, screen)
						&& screen == 1) {
					setScreen(12);
					break;
				}
				// Any release that no button took becomes a move target. Touch coordinates are
				// shifted left 8 bits into the actor's fixed-point position, so x = 100 becomes
				// posX = 25600.
				if (screen == 1 && gameInstance != null) {
					hud.close();
					gameInstance.posX = pointerId << 8;
					gameInstance.posY = action << 8;
					MissionEvent.calcBonus(pointerId, action);
					// The selection is handled only when calcBonus leaves prevIndex equal to
					// activeIndex and not -1. This has to run before calcStat changes the event
					// state again.
					if (MissionEvent.prevIndex == MissionEvent.activeIndex
							&& MissionEvent.prevIndex != -1) {
						handleSelection(20480);
					}
					MissionEvent.calcStat(pointerId, action);
					busy = true;
				}
				break;
			}
			// While the bag dialog is open it takes every touch, including ones outside its
			// widgets, so nothing reaches the field behind it.
			if (effectD != null && effectD.isEnabled()) {
				if (closeItemButton.handleTouch(pointerId, action, screen)) {
					if (screen == 1) {
						menuButton.close();
						effectD.setEnabled(false);
					}
					break;
				}
				if (compR.handleTouch(pointerId, action, screen)) {
					if (screen == 1) {
						menuButton.close();
						if (menuItem == null) {
							showToast("请在百纳带中选择物品!");
							break;
						}
						Actor.clearDropLog();
						// The item goes into the pack first and is taken out of the bag only if
						// that worked. When the pack is full, the bag keeps the item and a toast
						// is shown instead.
						if (Player.tryAddItem(menuItem.getUnit())) {
							showToast("从百纳带中获得:"
									+ menuItem.getUnit().getFullName());
							resourceLoader.playSound((int) SoundManager.GET_ITEM);
							Player.removeInventoryItem(menuItem.getUnit());
							layoutSlots(true);
							break;
						}
						showToast("包裹已满!");
					}
					break;
				}
				if (itemList.handleTouch(pointerId, action, screen)) {
					if (screen == 2) {
						menuItem = null;
						menuButton.close();
					}
					if (screen == 1) {
						// Only the first hit entry of type 4 is taken as the selection. If a
						// release hits no entries at all, the selection is cleared.
						for (int i = 0; i < itemList.hitItems.size(); i++) {
							ScrollItem t2 = (ScrollItem) itemList.hitItems.get(i);
							if (t2.item.getType() == 4) {
								UnitSprite V1 = (UnitSprite) t2.item;
								V1.handleTouch(pointerId, action, screen);
								menuItem = V1;
								menuButton.close();
								menuButton.setItemText(menuItem.getUnit().getSaleText(),
										menuItem.bounds.anchorPoint(3)[0],
										menuItem.bounds.anchorPoint(3)[1],
										menuItem.getUnit());
								break;
							}
						}
						if (itemList.hitItems.size() <= 0) {
							menuItem = null;
						}
					}
				}
				break;
			}
			if (!paused) {
				// compK toggles the small map only when SmallMap.ready is set. Unlike the path
				// above, it does not fall through to the other controls on the same event.
				if (compK != null && compK.isEnabled()
						&& compK.handleTouch(pointerId, action, screen)
						&& screen == 1 && !autoMode.isActive()) {
					if (SmallMap.ready) {
						autoMode.setActive(!autoMode.isActive());
						autoButton.setEnabled(autoMode.isActive());
						autoToggle.setEnabled(autoMode.isActive());
					}
				}
				if (bottomBarA.handleTouch(pointerId, action, screen)) {
					if (screen == 1) {
						setScreen(12);
					}
					break;
				}
				if (bagButton.handleTouch(pointerId, action, screen)) {
					if (screen == 1) {
						setScreen(45);
					}
					break;
				}
				if (confirmButtonB.handleTouch(pointerId, action, screen)) {
					if (screen == 1) {
						flagAp = true;
						setScreen(44);
					}
					break;
				}
				if (dialogBox.isEnabled() && dialogBox.handleTouch(pointerId, action, screen)) {
					if (screen == 0) {
						resourceLoader.playSound((int) SoundManager.BUTTON);
					}
					if (screen == 1) {
						setScreen(39);
						break;
					}
				}
				if (extraLayer != null && extraLayer.handleTouch(pointerId, action, screen)
						&& screen == 1) {
					closeItemButtonOrExtra();
				}
				if (gridBarP != null && gridBarP.handleTouch(pointerId, action, screen)
						&& screen == 1) {
					setScreen(37);
					gridBarP.setEnabled(false);
				}
				// A release on the attack area opens screen 7; anything else goes to the pads and slots
				if (!damageRect.contains(pointerId, action)
						&& !bottomBarB.handleTouch(pointerId, action, screen)
						|| screen != 1) {
					// dpadSide result: 0 also triggers selection 16384, while 1 and 2 only set a
					// camera mode. Other values do nothing.
					switch (dpadSide.onTouch(pointerId, action, (int) screen)) {
					case 0:
						player.setCameraMode((byte) 5);
						handleSelection(16384);
						break;
					case 1:
						player.setCameraMode((byte) 6);
						break;
					case 2:
						player.setCameraMode((byte) 0);
						break;
					default:
						break;
					}

					// This maps dpadMain results to camera modes. The mapping is not one-to-one:
					// 12 maps to 12 and 98 maps to 20, and results 7 and 1 are not handled.
					switch (dpadMain.onTouch(pointerId, action, (int) screen)) {
					case 2:
						player.setCameraMode((byte) 0);
						break;
					case 3:
						player.setCameraMode((byte) 1);
						break;
					case 4:
						player.setCameraMode((byte) 2);
						break;
					case 5:
						player.setCameraMode((byte) 3);
						break;
					case 6:
						player.setCameraMode((byte) 4);
						break;
					case 8:
						player.setCameraMode((byte) 7);
						break;
					case 9:
						player.setCameraMode((byte) 8);
						break;
					case 10:
						player.setCameraMode((byte) 9);
						break;
					case 11:
						player.setCameraMode((byte) 10);
						break;
					case 12:
						player.setCameraMode((byte) 12);
						break;
					case 13:
						player.setCameraMode((byte) 13);
						break;
					case 98:
						player.setCameraMode((byte) 20);
						break;
					default:
						break;
					}

					// Slot buttons also accept screen == 4 as well as a release. The quick-slot
					// buttons do not break, so one event can trigger several of them when they
					// overlap.
					if (closeButton.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						// closeButton only disables itself and hides the panels when findInvSlot
						// reports success for this cached item.
						Equipment equipItem = (Equipment) ItemCache.items
								.get(String.valueOf(33558528));
						if (player.findInvSlot(equipItem)) {
							closeButton.setEnabled(false);
							setPanelsVisible(false);
						}
						resetTopSlots();
						break;
					}
					if (compC.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						animateSlots();
						break;
					}
					if (compA.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(5);
					}
					if (cancelButton.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(6);
					}
					if (compD.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(1);
					}
					if (compE.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(2);
					}
					if (compF.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(3);
					}
					if (compG.handleTouch(pointerId, action, screen)
							&& (screen == 1 || screen == 4)) {
						useSlot(4);
					}
					break;
				}
				setScreen(7);
			}
			break;
		case 23:
			// Revive screen. The pill is taken first from the pack stack; if the stack is absent,
			// from the bag list; if neither has one, a purchase is offered. The flag t stays true
			// only when no bag entry matched.
			if (bookButton.handleTouch(pointerId, action, screen)) {
				if (screen == 1) {
					boolean t = true;
					short[][] petStats = GameData.petStats;
					GameData.getTableValue(66, 1);
					// The uid is built from table (66, 1) shifted left 8 and ORed into the
					// 0x3000000 range, the same way as the bag comparison further down.
					// getTableValue is called once here and again in the expression, and only the
					// second result is used.
					int t2 = 0x3000000 | GameData.getTableValue(66, 1) << 8;
					if (StackTable.itemsById.containsKey(String.valueOf(t2))) {
						Equipment t3 = (Equipment) StackTable.itemsById
								.get(String.valueOf(t2));
						int count = t3.getCount();
						t3.setCount(count - 1);
						showMessage("九转还魂丹剩余" + (count - 1) + "个");
						// The stack is discarded once its count reaches zero or less, so an
						// emptied stack is never left in the pack.
						if (count - 1 <= 0) {
							Player.discardItem(t3);
						}
						// Revive the player
						for (int i = 0; player.skillCooldowns != null
								&& i < player.skillCooldowns.length; i++) {
							player.skillCooldowns[i][0] = 0;
						}
						player.moveLocked = false;
						player.statValues[1] = player.statValues[2];
						player.attackTimer = 80;
						player.calcStat(25, -1);
						if (player.movement.mode == 0) {
							resourceLoader.playSound((int) SoundManager.LEVEL_UP);
						}
						setScreen(4);
						break;
					}
					if (Player.inventory2 != null && Player.inventory2.size() > 0) {
						for (int i = 0; i < Player.inventory2.size(); i++) {
							if (((Equipment) Player.inventory2.get(i)).getUid() == t2) {
								showMessage("已从百衲带中使用九转还魂丹");
								// The list is changed while it is being scanned, so the loop must
								// break right after remove(i) to avoid skipping or overrunning
								// entries.
								Player.inventory2.remove(i);
								for (int j = 0; player.skillCooldowns != null
										&& j < player.skillCooldowns.length; j++) {
									player.skillCooldowns[j][0] = 0;
								}
								player.moveLocked = false;
								player.statValues[1] = player.statValues[2];
								player.attackTimer = 80;
								player.calcStat(25, -1);
								if (player.movement.mode == 0) {
									resourceLoader.playSound((int) SoundManager.LEVEL_UP);
								}
								setScreen(4);
								t = false;
								break;
							}
						}
					}
					// No revive pill anywhere: offer to buy one
					if (t) {
						flagAk = true;
						billing.a((byte) 3);
					}
				}
				break;
			}
			if (gridBarT.handleTouch(pointerId, action, screen)) {
				if (screen == 1) {
					if (payFlagC) {
						lastMessage = "您已购买过获得神器";
						showMessage(lastMessage);
						break;
					}
					setScreen(43);
				}
				break;
			}
			if (compP.handleTouch(pointerId, action, screen) && screen == 1) {
				// Restart path: refills stat 1, resets the action and stat 3, reloads the stage,
				// then takes a percentage from stat 7. For example, with stat 7 = 1000 and table
				// value 10, stat 7 drops by 100 to 900.
				player.statValues[1] = player.statValues[2];
				player.setAction(0);
				player.statValues[3] = 0;
				pageMode = (byte) 2;
				setStage(GameData.itemStatTable[MainMenuScreen.levelIndex][1]);
				short t5 = GameData.getTableValue(68, 1);
				player.statValues[7] -= t5 * player.statValues[7] / 100;
			}
			break;
		case 46:
			if (compN.handleTouch(pointerId, action, screen)) {
				if (screen == 1) {
					billing.a((byte) 14);
				}
				break;
			}
			if (comboBadgeB.handleTouch(pointerId, action, screen)) {
				if (screen == 1) {
					billing.a((byte) 15);
				}
				break;
			}
			if (compO.handleTouch(pointerId, action, screen) && screen == 1) {
				setScreen(4);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onPointerPressed(int x, int y) {
		if (debugMode) {
			dispatchPointer(x, y, (byte) 2);
			cursorOverlay.set(x, y);
			return;
		}
		// In debug mode every press goes through dispatchPointer. Otherwise a press is forwarded
		// only when the panel mask is off or the point lies inside the active panel's rectangle.
		// It must also be not busy, have a current screen, and have flagAf set.
		if (!buttonsActive || buttonList[activePanel].contains(x, y)) {
			if (!busy && currentScreen != null) {
				if (flagAf) {
					currentScreen.onInput(x, y, (byte) 2);
					cursorOverlay.set(x, y);
				}
			}
			return;
		}
	}

	@Override
	protected final void onPointerReleased(int x, int y) {
		// A release inside the 100x100 corner region from (700,380) to (800,480), outside debug
		// mode, sets flagOld. This check runs before the debug early return.
		if (x > 700 && x < 800) {
			if (y > 380 && y < 480) {
				if (!debugMode) {
					flagOld = true;
				}
			}
		}
		if (debugMode) {
			dispatchPointer(x, y, (byte) 0);
			cursorOverlay.set(x, y);
			return;
		}
		if (!buttonsActive || buttonList[activePanel].contains(x, y)) {
			if (!busy && currentScreen != null) {
				if (flagAf) {
					// flagH marks that a release was forwarded. Presses never set it.
					flagH = true;
					currentScreen.onInput(x, y, (byte) 0);
					cursorOverlay.set(x, y);
				}
			}
			return;
		}
	}

}
