/*
 * Reads data/levels.json once and turns level n (1-based, element n-1) into a LevelData or an
 * EntryList of guide steps, with the subclass supplying parseEntry for guide strings. Best scores
 * and stars live in arrays at index level-1. They are filled from preferences keys such as score5
 * and stars5 on construction, and written back with a flush only when a result beats the stored
 * one.
 */
package go.play.matchx.common.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.core.Piece;
import go.play.pager.PageNavigator;
import go.play.pager.PageState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The levels of data/levels.json, paged 20 a page, with the best score and stars of each level
 * kept in the game's preferences. Levels are numbered from 1.
 */
public abstract class LevelConfig extends PageNavigator {
    private final AbstractMainGame game;
    private final JsonValue levels;
    public final long[] scores;
    public final int[] stars;

    public LevelConfig(AbstractMainGame game) {
        this.game = game;
        this.levels = new JsonReader().parse(Gdx.files.internal("data/levels.json"));
        // Pages over the level count; getLevelCount already works here since levels is set above.
        this.state = new PageState(this, getLevelCount());
        this.scores = new long[getLevelCount()];
        this.stars = new int[getLevelCount()];
        for (int i = 0; i < scores.length; i++) {
            // Missing keys read as 0, so unplayed levels start with no score and no stars.
            scores[i] = game.preferences.getLong("score" + (i + 1));
            stars[i] = game.preferences.getInteger("stars" + (i + 1));
        }
    }

    protected abstract CellChange parseEntry(String input);

    public final int getLevelCount() {
        return levels.size;
    }

    public final LevelData parseLevel(int level) {
        JsonValue value = levels.get(level - 1);
        LevelData data = new LevelData();
        // board is not filled here and stays null.
        data.cols = value.getInt("cols");
        data.rows = value.getInt("rows");
        data.colors = value.getInt("colors");
        data.goalType = value.getInt("type");
        data.goalValue = value.getInt("limit");
        data.goalCounts = value.get("stars").asIntArray();
        // A level without "down" gets three zero counts.
        data.pieceRanks = value.has("down") ? value.get("down").asIntArray() : new int[3];
        data.pieceSlots = new ArrayList<Integer>();
        if (value.has("silt"))
            for (int slot : value.get("silt").asIntArray())
                data.pieceSlots.add(slot);
        data.pieceMap = new HashMap<Integer, Piece.Type>();
        if (value.has("fixed"))
            for (JsonValue fixed : value.get("fixed"))
                data.pieceMap.put(Integer.valueOf(fixed.name), Piece.fixedTypeOf(fixed.asInt()));
        data.boosts = value.getBoolean("boosts", false);
        data.chain = value.getBoolean("chain", false);
        return data;
    }

    // the level's entries, in the format of parseEntry
    public final EntryList getGuide(int level) {
        List<CellChange> entries = new ArrayList<CellChange>();
        JsonValue guide = levels.get(level - 1).get("guide");
        // A level without "guide" yields an empty list.
        if (guide != null)
            for (String entry : guide.asStringArray())
                entries.add(parseEntry(entry));
        return new EntryList(entries);
    }

    // true when the level has guide entries to show
    public final boolean hasGuide(int level) {
        // Parses the whole guide on each call.
        return !getGuide(level).getEntries().isEmpty();
    }

    // keeps the most stars won on the level
    public final void updateStars(int level, int count) {
        // Example: with 2 stored, a count of 3 replaces it and is saved, while 1 or 2 leaves it.
        if (count > stars[level - 1]) {
            stars[level - 1] = count;
            game.preferences.putInteger("stars" + level, count);
            game.preferences.flush();
        }
    }

    // keeps the best score of the level
    public final void updateScore(int level, long score) {
        if (score > scores[level - 1]) {
            scores[level - 1] = score;
            game.preferences.putLong("score" + level, score);
            game.preferences.flush();
        }
    }

    public final int getStarCount() {
        int count = 0;
        // Sum over every level, e.g. 3, 2 and 0 stars give 5.
        for (int s : stars) count += s;
        return count;
    }
}
