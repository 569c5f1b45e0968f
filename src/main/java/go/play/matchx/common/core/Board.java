package go.play.matchx.common.core;

import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;

//Note that in the internal logic, we use the behavior of (row, column)
// instead of new world coordinates (x, y)
public abstract class Board {			
    public int rows;
    public int cols;
    public int colors;

	protected Piece pieces[][];
	
	protected Square squares[][];
		
	//Explicitly constructor parameters
	public Board(int newRows, int newColumns, int newColors)
	{	
		rows = newRows;
		cols = newColumns;
		colors = newColors;

		pieces = new Piece[rows][cols];			
		squares = new Square[rows][cols];		
 	}

	/**
	 * Deep copy; every cell of the source board must already hold a Piece and a Square.
	 */
	public Board(Board anotherBoard)
	{
		this(anotherBoard.rows, anotherBoard.cols, anotherBoard.colors);
		
		//copy content into pieces
		for (int row = 0; row < anotherBoard.rows; row++)
			for (int col = 0; col < anotherBoard.cols; col++)
			{
				pieces[row][col] = new Piece(anotherBoard.pieces[row][col]);
				squares[row][col] = new Square(anotherBoard.squares[row][col]);
			}
	}
		
	//Simply set the type to sqEmpty
	public void clearPiece(int row, int column) {		
		pieces[row][column].setType(Piece.Type.sqEmpty);	    
	}
		
	/**
	 * Moves references, then rewrites row and column so each piece matches its new slot.
	 */
	public final void swapPieces(int row1, int column1, int row2, int column2)
    {	    	
    	//Swap the two pieces and update their positions
    	Piece swap = pieces[row1][column1];

		//Swap
		pieces[row1][column1] = pieces[row2][column2];
		pieces[row2][column2] = swap;
        
        pieces[row1][column1].row = row1;
        pieces[row1][column1].column = column1;
        pieces[row2][column2].row = row2;
        pieces[row2][column2].column = column2;
    }
	
	
	//Add a number of new pieces when the board needs to refill empty slots.
	public abstract void refill(boolean forceDropDown);
		
	//Public functions
	public final Piece getPiece(int row, int column)
	{
		// Out-of-range coordinates give null instead of an exception.
		if (((row < 0) || (row > rows-1)) || ((column < 0) || (column > cols-1)))
			return null;
		
		return pieces[row][column];
	}
	
	// return list of matchable cells
	public abstract ArrayList listMatchable();
		
	public final Square getSquare(int row, int col)
	{
		if ((row < 0) || (row > rows-1) || (col < 0) || (col > cols-1))
			return null;
		return squares[row][col];
	}
	
	//execute boost logic		
	public final Match boostMatch(int row, int column)
	{		
		Match boostMatches = new Match();
		Cell boostPosition;		
		
		// Returns the cells this boost clears; the boost is reset to stNone afterwards whatever
		// the case.
		switch (pieces[row][column].getBoost())
		{		
		case stBoost1:
			// Whole row: a 9-column board yields 9 cells.
			for (int i=0; i<cols; i++)
			{
				// Writes stBoost11 while looping, but the reset after the switch overwrites it.
				if(pieces[row][column].getBoost() == Piece.Boost.stBoost1)
		    		pieces[row][column].setBoost(Piece.Boost.stBoost11);

				boostPosition = new Cell(row, i);
				boostMatches.add(boostPosition);
			}			
			break;
			
		case stBoost11:
			for (int i=0; i<rows; i++)
			{
				if(pieces[row][column].getBoost() == Piece.Boost.stBoost11)
		    		pieces[row][column].setBoost(Piece.Boost.stBoost11);

				boostPosition = new Cell(i, column);
				boostMatches.add(boostPosition);
			}						
			break;

		// 3x3 block around the cell clipped at the edges; a corner at (0,0) yields 4 cells.
		case stBoost2:
			int rowStart, rowEnd, columnStart, columnEnd;
			
			// rowEnd and columnEnd are exclusive bounds.
			rowStart = row-1 < 0 ? 0 : row-1;
			rowEnd = row+2 < rows ? row+2 : rows;
			columnStart = column-1 < 0 ? 0 : column-1;
			columnEnd = column+2 < cols ? column+2 : cols; 
			
			for (int i=rowStart; i<rowEnd; i++)
				for (int j=columnStart; j<columnEnd; j++)
				{					
					boostPosition = new Cell(i, j);
					boostMatches.add(boostPosition);
				}		
			break;
			
		case stBoost3:		
			// An sqNA piece takes a random color from 1..colors first so the scan below has a type
			// to match.
			if(pieces[row][column].getType() == Piece.Type.sqNA)
				pieces[row][column].setType(Piece.colorTypeOf(MathUtils.random(1, colors)));		//random color if it is N/A
			
			// Collects every cell of the same type, including this one.
			for (int i=0; i<rows; i++)
				for (int j=0; j<cols; j++)
					if (pieces[row][column].hasSameType(pieces[i][j]))
					{
						boostPosition = new Cell(i, j);
						boostMatches.add(boostPosition);					
					}
			break;
		default:
			break;
		}
		
		//Clear the boost so it is not applied again
		pieces[row][column].setBoost(Piece.Boost.stNone); 
					
		return boostMatches;		
	}
	
	//Refill the game board with new pieces.
	protected void fillBoard()
	{
	    for (int r = 0; r < rows; r++)
	    	for (int c = 0; c < cols; c++)
	    	{
	    		// Colors come from 1..colors, so colors must lie between 1 and 8 for a colored
	    		// piece.
	    		pieces[r][c] = new Piece(Piece.colorTypeOf(MathUtils.random(1, colors)));
	    		pieces[r][c].falling = true;

	    		//Start above the board at a random offset
	    		pieces[r][c].column = MathUtils.random(-(cols-1), -1);
	    		pieces[r][c].targetColumn = c - pieces[r][c].column;
	    		pieces[r][c].row = r;
	    		
	    		pieces[r][c].fallSteps = 0;
	  
	    		squares[r][c] = new Square();
	    	}		    	
	}

	public abstract void step();

	public boolean isBusy() {
		return false;
	}

	public abstract MultipleMatch findAllMatches();

	public final Piece[][] getPieces()
	{
		return pieces;		
	}
	
	/**
	 * Puts every piece at rest in its own slot; targetColumn becomes 0.
	 */
	public final void resetPieces()
	{
		//Reset each piece's position and state flags
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
			{
				pieces[r][c].falling = false;
				pieces[r][c].column = c;
				pieces[r][c].targetColumn = 0;
				pieces[r][c].matched = false;
				pieces[r][c].row = r;
				pieces[r][c].fallSteps = 0;
			}		
	}

	@Override
	public String toString()
	{
		String result = "";
		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < cols; c++)
				result += "(" + pieces[r][c].column + ", " + pieces[r][c].targetColumn + ")  ";
			result += "\n";
		}
		return result + "\n";		
	}
}
