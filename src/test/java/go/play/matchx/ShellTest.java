/*
 * Drives LineConnectGame through its start menu and level select on a HeadlessDevice. The tests
 * tap fixed points of the 480x800 screen and check which screen shows, which GameServices calls
 * are made and what the preferences keep. Every test gets a fresh device over its own temporary
 * folder and the same random seed, so layouts and tweens repeat from run to run.
 */
package go.play.matchx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.List;

import go.play.matchx.common.screen.LevelGame;
import go.play.matchx.common.screen.StartMenu;
import go.play.matchx.common.screen.StateLevels;

public class ShellTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HeadlessDevice device;

    @Before
    public void setUp() {
        device = new HeadlessDevice(folder.getRoot());
        // MathUtils.random is shared, so the seed must be set for every test to get the same
        // random sequence.
        MathUtils.random.setSeed(3);
    }

    private AbstractMainGame start() {
        return device.start(new LineConnectGame(device.services));
    }

    private void openLevelSelect() {
        start();
        // The Play button. The second after the tap lets the switch to the level select finish
        // before the next input.
        device.tap(240, 380);
        device.seconds(1);
    }

    @Test
    public void startMenuShowsAndPlayOpensTheLevelSelect() {
        start();
        assertTrue(device.screen() instanceof StartMenu);
        // Right after start, the menu has exactly one tween running.
        assertEquals(1, device.screen().getTweenManager().getRunningTweensCount());
        device.tap(240, 380);
        assertTrue(device.screen() instanceof StateLevels);
    }

    @Test
    public void menuIconsAskTheGameServices() {
        start();
        // The icon row sits at y 611: 116 ranks one leaderboard, 206 shows achievements and 376
        // shows all leaderboards. None of these taps leaves the menu.
        device.tap(116, 611);
        device.tap(206, 611);
        device.tap(376, 611);
        assertEquals(List.of("showLeaderboard[leaderboard_levels]", "showAchievements[]", "showAllLeaderboards[]"),
            device.serviceCalls);
        assertTrue(device.screen() instanceof StartMenu);
    }

    @Test
    public void soundSettingIsKeptAcrossRestarts() {
        assertTrue(start().soundEnabled);
        // 286 on the same row toggles sound.
        device.tap(286, 611);
        assertFalse(device.game.soundEnabled);

        // A new device on the same folder reads the flushed preferences, much as a restart would.
        device = new HeadlessDevice(folder.getRoot());
        assertFalse(start().soundEnabled);
        device.tap(286, 611);
        assertTrue(device.game.soundEnabled);
    }

    @Test
    public void backQuitsFromTheMenu() {
        start();
        device.key(Keys.BACK);
        assertTrue(device.exited);
    }

    @Test
    public void levelSelectOpensLevelsUpToTheNextOneToPlay() {
        // The saved stars are 3 and 1, so the title shows 4 earned out of three per level. The
        // highlevel value is saved alongside them.
        Gdx.app.getPreferences("go.play.candysplash").putLong("highlevel", 19)
            .putInteger("stars1", 3).putInteger("stars2", 1).flush();
        openLevelSelect();
        AbstractMainGame game = device.game;
        assertEquals(0, game.levels.getPage());
        assertEquals("4/" + game.levels.getLevelCount() * 3, HeadlessDevice.field(device.screen(), "titleText"));

        // A leftward fling moves to page 1. Tapping a tile there keeps the level select open, and
        // the rightward fling returns to page 0.
        fling(300, 100);
        assertEquals(1, game.levels.getPage());
        device.tap(390, 170);
        assertTrue(device.screen() instanceof StateLevels);
        fling(100, 300);
        assertEquals(0, game.levels.getPage());

        // On page 0, the tile at (190, 170) opens level 2 once progress is saved.
        device.tap(190, 170);
        assertEquals(2, ((LevelGame) device.screen()).getLevel());
    }

    private void fling(int fromX, int toX) {
        // Two drag steps between down and up give the gesture a movement to measure before the
        // release.
        device.touchDown(fromX, 400);
        device.touchDragged((fromX + toX) / 2, 400);
        device.touchDragged(toX, 400);
        device.touchUp(toX, 400);
    }

    @Test
    public void lockedLevelsStayShut() {
        openLevelSelect();
        // With no saved progress, level 2 stays shut, and only the tile at (90, 170), level 1,
        // opens.
        device.tap(190, 170);
        assertTrue(device.screen() instanceof StateLevels);
        device.tap(90, 170);
        assertEquals(1, ((LevelGame) device.screen()).getLevel());
    }

    @Test
    public void backAndEscapeFromTheLevelSelectReturnToTheMenu() {
        openLevelSelect();
        device.key(Keys.BACK);
        assertTrue(device.screen() instanceof StartMenu);
        device.seconds(1);
        device.tap(240, 380);
        device.seconds(1);
        // The top-left corner is the on-screen back. BACK, that corner and ESCAPE all lead back to
        // the menu, with a second of frames before each return to the level select.
        device.tap(30, 30);
        assertTrue(device.screen() instanceof StartMenu);
        device.seconds(1);
        device.tap(240, 380);
        device.seconds(1);
        device.key(Keys.ESCAPE);
        assertTrue(device.screen() instanceof StartMenu);
        assertEquals(3, device.serviceCalls.size());
    }
}
