/*
 * Pairs a board cell with a Piece.Boost, built either from a row and column or from the x and y of
 * an existing Cell.
 */
package go.play.matchx.common.core;

public final class BoostedPosition extends Cell {
	
	private Piece.Boost boost;
	
	public BoostedPosition(int theRow, int theColumn, Piece.Boost theBoost) {
		super(theRow, theColumn);
		boost = theBoost;		
	}

	public BoostedPosition(Cell theCell, Piece.Boost theBoost) {
		super(theCell.x, theCell.y);
		boost = theBoost;
	}

	public final Piece.Boost getBoost()
	{
		return boost;		
	}		
}
