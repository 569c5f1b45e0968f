package go.play.matchx.common.config;

/**
 * One entry of a level's entry list: the cells it names (0-based cell indices), a count for each
 * of them, the target cells and the text tags. The board presets these cells, and a guide shows
 * them as one step.
 */
public final class CellChange {
    public int id;
    public int[] positions;
    /**
     * counts[i] is the count for positions[i].
     */
    public int[] counts;
    public int[] remaining;
    public int[] target;
    public String[] tags;

    // entries are made by the level configuration that parses them
    public CellChange(LevelConfig config) {
    }
}
