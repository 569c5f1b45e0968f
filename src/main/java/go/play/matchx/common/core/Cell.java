package go.play.matchx.common.core;

/**
 * A board position: x is the first board index, y the second.
 * Any two Cells at the same place are equal, whatever their subclass.
 */
public class Cell {
	public int x;
	public int y;

	public Cell() {
	}

	public Cell(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Cell && ((Cell) other).x == x && ((Cell) other).y == y;
	}

	@Override
	public int hashCode() {
		// Equal cells hash alike. For example, (1, 2) gives 33, the same as (0, 33), which equals
		// tells apart.
		return 31 * x + y;
	}
}
