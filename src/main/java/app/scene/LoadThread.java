/*
 * Runs the start-up loading on a background thread, one numbered step per pass of its loop. The
 * loop advances LoadingScene2.loadStep, which that scene polls to know when to leave. The steps
 * build the font renderer, reset loader state, start the sound manager and menu music, load images
 * and game data, and read the animation tables from flyer.bin. Then come settings, layouts, number
 * fonts and HUD pieces. Each step runs on its own pass, so the counter the loading screen reads
 * moves between steps.
 */
package app.scene;

import app.game.AchievementManager;
import app.game.FatigueManager;
import app.game.BattleScene;
import app.game.GameUtils;
import app.game.ResourceLoader;
import app.res.SoundManager;
import com.a.anim.AnimTables;
import com.dralafen.items.Equipment;
import com.dralafen.items.GameData;
import com.game.dialog.Settings;
import com.game.ui.LayoutUtil;
import com.game.ui.RichText;
import com.stream.resource.ResourceStreams;
import com.a.text.TextRenderer;
import java.io.DataInputStream;
import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

final class LoadThread extends Thread {
    @Override
    public final void run() {
        try {
            // one loading step per pass until the loading scene's step counter reaches 100
            while (LoadingScene2.loadStep < 100) {
                // The counter is raised before the branch test, so the first pass runs step 1.
                // Numbers with no branch (5, and 15 to 99) pass without work, so after step 14 the
                // loop runs straight up to 100 and ends.
                LoadingScene2.loadStep++;
                if (LoadingScene2.loadStep == 1) {
                    // Each of the first steps logs a label and the memory usage before doing its
                    // work.
                    System.out.println("预加载前");
                    BattleScene game = BattleScene.instance;
                    BattleScene.logMemoryUsage();
                    // The font renderer is shared through BattleScene.dataStore and
                    // RichText.font5. CreditsScene reads its font height from there.
                    BattleScene.dataStore = new TextRenderer("font.bin");
                    RichText.font5 = BattleScene.dataStore;
                } else if (LoadingScene2.loadStep == 2) {
                    System.out.println("初始化字库后");
                    BattleScene game = BattleScene.instance;
                    BattleScene.logMemoryUsage();
                    ResourceLoader.resetState();
                } else if (LoadingScene2.loadStep == 3) {
                    System.out.println("初始化全局数据后");
                    BattleScene game = BattleScene.instance;
                    BattleScene.logMemoryUsage();
                    // The sound manager stored here is the BattleScene.resourceLoader that the
                    // menu and options scenes later call.
                    BattleScene.resourceLoader = SoundManager.getInstance();
                    BattleScene.resourceLoader.playSound((int) SoundManager.MAIN_MENU_MUSIC);
                } else if (LoadingScene2.loadStep == 4) {
                    System.out.println("初始化声音数据后");
                    BattleScene game = BattleScene.instance;
                    BattleScene.logMemoryUsage();
                    BattleScene.loadBorderImages();
                } else if (LoadingScene2.loadStep == 6) {
                    System.out.println("初始化部分图片数据后");
                    BattleScene game = BattleScene.instance;
                    BattleScene.logMemoryUsage();
                    BattleScene.loadHudImage();
                } else if (LoadingScene2.loadStep == 7) {
                    System.out.println("初始化连击图片数据后");
                    BattleScene game = BattleScene.instance;
                    BattleScene.logMemoryUsage();
                    GameData.loadGameData();
                    BattleScene.animTimer = new AchievementManager();
                } else if (LoadingScene2.loadStep == 8) {
                    System.out.println("初始化游戏数据后");
                    BattleScene game = BattleScene.instance;
                    BattleScene.logMemoryUsage();

                    // A failure while reading flyer.bin is printed and loading carries on with the
                    // fatigue manager. Any tables assigned before the failure stay set.
                    try {
                        // flyer.bin holds five sections in a fixed order, each starting with a
                        // short count: frame groups, step groups, offset groups, maps and track
                        // groups. Every section nests a second count per group. Values are
                        // big-endian shorts read through DataInputStream, except map entries,
                        // which are single bytes.
                        DataInputStream is = ResourceStreams.open("flyer.bin");
                        short frameGroupCount = is.readShort();
                        short[][][] frameData = new short[frameGroupCount][][];
                        for (int i = 0; i < frameGroupCount; i++) {
                            short frameCount = is.readShort();
                            short[][] frames = new short[frameCount][];
                            for (int j = 0; j < frameCount; j++) {
                                // Each frame record is four shorts.
                                short[] frame = {is.readShort(), is.readShort(), is.readShort(), is.readShort()};
                                frames[j] = frame;
                            }
                            frameData[i] = frames;
                        }
                        AnimTables.frameData = frameData;
                        short stepGroupCount = is.readShort();
                        short[][][] stepData = new short[stepGroupCount][][];
                        for (int i = 0; i < stepGroupCount; i++) {
                            short stepCount = is.readShort();
                            short[][] steps = new short[stepCount][];
                            for (int j = 0; j < stepCount; j++) {
                                // Each step record is fourteen shorts, read in order.
                                short[] step = new short[14];
                                step[0] = is.readShort();
                                step[1] = is.readShort();
                                step[2] = is.readShort();
                                step[3] = is.readShort();
                                step[4] = is.readShort();
                                // A negative fifth value is wrapped by adding 360, so -90 is
                                // stored as 270.
                                if (step[4] < 0) {
                                    step[4] += 360;
                                }
                                step[5] = is.readShort();
                                step[6] = is.readShort();
                                step[7] = is.readShort();
                                step[8] = is.readShort();
                                step[9] = is.readShort();
                                step[10] = is.readShort();
                                step[11] = is.readShort();
                                step[12] = is.readShort();
                                step[13] = is.readShort();
                                steps[j] = step;
                            }
                            stepData[i] = steps;
                        }
                        AnimTables.stepData = stepData;
                        short offsetGroupCount = is.readShort();
                        short[][][] offsetData = new short[offsetGroupCount][][];
                        for (int i = 0; i < offsetGroupCount; i++) {
                            short offsetCount = is.readShort();
                            short[][] offsets = new short[offsetCount][];
                            for (int j = 0; j < offsetCount; j++) {
                                // Each offset record is five shorts.
                                short[] offset = {is.readShort(), is.readShort(), is.readShort(), is.readShort(), is.readShort()};
                                offsets[j] = offset;
                            }
                            offsetData[i] = offsets;
                        }
                        AnimTables.offsetData = offsetData;
                        short mapCount = is.readShort();
                        short[][] mapData = new short[mapCount][];
                        for (int i = 0; i < mapCount; i++) {
                            // The stored count is doubled, so a count of 3 reads six signed bytes,
                            // each widened to a short.
                            int len = is.readShort() << 1;
                            short[] map = new short[len];
                            for (int j = 0; j < len; j++) {
                                map[j] = is.readByte();
                                mapData[i] = map;
                            }
                        }
                        AnimTables.mapData = mapData;
                        short trackGroupCount = is.readShort();
                        short[][][] trackData = new short[trackGroupCount][][];
                        for (int i = 0; i < trackGroupCount; i++) {
                            short trackCount = is.readShort();
                            short[][] tracks = new short[trackCount][];
                            for (int j = 0; j < trackCount; j++) {
                                // Track records get five slots but only the first three are read
                                // from the stream. The last two stay zero.
                                short[] track = new short[5];
                                track[0] = is.readShort();
                                track[1] = is.readShort();
                                track[2] = is.readShort();
                                tracks[j] = track;
                            }
                            trackData[i] = tracks;
                        }
                        AnimTables.trackData = trackData;
                        ResourceStreams.close();
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the table reading whether or not it failed. It gets the fatigue
                    // manager, loads it and starts its recovery.
                    BattleScene.player2 = FatigueManager.getInstance();
                    BattleScene.player2.load();
                    BattleScene.player2.startRecovery();
                } else if (LoadingScene2.loadStep == 9) {
                    // Steps 9 to 12 each make one call into Settings or ResourceLoader.
                    Settings.init();
                } else if (LoadingScene2.loadStep == 10) {
                    ResourceLoader.updateStatus();
                } else if (LoadingScene2.loadStep == 11) {
                    ResourceLoader.updateCombat();
                } else if (LoadingScene2.loadStep == 12) {
                    ResourceLoader.onStep();
                } else if (LoadingScene2.loadStep == 13) {
                    // The activity's progress indicator is shown here and dismissed at the end of
                    // step 14. It therefore spans the layout, image, number-font, HUD and config
                    // loading.
                    MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.showProgress();
                    LayoutUtil.loadLayouts();
                    LayoutUtil.loadLayoutImages();
                    Equipment.player = GameUtils.loadImage("skill_cold");
                    BattleScene.initFooters();
                } else if (LoadingScene2.loadStep == 14) {
                    GameUtils.loadNumberFonts();
                    BattleScene.initHud();
                    BattleScene.loadConfig();
                    MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance.dismissProgress();
                }
            }
        } catch (Exception e) {
            // An exception outside the flyer.bin block ends the whole loop with loadStep below
            // 100. In that case LoadingScene2.onUpdate does not reach its screen switch.
            e.printStackTrace();
        }
    }
}
