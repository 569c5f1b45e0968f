package go.play.matchx.common.core;

import java.util.ArrayList;
import java.util.Iterator;

//Save a collection of Match s.
//Contains logic to merge next match into appropriate earlier Match
public class MultipleMatch extends ArrayList<Match> {

	private static final long serialVersionUID = 1L;

	/**
	 * Merges into the first recorded Match sharing any cell, adding only its new cells; otherwise
	 * appends. Later Matches are not re-merged with each other.
	 */
	public final void mergeMatch(Match match)
	{
		boolean mergeOK = false;

		//Test if we can merge this Match to recorded Matches.
		for (Match matchInList : this)
		{
			Iterator<Cell> matchItr = match.iterator();
			while (matchItr.hasNext())
			{
				if (matchInList.contains(matchItr.next()))
				{
					mergeOK = true;
					break;
				}
			}
			
			// Without a shared cell this Match is skipped and the next one is tried.
			if (!mergeOK)
				continue;
			
			//Merge and End this method
			Iterator<Cell> matchItr1 = match.iterator();
			while (matchItr1.hasNext())
			{
				Cell matchPosition = matchItr1.next();
				if (!matchInList.contains(matchPosition)) {
					matchInList.add(matchPosition);
				}	
			}
			
			break;			
		}
		
		//Simply add it to the end
		if (!mergeOK)
			add(match);	
	}
	
	/**
	 * True if any recorded Match holds an equal cell.
	 */
	public final boolean containsPosition(Cell position)
	{
		boolean result = false;
		for (int i = 0; i < size(); i++)
		{
			if(get(i).contains(position))
			{
				result = true;
				break;
			}			
		}
		return result;		
	}
}
