/*
 * Holds the bar state of one board square, stNone by default; isObstacle is true for either
 * obstacle bar, and the copy constructor copies the bar.
 */
package go.play.matchx.common.core;

//Class for board squares as blocks
public final class Square {
	public static enum Bar
	{
		stNone
	,	stObstacle1
	,	stObstacle2
	};

	public Square()
	{
		bar = Bar.stNone;
	}
	
	public Square(Square other) {
		bar = other.bar;
	}

	private Bar bar;
		
	//Public methods
	public final Bar getBar() {
		return bar;
	}
	
	public final void setBar(Bar newBar)
	{
		bar = newBar;		
	}
		
	public final boolean isObstacle()
	{
		return Bar.stObstacle1 == bar || Bar.stObstacle2 == bar;		
	}	
}
