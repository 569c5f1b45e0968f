package go.play.matchx.common.core;

import java.util.ArrayList;

//Class saves info of a matched group of cells
public class Match extends ArrayList<Cell> {

	private static final long serialVersionUID = 1L;

	public final Cell getMiddle()
	{		
		// Middle element by list order, not geometry: size 5 gives index 2, size 4 gives index 2.
		// Null when empty.
		return size()>0 ?  get(size()/2) : null;		
	}

	@Override
	public String toString()
	{
		String result = "Matches: ";
			
		for (int i=0; i<size(); i++)
			result += "(" + get(i).x + ", " + get(i).y + ")";
		
		return result;
	}
}
