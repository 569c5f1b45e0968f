/*
 * Overrides the LevelConfig parseEntry hook to build one CellChange from a semicolon-separated
 * level entry, turning the 1-based position list and target pair into 0-based indices.
 */
package go.play.matchx.catalog.match3;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.config.CellChange;
import go.play.matchx.common.config.LevelConfig;

public final class Match3LevelParser extends LevelConfig {

    public Match3LevelParser(AbstractMainGame game) {
        super(game);
    }

    // Entry format: id;position[@count],...;target;tag,...  (positions and target are 1-based)
    @Override
    protected final CellChange parseEntry(String input) {
        CellChange cellChange = new CellChange(this);
        // Tags come from the fourth block and are split on commas without trimming.
        String[] blocks = input.split(";");
        cellChange.id = Integer.parseInt(blocks[0].trim());
        cellChange.tags = blocks[3].split(",");
        // An empty position block leaves positions as a zero-length array, and counts and
        // remaining are not assigned.
        if (blocks[1].trim().length() > 0) {
            String[] positions = blocks[1].trim().split(",");
            cellChange.positions = new int[positions.length];
            cellChange.counts = new int[positions.length];
            cellChange.remaining = new int[positions.length];
            for (int i = 0; i < positions.length; i++) {
                String pos = positions[i].trim();
                // Example: "12@3" gives position 11 and count 3, while a bare "12" gives position
                // 11 and leaves its count at 0.
                if (pos.contains("@")) {
                    cellChange.positions[i] = Integer.parseInt(pos.substring(0, pos.indexOf("@")));
                    cellChange.counts[i] = Integer.parseInt(pos.substring(pos.indexOf("@") + 1));
                } else {
                    cellChange.positions[i] = Integer.parseInt(pos);
                }
                cellChange.positions[i] -= 1;
                cellChange.remaining[i] = cellChange.positions[i];
            }
        } else {
            cellChange.positions = new int[0];
        }
        if (blocks[2].trim().length() > 0) {
            String[] targets = blocks[2].trim().split(",");
            // Only the first two targets are read, so "4,7" becomes target {3, 6}.
            cellChange.target = new int[targets.length];
            cellChange.target[0] = Integer.parseInt(targets[0].trim());
            cellChange.target[0] -= 1;
            cellChange.target[1] = Integer.parseInt(targets[1].trim());
            cellChange.target[1] -= 1;
        }
        return cellChange;
    }
}
