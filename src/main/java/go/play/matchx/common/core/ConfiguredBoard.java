/*
 * Board whose starting layout can come from a level's byte grid; subclasses call applyPresets
 * after the pieces exist to overwrite the preset slots, leaving every zero slot as it was.
 */
package go.play.matchx.common.core;

import com.badlogic.gdx.math.MathUtils;

import go.play.matchx.common.config.LevelData;

public abstract class ConfiguredBoard extends Board {

	private byte presetTypes[][];

	public ConfiguredBoard(LevelData levelData) {
		super(levelData.cols, levelData.rows, levelData.colors);
		this.presetTypes = levelData.board;
	}
	
	/**
	 * presetTypes stays null on a copy, so applyPresets then changes nothing.
	 */
	public ConfiguredBoard(Board anotherBoard) {
		super(anotherBoard);
	}
	
	protected final void applyPresets()
	{
		for (int row = 0; row < rows; row++)
	    	for (int col = 0; col < cols; col++)
	    	{
	    		if (null != presetTypes && presetTypes[row][col] != 0)
	    		{
    				// Positive values become colors and negative ones become empty slots; for
    				// example 3 gives sqBlue and -1 gives sqEmpty.
    				Piece.Type pieceType = (presetTypes[row][col] > 0)
    					? Piece.colorTypeOf(presetTypes[row][col]) : Piece.Type.sqEmpty;
    				
    				pieces[row][col] = new Piece(pieceType);
    	    		pieces[row][col].falling = true;

    	    		//Start above the board at a random offset
    	    		pieces[row][col].column = MathUtils.random(-(cols-1), -1);
    	    		// targetColumn is the distance left to fall; for col 2 with a start of -3 it
    	    		// is 5.
    	    		pieces[row][col].targetColumn = col - pieces[row][col].column;
    	    		pieces[row][col].row = row;
    	    		
    	    		pieces[row][col].fallSteps = 0;
	    		}
	    	}	    	
	}

}
