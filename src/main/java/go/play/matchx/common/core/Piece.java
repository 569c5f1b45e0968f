/*
 * Holds one board piece: its type, boost, lock and match flags, and the coordinates used while it
 * drops in. Static mappings turn level numbers into color or fixed types, and the predicates
 * classify a piece by type, boost and lock so board logic can decide what may match, move or
 * block.
 */
package go.play.matchx.common.core;

public final class Piece {
	
	public static enum Type
	{
		sqEmpty		// empty slot
	,	sqNA		// not available
	,	sqRed 
	,	sqOrange
	,	sqBlue 
	,	sqPurple
	,	sqGreen
	,	sqWhite
	,	sqCyan
	,	sqYellow
	,	sqFixed1
	,	sqFixed2
	,	sqFixed3
	,	sqFixedLockerHolder
	,	sqDown1		// squares with down # arrows
	,	sqDown2
	,	sqDown3
	};
	
	public static enum Boost
	{
		stNone
	,	stBoost1  // CLeared the row
	,	stBoost11 // Cleared the col
	,	stBoost2
	,	stBoost3
	};
	
	private Type type;
	private Boost boost;
	
				
	public boolean locked;	//Locked cells are not accessible
	
	public boolean matched;
	
	//Used to indicate if a newly added piece is falling
	public boolean falling;

	/**
	 * While falling, column starts negative above the board and targetColumn holds the distance to
	 * travel; resetPieces sets column back to the grid index and targetColumn to 0.
	 */
	public int row;
	public int column;
	public int targetColumn;
	
	public int fallSteps;
	
	public Piece (Type myType)
	{		
	    this(myType, Boost.stNone);
	}
	
	private Piece (Type myType, Boost myBoost)
	{
		type = myType;
		boost = myBoost;
				
		falling = false;
	}	

	/**
	 * Copies type, boost, column, targetColumn, falling and locked only; row, matched and
	 * fallSteps keep their defaults of 0 and false.
	 */
	public Piece (Piece myPiece)
	{
		type = myPiece.type;
		boost = myPiece.boost;		
		column = myPiece.column;
		targetColumn = myPiece.targetColumn;
		falling = myPiece.falling;	
		locked = myPiece.locked;
	}

	/**
	 * Values 1 to 8 map in enum order from sqRed to sqYellow; 0, negatives and anything above 8
	 * fall through to sqEmpty.
	 */
	public static Type colorTypeOf(int n)
	{
		Type result = Type.sqEmpty;
		switch (n)
		{
		case 1:
			result = Type.sqRed;
			break;
		case 2:
			result = Type.sqOrange;
			break;			
		case 3:
			result = Type.sqBlue;
			break;
		case 4:
			result = Type.sqPurple;
			break;
		case 5:
			result = Type.sqGreen;
			break;
		case 6:
			result = Type.sqWhite;
			break;
		case 7:
			result = Type.sqCyan;
			break;
		case 8:
			result = Type.sqYellow;
			break;
		}
		
		return result;
	}
	
	/**
	 * Values 1 to 3 give the fixed types and 9 gives sqFixedLockerHolder; any other value returns
	 * sqEmpty.
	 */
	public static Type fixedTypeOf(int n)
	{
		Type result = Type.sqEmpty;
		switch (n)
		{
		case 1:
			result = Type.sqFixed1;
			break;
		case 2:
			result = Type.sqFixed2;
			break;			
		case 3:
			result = Type.sqFixed3;
			break;
		case 9:
			result = Type.sqFixedLockerHolder;
			break;

		}
		
		return result;
	}
	
	//Public methods
	public final Type getType()
	{
		return type;
	}
	
	public final void setBoost(Boost newBoost)
	{
		boost = newBoost;		
	}
	
	public final void setType(Type newType)
	{
		type = newType;
	}
	
	/**
	 * Compares types only, ignoring boost and lock; otherPiece must not be null.
	 */
	public final boolean hasSameType(Piece otherPiece)
	{
		return otherPiece.type == type;
	}

	//Property query methods
	public final Boost getBoost() {
		return boost;
	}
	
	public final boolean hasType(Type anotherType)
	{
		return anotherType == type;
	}
	
	public final boolean isEmpty()
	{
		return type == Type.sqEmpty;		
	}

	public final boolean isColored()
	{
		// Ordinal range from sqRed through sqYellow, the eight colors of colorTypeOf.
		return type.ordinal() >= Type.sqRed.ordinal() && type.ordinal() <= Type.sqYellow.ordinal();		
	}
	
	public final boolean isFree()
	{
		return isColored() && !locked;
	}
	
	/**
	 * A plain piece is colored, unlocked and carries no boost.
	 */
	public final boolean isPlain()
	{
		return isFree() && !hasBoost();
	}
	
	public final boolean hasBoost()
	{		
		return Boost.stNone != boost;		
	}
	
	/**
	 * Tests for the sqDown types, not the falling field.
	 */
	public final boolean isFalling()
	{
		return Type.sqDown1 == type || Type.sqDown2 == type || Type.sqDown3 == type;
	}
	
	public final boolean isFixed1() {
		return Type.sqFixed1 == type;
	}
	
	public final boolean isMultiFixed() {
		return Type.sqFixed2 == type || Type.sqFixed3 == type;
	}
	
	public final boolean isFixed3() {
		return Type.sqFixed3 == type;
	}
	
	/**
	 * The locked flag makes a piece of any type an obstacle.
	 */
	public final boolean isObstacle()
	{
		return Type.sqFixed1 == type
			|| Type.sqFixed2 == type
			|| Type.sqFixed3 == type
			|| locked;
	}
}
