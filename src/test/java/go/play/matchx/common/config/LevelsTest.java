/*
 * Checks the level catalogue read by Match3LevelParser: the bounds and goal data of every shipped
 * level, level 1's guide stepping through in order, and the text form of a guide entry. It also
 * checks paging of the level list by twenty and the best stars and scores kept in preferences.
 * setUp gives each test a fresh preferences file in a JUnit temporary folder, so saved results
 * never cross between tests. In the last test, a second parser on the same game reads back what
 * the first stored.
 */
package go.play.matchx.common.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.HashSet;
import java.util.Set;

import go.play.matchx.LineConnectGame;
import go.play.matchx.catalog.match3.Match3LevelParser;

public class LevelsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LineConnectGame game;
    /**
     * Typed as LevelConfig so tests go through that type; only the last test reads the stars and
     * scores arrays of a concrete parser.
     */
    private LevelConfig levels;

    @Before
    public void setUp() throws Exception {
        Gdx.files = new HeadlessFiles();
        game = new LineConnectGame(null);
        game.preferences = new HeadlessPreferences(new HeadlessFileHandle(new java.io.File(folder.getRoot(), "prefs"), FileType.Absolute));
        levels = new Match3LevelParser(game);
    }

    @Test
    public void everyShippedLevelLoads() {
        Set<Integer> types = new HashSet<>();
        Set<Boolean> boosts = new HashSet<>();
        // More than twenty levels guarantees a second page for the paging test.
        assertTrue(levels.getLevelCount() > 20);
        for (int n = 1; n <= levels.getLevelCount(); n++) {
            LevelData level = levels.parseLevel(n);
            assertTrue("level " + n, level.cols >= 4 && level.cols <= 7 && level.rows >= 3 && level.rows <= 8);
            assertTrue("level " + n, level.colors >= 3 && level.colors <= 6);
            assertTrue("level " + n, level.goalValue > 0);
            // The three goalCounts thresholds must rise strictly.
            assertTrue("level " + n, level.goalCounts[0] < level.goalCounts[1] && level.goalCounts[1] < level.goalCounts[2]);
            assertEquals(3, level.pieceRanks.length);
            // Slots and pieceMap keys are flat cell indices, so each must be below cols * rows.
            for (int slot : level.pieceSlots) assertTrue(slot < level.cols * level.rows);
            for (int cell : level.pieceMap.keySet()) assertTrue(cell < level.cols * level.rows);
            // The last digit of goalType picks the goal kind. A 1 needs slots on the board, and a
            // 2 needs at least one piece of the first or second rank.
            if (level.goalType % 10 == 1) assertFalse("silt level " + n, level.pieceSlots.isEmpty());
            if (level.goalType % 10 == 2) assertTrue("collect level " + n, level.pieceRanks[0] + level.pieceRanks[1] > 0);
            types.add(level.goalType);
            boosts.add(level.boostsEnabled());
        }
        // Together the levels cover tens digits 1 and 2, each with last digits 0, 1 and 2, and
        // include levels both with and without boosts.
        assertEquals(Set.of(10, 11, 12, 20, 21, 22), types);
        assertEquals(Set.of(true, false), boosts);
    }

    @Test
    public void guideEntriesComeBackAsStepsOneAfterAnother() {
        assertTrue(levels.hasGuide(1));
        assertFalse(levels.hasGuide(2));
        EntryList guide = levels.getGuide(1);
        CellChange first = guide.getCurrentStep();
        assertEquals(1, first.id);
        // The first step lists three positions, a two-value target and two lines of text.
        assertArrayEquals(new int[]{0, 1, 9}, first.positions);
        assertArrayEquals(new int[]{9, 2}, first.target);
        assertArrayEquals(new String[]{"Match three pieces", "of one colour!"}, first.tags);
        // Each tick(1) moves one step on, and the guide is done after the second, so level 1 has
        // two steps; reset returns to the first.
        guide.tick(1);
        assertEquals(2, guide.getCurrentStep().id);
        assertFalse(guide.isDone());
        guide.tick(1);
        assertTrue(guide.isDone());
        guide.reset();
        assertEquals(1, guide.getCurrentStep().id);
    }

    @Test
    public void entryFormatGivesZeroBasedCellsWithCounts() {
        // Fields split on ';' and are trimmed. "12@2" gives position 11 with count 2, and "5"
        // gives 4 with count 0. So positions and target are one-based in the text and zero-based
        // after parsing, and remaining starts equal to positions.
        CellChange entry = levels.parseEntry("3; 12@2, 5 ;7,8;a,b");
        assertEquals(3, entry.id);
        assertArrayEquals(new int[]{11, 4}, entry.positions);
        assertArrayEquals(new int[]{2, 0}, entry.counts);
        assertArrayEquals(new int[]{11, 4}, entry.remaining);
        assertArrayEquals(new int[]{6, 7}, entry.target);
        assertArrayEquals(new String[]{"a", "b"}, entry.tags);

        // Empty fields are handled differently: no positions gives an empty array, but no target
        // gives null.
        CellChange textOnly = levels.parseEntry("4;;;Tap to go on");
        assertEquals(0, textOnly.positions.length);
        assertNull(textOnly.target);
    }

    @Test
    public void levelsArePagedTwentyAPageAndClamped() {
        int count = levels.getLevelCount();
        // Page count rounds up: 25 levels, say, give (25 + 19) / 20 = 2 pages.
        assertEquals((count + 19) / 20, levels.countPages());
        assertEquals(1, levels.getFirstIndex());
        // Page 0 covers levels 1 to 20, and the last index is one past its end.
        assertEquals(21, levels.getLastIndex());
        // turnPages(19) leaves page 0, and turnPages(20) then reaches page 1.
        levels.turnPages(19);
        assertEquals(0, levels.getPage());
        levels.turnPages(20);
        assertEquals(1, levels.getPage());
        assertEquals(21, levels.getFirstIndex());
        // With 25 levels, page 1 ends at min(25, 40) + 1 = 26, one past the last level.
        assertEquals(Math.min(count, 40) + 1, levels.getLastIndex());
        // movePage is clamped: +5 stops at the last page and -9 stops at page 0.
        levels.movePage(5);
        assertEquals(levels.countPages() - 1, levels.getPage());
        levels.movePage(-9);
        assertEquals(0, levels.getPage());
    }

    @Test
    public void bestStarsAndScoresAreKeptInThePreferences() {
        // Only better results are kept: stars 2 then 1 keep 2, and scores 900 then 400 keep 900.
        levels.updateStars(3, 2);
        levels.updateStars(3, 1);
        levels.updateScore(3, 900);
        levels.updateScore(3, 400);
        levels.updateStars(5, 3);

        Match3LevelParser reloaded = new Match3LevelParser(game);
        // Level 3 is stored at index 2, and the star count sums the best stars of all levels, 2 +
        // 3 = 5.
        assertEquals(2, reloaded.stars[2]);
        assertEquals(900, reloaded.scores[2]);
        assertEquals(5, reloaded.getStarCount());
    }
}
