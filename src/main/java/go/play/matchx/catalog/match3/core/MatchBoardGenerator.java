/*
 * Builds and settles a match-three board on top of ConfiguredBoard, indexing pieces as
 * [first][second], with pieces falling toward the higher second index. refill keeps producing
 * boards until hasMatches is false and findSolutions' result is not empty. It builds each board
 * either from level entries and lockers or by re-rolling colours while keeping special pieces.
 * During play, step slides falling pieces diagonally and sets settling, so the next isBusy drops,
 * refills and may spawn a down piece; later isBusy calls run applyGravity until nothing moves.
 * moved and pendingFalls hold per-pass state, while downQuota, downCount, downTarget and changed
 * govern down pieces.
 */
package go.play.matchx.catalog.match3.core;

import com.badlogic.gdx.math.MathUtils;

import go.play.lib.util.random.RandomUtil;
import go.play.matchx.common.config.CellChange;
import go.play.matchx.common.config.EntryList;
import go.play.matchx.common.config.LevelData;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.ConfiguredBoard;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Square;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MatchBoardGenerator extends ConfiguredBoard {



  /**
   * Each pair of a match cell and a list cell that has a smaller second coordinate and a first
   * coordinate at most one away adds the match cell's boost value: 7 for stBoost1 or stBoost11, 10
   * for stBoost2, 15 for stBoost3, otherwise 1. For example, an stBoost2 cell with two such list
   * cells scores 20, and a cell with none scores nothing.
   */
  protected final int scoreMatch(Match match, List entList) {
    int points = 0;

    for (Cell cell : match) {
      for (Cell cell1 : (List<Cell>) entList)
        if ((cell.y > cell1.y) && Math.abs( cell.x - cell1.x ) < 2)
       switch (getPiece(cell.x, cell.y).getBoost()) {
          case stBoost1:
          case stBoost11:
            points += 7;
            break;
          case stBoost2:
            points += 10;
            break;
          case stBoost3:
            points += 15;
            break;

          default:
            points++;
        }
    }

    return points;
  }
  
  /**
   * Looks at the clipped 3x3 block around every match cell, the match cells included; the contains
   * check keeps a piece that borders several match cells from being counted twice.
   */
  protected final int countMultiFixedNeighbours(Match match) {
    List list = new ArrayList();

    for (Cell cell : match) {
      for (Cell cell1 : (List<Cell>) surroundingCells(cell))
        if (getPiece(cell1.x, cell1.y).isMultiFixed())
          if (!list.contains(cell1))
            list.add(cell1);
    }
    return list.size();
  }

  /**
   * Same distinct counting as countMultiFixedNeighbours, but for fixed3 pieces.
   */
  protected final int countFixed3Neighbours(Match match) {
    List list = new ArrayList();

    for (Cell cell : match) {
      for (Cell cell1 : (List<Cell>) surroundingCells(cell))
        if (getPiece(cell1.x, cell1.y).isFixed3())
          if (!list.contains(cell1))
            list.add(cell1);
    }
    return list.size();
  }
  
  /**
   * Counts match cells whose square, not whose piece, reports an obstacle.
   */
  protected final int countObstacles(Match match) {
    int obts = 0;

    for (Cell cell : match)
      obts = getSquare(cell.x, cell.y).isObstacle()?obts+1:obts;

    return obts;
  }
  
  /**
   * Upper bounds are exclusive, so a cell at (0,0) yields only four cells: first index 0..1 and
   * second index 0..1.
   */
  private List surroundingCells(Cell cell) {
    List list = new ArrayList();
    int top = cell.x - 1 < 0 ? 0 : cell.x - 1;
    int left = cell.y - 1 < 0 ? 0 : cell.y - 1;
    int bottom = cell.x + 2 < this.rows ? cell.x + 2 : this.rows;
    int right = cell.y + 2 < this.cols ? cell.y + 2 : this.cols;

    for (int i = top; i < bottom; ++i) {
      for (int j = left; j < right; ++j) {
        list.add(new Cell(i, j));
      }
    }

    return list;
  }

  /**
   * Draws from the rank with the largest remaining quota; the strict comparison keeps the lowest
   * rank on ties, so quotas 2, 2, 1 pick rank 0 (sqDown1). Any rank past 1 maps to sqDown3.
   */
  private void spawnDown(List list ) {

    int max = 0;

    for (int k =1; k < downQuota.length; k++) {


      if ( downQuota[k] > downQuota[max] )
        max = k;


    }

    // The largest quota is zero only once every quota is used up.
    if ( downQuota[max] == 0) return;


    List availables = new ArrayList();

    // Only each cell's first coordinate is used: the target is always slot 0 of that row, which
    // must be neither falling nor an obstacle.
    for (Cell cell : (List<Cell>) list)
      if ( ( !getPiece(cell.x,0).isFalling()) && (!pieces[cell.x][0].isObstacle() ))
        availables.add(cell);

    if ( availables.isEmpty() ) return;

    int i = RandomUtil.nextInt(availables.size());
    Cell cell = (Cell) availables.get(i);

    getPiece(cell.x, 0).setType(  max == 0 ? Piece.Type.sqDown1: ( max == 1 ? Piece.Type.sqDown2:  Piece.Type.sqDown3));

    downQuota[max]--;
    downCount++;
    changed = false;

  }

  /**
   * Fills the empty slot (row_, col_) from above. If an obstacle blocks the way up with only
   * empties in between, it pulls diagonally from row_ - 1 (left) or row_ + 1 at col_ - 1.
   * Returning false lets applyGravity try the other side.
   */
  private boolean shiftSideways(int row_, int col_, boolean left) {
    boolean didSomething = true;
    boolean obstacleAbove = false;
    boolean pieceAbove = false;

    // Walks toward index 0, stopping at the first obstacle, and notes whether any piece lies
    // between it and the hole.
    for (int i = col_ - 1; i >= 0; --i) {
      if (pieces[row_][i].isObstacle()) {
        obstacleAbove = true;
        break;
      }

      if (!pieces[row_][i].isEmpty())
        pieceAbove = true;
    }


    if (obstacleAbove == false) { /* non può più cadere verso a destra o sinistra */

      // With no obstacle above, the hole is left for the straight drops that applyGravity runs
      // after its scan.
      pendingFalls.add(new Cell(row_, col_));
      didSomething = false;

    } else {

      if (pieceAbove) {


        didSomething = dropDown(row_, col_);
      } else {

        if (((row_ > 0) && (col_ > 0) && left) || ((row_ < this.rows - 1) && (col_ > 0) && !left)) {

          int row = left ? row_ - 1 : row_ + 1;
          int col = col_ - 1;
          boolean hasCaught = false;

          if (!moved.contains(new Cell(row, col))) {
            if ((!pieces[row][col].isEmpty()) && (!pieces[row][col].isObstacle())) {

              moved.add(new Cell(row, col));
              pieces[row][col].falling = true;
              pieces[row][col].row = row;
              pieces[row][col].column = col;

              pieces[row][col].matched = true;
              // fallSteps rises by one when a piece ends on a higher row index and falls by one on
              // a lower one, the same convention step uses.
              pieces[row][col].fallSteps += ( left  ? 1 : -1)  ;
              pieces[row][col].targetColumn = pieces[row][col].targetColumn + 1;

              pieces[row_][col_] = pieces[row][col];
              pieces[row][col] = new Piece(Piece.Type.sqEmpty);

              hasCaught = true;
            }
          }

          // The vacated slot is now a hole, so the chain continues from it in the same direction;
          // the recursive result is ignored and this call still reports success.
          if (hasCaught)
            shiftSideways(row, col, left);
          else
            didSomething = false;
        } else {
          didSomething = false;
        }
      }
    }
    return didSomething;
  }

  /**
   * Pulls the nearest unmoved piece at a smaller second index into the hole and adds the distance
   * to its targetColumn. For example, with the hole at 5, slot 4 empty and a piece at 3, steps
   * reaches 2: the piece moves to 5 and dropDown(row_, 4) continues. Hitting an obstacle first, or
   * finding nothing, returns false.
   */
  private boolean dropDown(int row_, int col_) {
    boolean hasDropped = true;
    int steps=0;

    for (int i = col_ - 1; i >= 0; --i) {
      steps++;
      // Cells in moved already gave up their piece this pass, so they are passed over like
      // empties.
      if (moved.contains(new Cell(row_, i)))
        continue;
      if (pieces[row_][i].isEmpty())
        continue;
      if (pieces[row_][i].isObstacle())
      {hasDropped =  false;break;}

      moved.add(new Cell(row_, i));
      pieces[row_][i].falling = true;
      pieces[row_][i].targetColumn += steps;

      pieces[row_][col_] = pieces[row_][i];
      pieces[row_][i] = new Piece(Piece.Type.sqEmpty);

      // Only prints to standard output; the move still stands.
      if (pieces[row_][col_].targetColumn > this.cols - 1)
        System.out.println("WARNING");

      // Recursion stops before slot 0, since nothing lies above it.
      if (col_ - 1 > 0) dropDown(row_, col_-1)  ;

      return hasDropped;
    }


    hasDropped = false;
    return hasDropped;
  }

  /* s'occupa di movimenti in diagonale o semplici cadute sull 'asse y */
  private boolean applyGravity() {
    boolean isSorted = false;
    // Both lists are per pass: moved stops a piece from moving twice, and pendingFalls collects
    // holes with no obstacle above.
    moved.clear();
    pendingFalls.clear();

    // Starts from the highest second index, so the deepest holes are served first; a failed left
    // pull falls back to the right.
    for (int j = this.cols - 1; j >= 0; --j) {
      for (int i = 0; i < this.rows; ++i) {

        if (pieces[i][j].isEmpty())
        {
          if (!shiftSideways(i, j, true)) /* se pezzo non ha potuto cadere a sinistra di un  precedente spazio libero */
            shiftSideways(i, j, false);

        }
      }
    }


    // Straight drops run only after the scan, so diagonal pulls get the first chance at
    // neighbouring pieces.
    for (Cell cell : (List<Cell>) pendingFalls) {
      dropDown(cell.x, cell.y);
    }


    if (moved.size() > 0)
      isSorted = true;

    return isSorted;
  }

  /**
   * Per row, alive counts slots from index 0: a leading run of fixed1 pieces and then empties,
   * stopping at the first other piece or at a fixed1 that follows an empty. Each empty slot below
   * alive gets a random colour and starts above the board. For example, fixed1, empty, red gives
   * alive 2, and only slot 1 is filled, with column -1 and targetColumn 2.
   */
  private void refillColumns() {
    for (int i = 0; i < this.rows; i++) {

      boolean fallenOnly = true;
      int alive = 0;

      for (int j = 0; (j < this.cols); j++) {

        if (pieces[i][j].isEmpty()) {
          alive++;
          fallenOnly = false;
        } else {
          if (pieces[i][j].isFixed1() && fallenOnly)
            alive++;
          else {
            break;
          }
        }

      }
      for (int j = 0; j < this.cols; j++) {
        if (!(pieces[i][j].hasType(Piece.Type.sqEmpty)) || (j >= alive))
          continue;

        pieces[i][j].setType(Piece.colorTypeOf(MathUtils.random(1, this.colors)));
        pieces[i][j].falling = true;
        pieces[i][j].column = j - alive;
        pieces[i][j].targetColumn = alive;
      }
    }
  }

  /**
   * Set by clearPiece when a down piece leaves the board and cleared when one is placed; while
   * set, isBusy spawns regardless of downCount.
   */
  boolean changed;

  /**
   * Ranks are copied element by element, so spending quota leaves the level data unchanged; a null
   * pieceMap becomes an empty map so fillBoard can query it directly.
   */
  public MatchBoardGenerator(LevelData cfg, EntryList ent) {
    super(cfg);
    this.entries = ent;
    downQuota = new int[cfg.pieceRanks.length];
    for (int i =0; i<cfg.pieceRanks.length; i++)
      downQuota[i]=cfg.pieceRanks[i];

    this.siltSlots = cfg.pieceSlots;
    int tot = 0;
    for (int rank : cfg.pieceRanks) tot +=rank;
    this.lockers  = (cfg.pieceMap == null) ? new HashMap():cfg.pieceMap;
    // downTarget is the square root of the total ranks, truncated; for example, ranks of 4, 3 and
    // 2 give downTarget 3. isBusy keeps spawning down pieces while fewer than this are on the board.
    this.downTarget = (int)Math.sqrt(tot);

  }



  /**
   * Used by refill(false) as a snapshot; it leaves entries, siltSlots, lockers and downQuota
   * unset, and refill only reads pieces and squares from it.
   */
  public MatchBoardGenerator(Board boa) {
    super(boa);
  }

  private EntryList entries;
  List moved = new ArrayList();
  List pendingFalls = new ArrayList();
  private List siltSlots;
  private Map lockers;
  int downTarget ;
  /**
   * Remaining down pieces per rank; ranks 0, 1 and 2 map to sqDown1, sqDown2 and sqDown3.
   */
  int[] downQuota;



  public Match findSolutions() {
    return null;
  }

  /**
   * Down pieces now on the board: raised when one is placed, lowered in clearPiece.
   */
  int downCount;

  /**
   * Down pieces are counted out before the base class clears them, and changed makes the next
   * settling pass in isBusy place a replacement.
   */
  @Override
  public final void clearPiece(int col, int row) {

    switch (getPiece(col, row).getType()) {
      case sqDown1 :
      case sqDown2 :
      case sqDown3 :
        downCount--;
        changed = true;
        break;

    }
    super.clearPiece(col, row);
  }

  /**
   * Has no effect here; refill calls it after each entry's cells are set, passing the colour
   * chosen for that entry.
   */
  protected void applyChange(CellChange i, Piece.Type type) {
  }


  @Override
  public final void refill(boolean fromGen) {

    boolean repeat = false;
    do {
      System.out.println("### Generating...");

      if (fromGen) {
        fillBoard();
        if (entries != null) {
          List used = new ArrayList();

          // One random colour per entry; a position p maps to (p % rows, p / rows), so with 8 rows
          // p = 19 is (3, 2). A position claimed by an earlier entry keeps that entry's colour.
          for (CellChange ent : entries.getEntries()) {
            Piece.Type pType = Piece.colorTypeOf(MathUtils.random(1, this.colors));
            for (int idx = 0; idx < ent.positions.length; ++idx) {
              if (!used.contains(ent.positions[idx])) {
                getPiece(ent.positions[idx] % this.rows, ent.positions[idx] / this.rows).setType(pType);
                // A count of 1 gives stBoost11; any larger count gives stBoost1.
                if (ent.counts[idx] > 0)
                  getPiece(ent.positions[idx] % this.rows, ent.positions[idx] / this.rows).setBoost(ent.counts[idx] == 1 ? Piece.Boost.stBoost11 : Piece.Boost.stBoost1);
                used.add(ent.positions[idx]);
              }
            }
            applyChange(ent, pType);

          }
        }

        // placedRank records which rank's down piece was placed (-1 for none) so its quota is
        // spent only once the board is accepted.
        int placedRank;
        // Each attempt starts from a fresh fillBoard, so a rejected attempt leaves no stale down
        // piece at (3, 0).
        if ( downQuota[0] > 0 )
        { getPiece(3,0).setType(Piece.Type.sqDown1); placedRank=0;}
        else if ( downQuota[1] > 0 )
        { getPiece(3,0).setType(Piece.Type.sqDown2); placedRank=1;}
        else if ( downQuota[2] > 0 )
        { getPiece(3,0).setType(Piece.Type.sqDown3); placedRank=2;}
        else placedRank=-1;

        /* check if we have matches! */
        if (hasMatches()) {
          System.out.println("Generated board has matches, repeating...");
          repeat = true;
        }
        else    if (findSolutions().isEmpty()) {
          System.out.println("Generated board doesn't have solutions, repeating...");
          repeat = true;
        }else {
          repeat = false;

          if (placedRank >= 0) { downQuota[placedRank]--; downCount++; }
          changed = false;
        }

      } else {

        // super.fillBoard is called directly, skipping this class's presets and lockers; the loop
        // then restores from the snapshot the boosts, the non-coloured pieces, the bars and the
        // locked flags.
        MatchBoardGenerator copy = new MatchBoardGenerator(this);

        super.fillBoard();

        for (int i = 0; i < rows; i++) {
          for (int j = 0; j < cols; j++) {
            if (copy.getPiece(i, j).getBoost() != Piece.Boost.stNone) {
              getPiece(i, j).setBoost(copy.getPiece(i, j).getBoost());

              /* boost3 pieces take the sqNA type */
              if (copy.getPiece(i, j).getBoost() == Piece.Boost.stBoost3)
                getPiece(i, j).setType(Piece.Type.sqNA);

            }

            /* keep non-colored, non-empty pieces of the previous board */
            if ((!copy.getPiece(i, j).isColored()) && (!copy.getPiece(i, j).isEmpty()))
              getPiece(i, j).setType(copy.getPiece(i, j).getType());


            if(copy.getSquare(i,j).getBar() !=  Square.Bar.stNone)
              getSquare(i,j).setBar(copy.getSquare(i,j).getBar());

            if (copy.getPiece(i,j).locked )
              getPiece(i,j).locked = true;

          }
        }

        /* check if we have matches! */
        if (hasMatches()) {
          System.out.println("Generated board has matches, repeating...");
          repeat = true;
        } else    if (findSolutions().isEmpty()) {
          System.out.println("Generated board doesn't have solutions, repeating...");
          repeat = true;
        } else {
          repeat = false;
        }
      }

    } while (repeat);

    System.out.println("The generated board has no matches but some possible solutions.");

    // Silt bars are set once, on the accepted board only, using the same x + rows * y key as
    // entries.
    if (fromGen && (siltSlots!=null))
      for (int i = 0; i < this.rows; i++) { 
        for (int j = 0; j < this.cols; j++) { 
          if ((siltSlots.contains(i+(this.rows*j))))
            getSquare(i,j).setBar(Square.Bar.stObstacle1);
        }
      }
  }

  @Override
  public ArrayList listMatchable() {

    return findSolutions();

  }

  @Override
  public MultipleMatch findAllMatches() {
    MultipleMatch all = new MultipleMatch();
    int row = 0;

    // Here row walks the second index and i walks the first.
    while (row < this.cols) {
      int i = 0;
      while (i < this.rows - 2) {
        Match match = new Match();
        match.add(new Cell(i, row));

        int col = i + 1;
        while ((col < this.rows) && (pieces[i][row].hasSameType(pieces[col][row])) && (pieces[i][row].isColored())) {
          match.add(new Cell(col, row));
          ++col;
        }

        i = col - 1;

        if (match.size() >= 3) {
          all.add(match);
        }

        ++i;
      }

      ++row;
    }

    row = 0;

    while (row < this.rows) {
      int i = 0;
      while (i < this.cols - 2) {
        Match match = new Match();
        match.add(new Cell(row, i));

        int col = i + 1;
        while ((col < this.cols) && (pieces[row][i].hasSameType(pieces[row][col])) && (pieces[row][i].isColored())) {
          match.add(new Cell(row, col));
          ++col;
        }

        i = col - 1;

        if (match.size() >= 3) {
          all.mergeMatch(match);

        }

        ++i;
      }

      ++row;
    }

    return all;
  }

  protected boolean hasMatches() {
    return !findAllMatches().isEmpty();
  }

  /**
   * Each match cell earns its boost value once, as in scoreMatch. It also gains one point per
   * falling piece, fixed3 piece, multi-fixed piece or obstacle square that has a smaller second
   * coordinate and a first coordinate at most one away. A cell in two of these lists counts twice,
   * and a plain cell with one such falling piece scores 2.
   */
  protected final int evaluateScore(Match match) {
    int points = 0;

    List ents = new ArrayList();
    ents.add(new ArrayList());
    ents.add(new ArrayList());
    ents.add(new ArrayList());
    ents.add(new ArrayList());

    for (int i = 0; i < this.rows; i++) {
      for (int j = 0; j < this.cols; j++) {
        if (getPiece(i, j).isFalling()) {
          ((List) ents.get(0)).add(new Cell(i, j));
        }


        if (getPiece(i, j).isFixed3()) {
          ((List) ents.get(1)).add(new Cell(i, j));
        }


        if (getPiece(i, j).isMultiFixed()) {
          ((List) ents.get(2)).add(new Cell(i, j));
        }

        if (getSquare(i, j).isObstacle()) {
          ((List) ents.get(3)).add(new Cell(i, j));
        }
      }

    }

    for (Cell cell : match) {
      switch (getPiece(cell.x, cell.y).getBoost()) {
        case stBoost1:
        case stBoost11:
          points += 7;
          break;
        case stBoost2:
          points += 10;
          break;
        case stBoost3:
          points += 15;
          break;

        default:
          points++;
      }


      for (Iterator orIt2 = ents.iterator(); orIt2.hasNext(); ) {
        for (Iterator orIt3 = ((List) orIt2.next()).iterator(); orIt3.hasNext(); ) {
          Cell cell1 = (Cell) orIt3.next();

          if ((cell.y > cell1.y) && Math.abs( cell.x - cell1.x ) < 2) {

            points++;
          }
        }
      }


    }


    return points;
  }

  /**
   * Lockers are applied after the presets, so they win on shared positions. A sqFixedLockerHolder
   * entry becomes a random-coloured locked piece with its row and column set; any other entry
   * becomes a piece of that type.
   */
  @Override
  protected final void fillBoard() {

    super.fillBoard();

    super.applyPresets();

    for (int x = 0; x < this.rows; x++)
      for (int y = 0; y < this.cols; y++) {
        if (lockers.containsKey(x+(this.rows*y)) )
        {
         		if (Piece.Type.sqFixedLockerHolder == lockers.get(x+(this.rows*y)))
         		{
              pieces[x][y] = new Piece( Piece.colorTypeOf(MathUtils.random(1, this.colors)));
              pieces[x][y].locked = true;
              pieces[x][y].row = x;
              pieces[x][y].column = y;
            }
            else
              pieces[x][y] = new Piece((Piece.Type)lockers.get(( x )+(this.rows*y)));
        }
      }
  }

  /**
   * A falling piece resting on an occupied slot slides diagonally to a neighbouring row, trying
   * the lower row index first, if both that row's slots are empty. Each row index stops scanning
   * after one slide. settling makes the next isBusy run a full drop-and-refill pass.
   */
  @Override
  public final void step() {

    for (int r = 0; r < this.rows; r++) {
      for (int c = this.cols - 2; c >= 0; c--) {

        if ((pieces[r][c].isFalling()) && (!pieces[r][c + 1].isEmpty())) {
          if ((r > 0) && (pieces[r - 1][c].isEmpty()) && (pieces[r - 1][c + 1].isEmpty())) {
            pieces[r][c].falling = true;
            pieces[r][c].targetColumn++;
            pieces[r][c].matched = true;
            pieces[r][c].fallSteps--;

            pieces[r - 1][c + 1] = pieces[r][c];
            pieces[r][c] = new Piece(Piece.Type.sqEmpty);
            break;
          }
          if ((r + 1 < this.rows) && (pieces[r + 1][c].isEmpty()) && (pieces[r + 1][c + 1].isEmpty())) {

            pieces[r][c].falling = true;
            pieces[r][c].targetColumn++;
            pieces[r][c].matched = true;
            pieces[r][c].fallSteps++;

            pieces[r + 1][c + 1] = pieces[r][c];
            pieces[r][c] = new Piece(Piece.Type.sqEmpty);
            break;
          }
        }
      }
    }
    settling = true;
  }

  boolean settling;

  /**
   * After step, one pass records each row's deepest hole, drops every hole straight down and
   * refills. It then spawns a down piece if changed is set or fewer than downTarget remain.
   * Otherwise applyGravity runs, with a refill only if something moved. False means the board is
   * at rest.
   */
  @Override
  public final boolean isBusy() {
    boolean sorted = false;

    if (settling) {



      // Holes are recorded before the drops, and spawnDown uses only their rows.
      List holes = new ArrayList();

      for (int i = 0; i < this.rows; i++) {
        for (int j = this.cols - 1; j >= 0; j--) {
          if (!pieces[i][j].isEmpty())
            continue;
          holes.add(new Cell(i, j));
          break;
        }
      }

      moved.clear();

      for (int i = 0; i < this.rows; ++i) {
        for (int j = this.cols - 1; j >= 0; --j) {
          if (pieces[i][j].isEmpty()) {
            dropDown(i, j);
          }
        }
      }

      refillColumns();

      settling = false;


      /* spawn down if not in count */
      if ( changed || (downCount < downTarget ) ) {
         spawnDown(holes);
      }
      sorted = true;



    } else if (applyGravity()) {
      refillColumns();
      sorted = true;
    }

    return sorted;
  }
}
