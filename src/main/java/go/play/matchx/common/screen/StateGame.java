/*
 * Runs one match-three board screen as a frame-driven state machine, and leaves board rules, match
 * detection and the score table to subclasses. update advances the State value using stateTimer,
 * which each phase resets when it hands over. render reads the same state and timer to place every
 * piece, so the two must agree on which phase is active. Touch and key input become board cells
 * through squareAt and go either to the open popup table or to subclass hooks. Meanwhile tween
 * timelines on tweenManager animate banners, hints and boost effects, and the popup field decides
 * which overlay owns input and drawing.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Quart;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.AbstractMainGame.Difficult;
import go.play.matchx.AbstractMainGame.Type;
import go.play.matchx.common.FloatingText;
import go.play.matchx.common.config.GameConfig;
import go.play.matchx.common.config.GameService;
import go.play.matchx.common.core.BoostedPosition;
import go.play.matchx.common.core.Board;
import go.play.matchx.common.core.Cell;
import go.play.matchx.common.core.Match;
import go.play.matchx.common.core.MultipleMatch;
import go.play.matchx.common.core.Piece;
import go.play.matchx.common.core.Piece.Boost;
import go.play.matchx.common.core.Square.Bar;
import go.play.matchx.common.core.goals.Stage;
import go.play.matchx.common.core.goals.limits.CountLimit;
import go.play.matchx.common.core.goals.limits.TimeLimit;
import go.play.matchx.helper.Animation;
import go.play.matchx.helper.Assets;
import go.play.engine.ui.widget.HitBox;
import go.play.lib.util.random.RandomUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class StateGame extends ScreenBase {
  public enum State {
    /**
     * load assets into memory
     */
    Loading,
    /**
     * a new board drops into place
     */
    InitialGems,
    /**
     * showing the target goal
     */
    ShowingTarget,
    /**
     * standing game, waiting user input
     */
    Wait,
    /**
     * one square is selected after a player's move (single click, drag or swipe)
     */
    SelectedGem,
    /**
     * squares are being swapped after the player's move
     */
    SwappingGems,
    FiringBubble,
    /**
     * matched squares are disappearing
     */
    DisappearingGems,
    /**
     * squares are falling into place
     */
    FallingGems,
    /**
     * board is being disappeared
     */
    DisappearingBoard,
    /**
     * show finished goal in callback
     */
    TargetFinished,
    /**
     * a limit was reached, the score table follows
     */
    TimeFinished,
    /**
     * game has finished
     */
    End
  }

  public enum StatePopup { None, ShowingScoreTable, ShowingPauseTable, ShowingGuideTable }

  public enum StateRobot { None, TouchDown, TouchDrag, TouchUp, CurrentLevel, NextLevel, End }

  /**
   * The three shades differ only in alpha: darkShade dims the screen behind popup tables, and the
   * other two alternate under board cells.
   */
  private static final Color darkShade = Color.valueOf("00000099");
  private static final Color mediumShade = Color.valueOf("00000064");
  private static final Color lightShade = Color.valueOf("00000032");
  /**
   * Virtual screen size in camera units; touch points are unprojected into this space before any
   * hit test.
   */
  private static final Rectangle screenBounds = new Rectangle(0, 0, 480, 800);
  private static final Rectangle menuButtonBounds = new Rectangle(400, 0, 80, 80);
  /**
   * Lower-left corner of cell (0, 0); every cell is 65 units wide and tall from here. Being public
   * and static, it is shared by all instances, and all coordinate maths in this class follow it.
   */
  public static Vector2 boardOrigin = new Vector2(13, 159);
  protected MultipleMatch matches;
  protected GameStateBase scoreTable;
  protected PauseTable pauseTable;
  protected GuideTable guideTable;
  public Stage rules; // it is a stage definition
  protected boolean targetShown;
  private double targetTimer; /*time left while the target is shown*/
  private float tweenSpeed; /*duration of the boost tweens*/
  protected double hintTimer; /*to show a hint about match possibility*/
  protected boolean hintActive; /*indicate if a gem's groups is showed*/
  protected boolean targetReached; /*indicate if the target intro has been shown*/
  public Board board;
  protected final int minMatchSize = 4;
  protected final int mediumSize = 48;
  protected final int largeSize = 96;
  public StatePopup popup = StatePopup.None;
  public StateRobot robotState = StateRobot.None;
  private boolean swapReverted = false;
  /**
   * Filled from board.listMatchable when the intro ends; the hint animation and render's piece
   * hiding both compare cells against it by equality.
   */
  public ArrayList<Cell> matchedSquares = new ArrayList<Cell>();
  /**
   * Read by startClearAnimation to pick a beam, burst or spark effect for each boosted cell.
   */
  protected List<BoostedPosition> boostPositions = new ArrayList<BoostedPosition>();
  /**
   * Effect sprites of the current clear; emptied at each startClearAnimation and drawn only in
   * DisappearingGems or Wait.
   */
  protected List<Sprite> fallingSprites = new ArrayList<Sprite>();
  protected List<Sprite> hintSprites = new ArrayList<Sprite>();
  protected List<Sprite> targetSprites = new ArrayList<Sprite>();
  /**
   * Point multiplier: Wait sets it to 0 and each startClearAnimation adds one, so successive
   * clears of one move score 1x, 2x, 3x and so on.
   */
  protected int comboLevel = 0;
  protected Vector3 touchPoint = null;
  /**
   * One object reused for every cell while render draws, so its value only means something inside
   * the drawing loop.
   */
  protected Cell currentSquare = new Cell(); /*current position when draw board*/
  protected boolean swapBlocked = false;
  protected boolean introSkipped = false; /*jump the target intro animation*/
  protected boolean robotActive = false;
  protected double releaseDelay = 0;
  protected Difficult difficulty;
  protected ShapeRenderer shapeRenderer;
  protected GameConfig config;
  public State state;
  /**
   * Selection and swap cells start at (-1, -1), off the board, so no cell equals them before a
   * selection.
   */
  protected Cell selectedSquare;
  protected Cell swapSquare; // square being swapped with selected square
  protected ArrayList<FloatingText> scorePopups;
  protected ParticleEffect starEffect;
  /**
   * Live star bursts: update advances them, render draws them, and they are pruned once complete.
   * checkGameProgress waits for this list to be empty.
   */
  protected ArrayList<ParticleEffect> particles;
  protected double stateTimer; /*time spent in the current state*/
  protected double stepDuration; /*duration of a single animation step*/
  private double introDuration;
  protected HitBox menuButton; /*show pause table*/

  /**
   * Leaves the screen in Loading with no board. update and render use board and rules as soon as
   * state leaves Loading, so both must be set by then; startLevel creates the board.
   */
  public StateGame(AbstractMainGame game, Difficult difficult) {
    super(game);
    difficulty = difficult;
    shapeRenderer = new ShapeRenderer();
    shapeRenderer.setProjectionMatrix(game.getCamera().combined);
    config = GameConfig.getInstance();
    state = State.Loading;
    selectedSquare = new Cell(-1, -1);
    swapSquare = new Cell(-1, -1);
    scorePopups = new ArrayList<FloatingText>();
    touchPoint = new Vector3();
    // init default particles
    starEffect = new ParticleEffect();
    // The particle file is loaded once here; each burst in spawnMatchEffects is a copy of this
    // template.
    starEffect.load(Gdx.files.internal("gfx/stars.particle"), Gdx.files.internal("gfx"));
    particles = new ArrayList<ParticleEffect>();
    stateTimer = 0;
    // Both durations are in seconds, and each phase waits one of them before handing over.
    stepDuration = 0.3D;
    introDuration = 1.0D;
    // This starting value is replaced by 0 on the first Wait frame.
    comboLevel = 1;
    menuButton = new HitBox(menuButtonBounds);
  }

  /**
   * Lookup of the normal, unhighlighted texture; see the two-argument form.
   */
  protected static TextureRegion pieceRegion(Piece piece) {
    return pieceRegion(piece, false);
  }

  /**
   * Left edge of a column in world units, e.g. column 3 gives 13 + 3 * 65 = 208.
   */
  private static float columnX(int col) {
    return boardOrigin.x + col * 65;
  }

  /**
   * Bottom edge of a row in world units, e.g. row 2 gives 159 + 2 * 65 = 289.
   */
  private static float rowY(int row) {
    return boardOrigin.y + row * 65;
  }

  /**
   * Chooses the texture from the piece type and, for six of the colors, its boost. Yellow and cyan
   * ignore both boost and highlight. Every color's stBoost3 and the sqNA type share boost3Piece,
   * and highlight only changes the unboosted texture. Types without a case give null, and callers
   * in this class test for null before drawing.
   */
  private static TextureRegion pieceRegion(Piece piece, boolean highlight) {
    TextureRegion piecetexture;
    switch (piece.getType()) {
      case sqRed:
        switch (piece.getBoost()) {
          case stBoost1:
            piecetexture = Assets.redBoost1;
            break;
          case stBoost11:
            piecetexture = Assets.redBoost11;
            break;
          case stBoost2:
            piecetexture = Assets.redBoost2;
            break;
          case stBoost3:
            piecetexture = Assets.boost3Piece;
            break;
          default:
            piecetexture = highlight ? Assets.redPieceHighlight : Assets.redPiece;
            break;
        }
        break;
      case sqOrange:
        switch (piece.getBoost()) {
          case stBoost1:
            piecetexture = Assets.orangeBoost1;
            break;
          case stBoost11:
            piecetexture = Assets.orangeBoost11;
            break;
          case stBoost2:
            piecetexture = Assets.orangeBoost2;
            break;
          case stBoost3:
            piecetexture = Assets.boost3Piece;
            break;
          default:
            piecetexture = highlight ? Assets.orangePieceHighlight : Assets.orangePiece;
            break;
        }
        break;
      case sqYellow:
        piecetexture = Assets.yellowPiece;
        break;
      case sqGreen:
        switch (piece.getBoost()) {
          case stBoost1:
            piecetexture = Assets.greenBoost1;
            break;
          case stBoost11:
            piecetexture = Assets.greenBoost11;
            break;
          case stBoost2:
            piecetexture = Assets.greenBoost2;
            break;
          case stBoost3:
            piecetexture = Assets.boost3Piece;
            break;
          default:
            piecetexture = highlight ? Assets.greenPieceHighlight : Assets.greenPiece;
            break;
        }
        break;
      case sqCyan:
        piecetexture = Assets.cyanPiece;
        break;
      case sqBlue:
        switch (piece.getBoost()) {
          case stBoost1:
            piecetexture = Assets.blueBoost1;
            break;
          case stBoost11:
            piecetexture = Assets.blueBoost11;
            break;
          case stBoost2:
            piecetexture = Assets.blueBoost2;
            break;
          case stBoost3:
            piecetexture = Assets.boost3Piece;
            break;
          default:
            piecetexture = highlight ? Assets.bluePieceHighlight : Assets.bluePiece;
            break;
        }
        break;
      case sqPurple:
        switch (piece.getBoost()) {
          case stBoost1:
            piecetexture = Assets.purpleBoost1;
            break;
          case stBoost11:
            piecetexture = Assets.purpleBoost11;
            break;
          case stBoost2:
            piecetexture = Assets.purpleBoost2;
            break;
          case stBoost3:
            piecetexture = Assets.boost3Piece;
            break;
          default:
            piecetexture = highlight ? Assets.purplePieceHighlight : Assets.purplePiece;
            break;
        }
        break;
      case sqWhite:
        switch (piece.getBoost()) {
          case stBoost1:
            piecetexture = Assets.whiteBoost1;
            break;
          case stBoost11:
            piecetexture = Assets.whiteBoost11;
            break;
          case stBoost2:
            piecetexture = Assets.whiteBoost2;
            break;
          case stBoost3:
            piecetexture = Assets.boost3Piece;
            break;
          default:
            piecetexture = highlight ? Assets.whitePieceHighlight : Assets.whitePiece;
            break;
        }
        break;
      // Java matches a switch by value, so this default still catches only types that have no case
      // of their own, even though it sits among the cases.
      default:
        piecetexture = null;
        break;

      case sqDown1:
        piecetexture = Assets.downPiece1;
        break;
      case sqDown2:
        piecetexture = Assets.downPiece2;
        break;
      case sqDown3:
        piecetexture = Assets.downPiece3;
        break;
      case sqNA:
        piecetexture = Assets.boost3Piece;
        break;
    }
    return piecetexture;
  }

  protected static TextureRegion highlightedPieceRegion(Piece piece) {
    return pieceRegion(piece, true);
  }

  /**
   * Maps a world point to a cell by integer division by 65 from boardOrigin, then clamps so points
   * off the edge snap to the nearest border cell. Example: (150, 300) gives (137 / 65, 141 / 65) =
   * (2, 2). x = 5 gives -8 / 65, which Java truncates to 0, and x = -60 gives -1, clamped to 0. x
   * is bounded by board.rows - 1 and y by board.cols - 1, matching render, where the index over
   * rows runs horizontally.
   */
  private Cell squareAt(int xp, int yp) {
    Cell sq = new Cell((xp - ((int) boardOrigin.x)) / 65, (yp - ((int) boardOrigin.y)) / 65);
    if (sq.x > board.rows - 1) sq.x = board.rows - 1;
    if (sq.y > board.cols - 1) sq.y = board.cols - 1;
    if (sq.x < 0) sq.x = 0;
    if (sq.y < 0) sq.y = 0;
    return sq;
  }

  /**
   * update calls this on each Wait frame in which no limit is reached. With an unlimited limit it
   * ends the level at once. Otherwise the first call fades in the target-done banner, and later
   * calls wait until every particle burst is gone, then fly one star per unit returned by spend to
   * a distinct random interior cell. Both branches switch to TargetFinished, which stops further
   * calls until state returns to Wait and makes render draw targetSprites; FallingGemsCallback
   * runs when their timeline ends.
   */
  private void checkGameProgress() {
    if (rules.getLimit().isUnlimited()) {
      state = State.TimeFinished;
      return;
    }

    FallingGemsCallback callback = new FallingGemsCallback(this);
    if (!targetShown) {
      state = State.TargetFinished;
      targetShown = true;

      // The banner is a shared Assets sprite, so its position and color are reset each time before
      // reuse.
      targetSprites.clear();
      Assets.targetDoneBanner.setPosition(0, 300);
      targetSprites.add(Assets.targetDoneBanner);
      Sprite sprite = Assets.targetDoneBanner;
      sprite.setColor(1, 1, 1, 0);
      Timeline.createSequence()
        .push(Tween.to(sprite, 5, 0.3f).target(1))
        .pushPause(0.5f)
        .setCallback(callback)
        .start(tweenManager);
    } else if (particles.isEmpty()) {
      // spawn additional animation from bottom to screen
      state = State.TargetFinished;

      targetSprites.clear();
      Timeline timeline = Timeline.createParallel();
      // Border rows and columns are skipped, so with 8 rows x runs from 1 to 6. Removing each
      // chosen cell keeps every star on a different cell.
      List<Cell> stars = new ArrayList<Cell>();
      for (int x = 1; x < (board.rows) - 1; x++)
        for (int y = 1; y < (board.cols) - 1; y++) {
          Cell o = new Cell(x, y);
          if (!board.getPiece(o.x, o.y).isObstacle()) {
            stars.add(o);
          }
        }

      // If spend returns more units than there are interior non-obstacle cells, stars runs out
      // and nextInt gets a size of 0.
      int count = rules.getLimit().spend();
      for (int i = 0; i < count; i++) {
        Cell p = stars.remove(RandomUtil.nextInt(stars.size()));
        Sprite sprite = createTargetSprite();
        // Every star starts from the same point near the bottom of the screen before flying to its
        // cell.
        sprite.setPosition(210, 48);
        targetSprites.add(sprite);
        float left = boardOrigin.x + p.x * 65;
        float bottom = boardOrigin.y + p.y * 65;
        // the timeline alone runs the tween, so it moves and calls back once
        timeline.push(Tween.to(sprite, 1, 1).target(left, bottom).setCallback(
          new SpriteFadeCallback(StateGame.this, sprite, p)));
      }
      timeline.delay(0.1f).setCallback(callback).start(tweenManager);
    }
  }

  /**
   * Removing at i shifts the next item into slot i, so i and size both step back to revisit it.
   * With [done, done, live], both finished effects go and the loop ends after the live one.
   */
  private void removeFinishedParticles() {
    int size = particles.size();
    for (int i = 0; i < size; i++) {
      ParticleEffect p = particles.get(i);
      if (p.isComplete()) {
        particles.remove(i);
        i--;
        size--;
      }
    }
  }

  /**
   * Same in-place removal as removeFinishedParticles, applied to expired score popups.
   */
  private void removeFinishedPopups() {
    int size = scorePopups.size();
    for (int i = 0; i < size; i++) {
      FloatingText p = scorePopups.get(i);
      if (p.isExpired()) {
        scorePopups.remove(i);
        i--;
        size--;
      }
    }
  }

  /**
   * Always true here, so the Wait branch of update runs checkGameProgress and finishGame reports a
   * win; subclasses may override it.
   */
  public boolean isTargetMode() {
    return true;
  }

  /**
   * Builds a fresh PauseTable on each pause, so nothing carries over from an earlier pause, and
   * hands input and drawing to it.
   */
  protected void showPauseTable() {
    pauseTable = new PauseTable(this);
    popup = StatePopup.ShowingPauseTable;
    game.gameServices.showInterstitial("pause");
  }

  /**
   * Marks every piece as falling and gives it a targetColumn beyond the last row index: cols + 1
   * plus a random value from 1 to cols - 1 inclusive, so 10 to 16 with 8 columns. render feeds
   * column and targetColumn to the board-out animation while DisappearingBoard runs.
   */
  public final void scatterSquares() {
    for (int i = 0; i < board.rows; i++)
      for (int j = 0; j < board.cols; j++) {
        board.getPiece(i, j).falling = true;
        board.getPiece(i, j).column = j;
        board.getPiece(i, j).targetColumn = board.cols + 1 + MathUtils.random(1, board.cols - 1);
      }
  }

  /**
   * Reads the stored best for the current difficulty. Any difficulty other than Easy and Normal
   * shares the master key, as setBestScore does.
   */
  public final long getBestScore() {
    switch (difficulty) {
      case Easy:
        return game.preferences.getLong("highlevel");
      case Normal:
        return game.preferences.getLong("normal");
      default:
        return game.preferences.getLong("master");
    }
  }

  protected abstract Board createBoard();

  /**
   * Runs only while a TimeLimit is active, no goal set is complete, no limit is reached, and no
   * intro, target, end phase or popup is in progress.
   */
  protected void onTick(double deltaInSeconds) {
  } /*hook called each frame while a time limit runs*/

  /**
   * Flushes immediately so the score persists even if the app is killed afterwards. Only Easy also
   * updates the in-memory game.completedLevels.
   */
  public final void setBestScore(long score) {
    switch (difficulty) {
      case Easy:
        game.preferences.putLong("highlevel", score);
        game.completedLevels = score;
        break;
      case Normal:
        game.preferences.putLong("normal", score);
        break;
      default:
        game.preferences.putLong("master", score);
        break;
    }
    game.preferences.flush();
  }

  /**
   * The tint applies only to this draw, and resetting to white keeps later draws untinted. The
   * cell is passed so overrides can vary drawing per cell.
   */
  protected void drawSquare(SpriteBatch batch, TextureRegion region, float pieceX, float pieceY, Color c, Cell currentSquare) {
    batch.setColor(c);
    batch.draw(region, pieceX, pieceY);
    batch.setColor(Color.WHITE);
  }

  /**
   * Dims a whole rectangle with darkShade; render uses it behind popup tables.
   */
  protected final void fillRect(Rectangle r) {
    fillRect(r.x, r.y, r.width, r.height, darkShade);
  }

  /**
   * Blending is switched on only for this shape so the translucent shades mix with what is already
   * drawn. The SpriteBatch must not be drawing meanwhile, so render ends the batch before calling
   * this and begins it again afterwards.
   */
  private void fillRect(float x, float y, float w, float h, Color color) {
    Gdx.gl.glEnable(GL20.GL_BLEND);
    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
    shapeRenderer.setColor(color);
    shapeRenderer.rect(x, y, w, h);
    shapeRenderer.end();
    Gdx.gl.glDisable(GL20.GL_BLEND);
  }

  public abstract boolean onSquareTapped(Cell cell);

  /**
   * Each phase block below tests state separately and in order, so a state set earlier in the
   * frame is handled by later blocks in the same frame. For example, a swap that starts a clear
   * reaches the DisappearingGems block with stateTimer just reset to 0 and adds this frame's
   * delta.
   */
  @Override
  public void update(double deltaInSeconds) {
    super.update(deltaInSeconds);
    // touchPoint is refreshed every frame from the current pointer position, even when no touch
    // event arrives.
    touchPoint.x = Gdx.input.getX();
    touchPoint.y = Gdx.input.getY();
    game.getCamera().unproject(touchPoint);

    if (state == State.Loading) {
      // AssetManager.update loads a step and returns true only once everything queued is loaded;
      // until then nothing else runs in the frame.
      if (game.getAssetManager().update()) {
        // current screen is ready to be shown
        onShow();
        state = State.InitialGems;
      }
      return;
    }

    // Particles advance by the raw graphics frame delta rather than by deltaInSeconds.
    int size = particles.size();
    for (int i = 0; i < size; i++) {
      ParticleEffect p = particles.get(i);
      p.update(Gdx.graphics.getDeltaTime());
    }

    // The limit tick and the hint countdown pause during the intro, the target phases, the end and
    // any popup.
    if (state != State.TimeFinished
      && state != State.InitialGems

      && state != State.ShowingTarget
      && state != State.TargetFinished
      && popup == StatePopup.None) {

      if (rules.getLimit() instanceof TimeLimit && !rules.allGoalsDone() && !rules.anyLimitReached()) {
        onTick(deltaInSeconds);
      }

      // When the countdown passes zero, each matchable cell gets a copy sprite that is tweened and
      // then settles. hintActive hides the board piece under each copy in render and stops this
      // countdown until startClearAnimation clears the flag. The countdown then restarts at 5
      // seconds.
      if (!hintActive && game.gameType != Type.gmMatch3LineConnect) {
        hintTimer -= deltaInSeconds;
        if (hintTimer < 0) {
          hintSprites.clear();
          ResetFlagCallback callback = new ResetFlagCallback(this);
          Timeline timeline = Timeline.createSequence();
          timeline.beginParallel();
          for (Cell cell : matchedSquares) {
            TextureRegion region = pieceRegion(board.getPiece(cell.x, cell.y), false);
            if (region != null) {
              float left = boardOrigin.x + cell.x * 65;
              float bottom = boardOrigin.y + cell.y * 65;
              Sprite sprite = new Sprite(region);
              sprite.setPosition(left, bottom);
              // The pivot is set near the center of the 65-unit cell for the tweens that follow.
              sprite.setOrigin(32, 32);
              hintSprites.add(sprite);
              Timeline timeline2 = Timeline.createSequence();
              timeline2.push(Tween.to(sprite, 3, 0.2f).target(1.1F, 1.1F));
              timeline2.push(Tween.to(sprite, 4, 0.2f).target(15).delay(0.1f));
              timeline2.push(Tween.to(sprite, 4, 0.2f).target(-15).repeatYoyo(5, 0.1f).delay(0.1f));
              timeline2.push(Tween.to(sprite, 4, 0.2f).target(0).delay(0.1f));
              timeline2.push(Tween.to(sprite, 3, 0.2f).target(1, 1).delay(0.1f));
              timeline.push(timeline2);
            }
          }
          timeline.setCallback(callback).start(tweenManager);
          hintActive = true;
          hintTimer = 5.0;
        }
      }
    }

    removeFinishedPopups();
    removeFinishedParticles();

    if (state == State.InitialGems) {
      // wait after the initial animation is done
      stateTimer += deltaInSeconds;
      if (stateTimer >= introDuration) {
        // The banner shows only on the first intro of a level unless skipped. targetReached stays
        // true until startLevel, so a refill through DisappearingBoard goes straight to Wait.
        if (!targetReached && !introSkipped) {
          state = State.ShowingTarget;
          targetTimer = 2;

          Assets.targetBanner.setPosition(-10, 320);
          Timeline.createSequence()
            .pushPause((float) targetTimer)
            .push(Tween.to(Assets.targetBanner, 1, 0.3f).target(-10, 800))
            .setCallback(new ShowGuideCallback(this))
            .start(tweenManager);
        } else {
          state = State.Wait;
        }
        // Runs for both outcomes: the pieces are reset after the drop-in and the hint list is
        // rebuilt for the new board.
        board.resetPieces();
        stateTimer = 0;
        // set initial state to game
        matchedSquares = board.listMatchable();
      }
    }

    // No state change happens here; after the 2 seconds this only sets targetReached, which stops
    // render from drawing the objective text.
    if (state == State.ShowingTarget) {
      targetTimer -= deltaInSeconds;
      if (targetTimer < 0) {
        targetReached = true;
      }
    }

    if (state == State.Wait) {
      // Reset to 0 so the first clear of the next move raises it to 1.
      comboLevel = 0;

      // check level end and process
      if (rules.anyLimitReached()) {
        // While the robot plays, a reached limit does not end the level.
        if (!robotActive)
          state = State.TimeFinished;
      } else if (isTargetMode())
        checkGameProgress();
    }

    // The timer just cycles every stepDuration; this block never leaves SelectedGem.
    if (state == State.SelectedGem) {
      stateTimer += deltaInSeconds;
      if (stateTimer >= stepDuration) {
        stateTimer = 0;
      }
    }

    if (state == State.SwappingGems) {
      stateTimer += deltaInSeconds;
      if (stateTimer >= stepDuration) {
        // The hook runs before hasMatch, so any board change it makes is seen by the match check.
        onSwapFinished();
        // has match ? clear, change state and let tweenManager finish another state
        if (hasMatch()) {
          startClearAnimation();
          // Only a CountLimit spends a unit here, one per swap that produces a match.
          if (rules.getLimit() instanceof CountLimit) {
            rules.getLimit().tick(1L);
          }
        } else if (!swapBlocked) {
          // no match: swap the squares back
          swapReverted = !swapReverted;
          // On the first failed pass swapReverted becomes true and selectedSquare and swapSquare
          // trade places, so the next step animates the pieces back while staying in SwappingGems.
          // The second failed pass clears the flag and returns to Wait. With swapBlocked set, the
          // pieces are not animated back at all.
          if (swapReverted) {
            int tp = selectedSquare.x;
            int tq = selectedSquare.y;
            selectedSquare.x = swapSquare.x;
            selectedSquare.y = swapSquare.y;
            swapSquare.x = tp;
            swapSquare.y = tq;
          } else {
            state = State.Wait;
          }
        } else {
          state = State.Wait;
        }
        stateTimer = 0;
      }
    }

    // hintTimer is held at 5 during a clear so no hint appears right after a cascade. When the
    // fade time elapses, removeMatches, the hook and board.step run once, in that order, before
    // falling starts.
    if (state == State.DisappearingGems) {
      hintTimer = 5.0;
      stateTimer += deltaInSeconds;
      if (stateTimer >= stepDuration) {
        // got match, remove gem
        removeMatches();
        // process falling gems after animation effect
        onBoardChanged();
        board.step();
        // wait for falling animation here
        state = State.FallingGems;
        stateTimer = 0;
      }
    }

    // Every stepDuration the pieces are reset, and onFallComplete is called once the board reports
    // it is not busy. This block never changes state itself, so the hook runs again each step
    // until something else does.
    if (state == State.FallingGems) {
      stateTimer += deltaInSeconds;
      if (stateTimer >= stepDuration) {
        stateTimer = 0;
        // mark square state
        board.resetPieces();

        // either board is busy - change state
        if (!board.isBusy()) {
          onFallComplete();
        }
      }
    } else if (state == State.DisappearingBoard) {
      stateTimer += deltaInSeconds;
      if (stateTimer >= introDuration) {
        // next board should be generated
        board.refill(false);
        state = State.InitialGems;
        stateTimer = 0;
      }

    } else if (state == State.TimeFinished) {
      stateTimer += deltaInSeconds;
      if (stateTimer >= stepDuration) {
        scoreTable = createScoreTable();
        state = State.End;
        popup = StatePopup.ShowingScoreTable;
        onBoardChanged();
        finishGame();
        stateTimer = 0;
      }
    }
  }

  /**
   * Overridable so subclasses can react to each cleared cell; removeMatches clears through here.
   */
  protected void clearSquare(int col, int row) {
    board.clearPiece(col, row);
  }

  /**
   * By default drags are ignored and reported as unhandled.
   */
  public boolean onSquareDragged(Cell touchPoint) {
    return false;
  }

  protected void drawSelection(SpriteBatch batch) {
    if (state == State.SelectedGem) {
      drawSelectedSquare(batch);
    }
  }

  /**
   * By default releases are ignored and reported as unhandled.
   */
  public boolean onSquareReleased(Cell touchPoint) {
    return false;
  }

  /**
   * The frame is tinted yellow, then the color goes back to white so later draws are not tinted.
   */
  protected void drawSelectedSquare(SpriteBatch batch) {
    batch.setColor(1, 1, 0, 1);
    batch.draw(Assets.selectionFrame, (int) boardOrigin.x + selectedSquare.x * 65, (int) boardOrigin.y + selectedSquare.y * 65);
    batch.setColor(Color.WHITE);
  }

  protected abstract boolean hasMatch();

  protected GuideTable createGuideTable() {
    return new GuideTable(this);
  }

  protected void drawMenuButton(SpriteBatch batch) {
    batch.draw(Assets.menuButton, menuButtonBounds.x, menuButtonBounds.y, menuButtonBounds.width, menuButtonBounds.height);
  }

  /**
   * Builds a new board and resets the timers, flags, rules and guide so the level starts from its
   * initial state; state itself is not changed. The hint shows after 5 seconds, and targetShown
   * false lets checkGameProgress show the done banner again.
   */
  protected void startLevel() {
    board = createBoard();
    board.refill(true);
    hintTimer = 5.0;
    hintActive = false;
    targetTimer = -1;
    targetReached = false;
    rules.reset();
    if (guideTable != null)
      guideTable.restart();
    targetShown = false;
  }

  protected Sprite createTargetSprite() {
    return new Sprite(Assets.targetStar);
  }

  protected Boost defaultBoost() {
    return Boost.stBoost2;
  }

  protected void onBoardChanged() {
  } /*hook called after matches were removed and when the game ends*/

  /**
   * Each match scores size * 10 * comboLevel, e.g. a 3-cell match in the second clear of a move
   * gives 60. The same value feeds a floating text near the match middle and rules.tick. Each cell
   * also gets its own star burst near its center, and the size * 10 > 0 test skips empty matches.
   */
  protected void spawnMatchEffects() {
    int matchCount = matches.size();
    for (int i = 0; i < matchCount; i++) {
      Match m = matches.get(i);
      int size = m.size();
      if (size * 10 > 0) {
        int points = size * 10 * comboLevel;
        scorePopups.add(new FloatingText(game, Assets.scoreFont, points,
          columnX(m.getMiddle().x) + 5.0F, rowY(m.getMiddle().y) + 5.0F));
      }
      for (int j = 0; j < size; j++) {
        // A copy per cell gives every burst its own state; the template itself is never started.
        ParticleEffect effect = new ParticleEffect(starEffect);
        effect.setPosition(columnX(m.get(j).x) + 38.0f,
          rowY(m.get(j).y) + 38.0f);
        effect.start();
        particles.add(effect);
      }

      if (size * 10 > 0) {
        rules.tick(size * 10 * comboLevel);
      }
    }
  }

  /**
   * While the pause or score table is up, this only reports whether that table is modal. Otherwise
   * BACK or ESCAPE opens the pause table, even when the guide table is showing, and the key is
   * reported unhandled.
   */
  @Override
  public boolean keyDown(int keyCode) {
    boolean handled = false;
    if (popup == StatePopup.ShowingPauseTable) {
      handled = pauseTable.isModal();
    } else if (popup == StatePopup.ShowingScoreTable) {
      handled = scoreTable.isModal();
    } else {
      if (Keys.BACK == keyCode || Keys.ESCAPE == keyCode) {
        showPauseTable();
      }
      handled = false;
    }
    return handled;
  }

  @Override
  public boolean keyUp(int keyCode) {
    return false;
  }

  /**
   * Builds the share text from the score and the difficulty name; the message ends with a carriage
   * return.
   */
  public String getShareMessage() { /*share score*/
    StringBuilder builder = new StringBuilder("Amazing!");
    builder.append(" I get ").append(rules.getScore()).append(" points");
    builder.append(" in ").append(Difficult.Easy == difficulty ? "easy"
      : (Difficult.Normal == difficulty ? "normal" : "master")).append(" mode.\r");
    return builder.toString();
  }

  /**
   * The leaderboard id comes from the ordinal of difficulty, so reordering Difficult changes which
   * id is used.
   */
  public String getScoreKey() {
    return GameService.getId(difficulty.ordinal());
  }

  protected void onSwapFinished() {
  } /*hook called when the swap animation ends*/

  /**
   * Every cell of every match goes through clearSquare, so overrides see each one.
   */
  protected void removeMatches() {
    for (int i = 0; i < matches.size(); i++)
      for (int j = 0; j < matches.get(i).size(); j++) {
        clearSquare(matches.get(i).get(j).x, matches.get(i).get(j).y);
      }
  }

  protected void onFallComplete() {
  } /*hook called once no piece is moving any more*/

  protected boolean hasPendingAction() {
    return false;
  }

  /**
   * Draws nothing while Loading. Layers, bottom to top: background and cell shading, menu button,
   * selection and pieces (skipped while the score table shows), effect and target sprites,
   * objective text, popup overlays, then score popups and particles.
   */
  @Override
  public void render() {
    SpriteBatch batch = game.getBatch();
    if (state != State.Loading) {

      // draw background square for each level
      batch.draw(Assets.background, 0, 0);
      // This loop skips isFixed1 cells. Each shaded cell ends and restarts the batch because
      // fillRect draws with the ShapeRenderer.
      for (int i = 0; i < board.rows; i++) {
        for (int j = 0; j < board.cols; j++) {
          if (board.getPiece(i, j).isFixed1()) {
            continue;
          }
          float pieceX = i * 65 + boardOrigin.x;
          float pieceY = j * 65 + boardOrigin.y;
          batch.end();
          Color c = null;
          // The parity of i * rows + j picks the shade, e.g. with 8 rows cell (1, 2) gives 10,
          // which is even, so medium.
          if ((i * board.rows + j) % 2 == 0)
            c = mediumShade;
          else
            c = lightShade;
          fillRect(pieceX, pieceY, 65, 65, c);
          batch.begin();
          if (board.getSquare(i, j).getBar() == Bar.stObstacle1) {
            batch.draw(Assets.obstacleTile, pieceX, pieceY);
          }

          // fixed line
          switch (board.getPiece(i, j).getType()) {
            case sqFixed1:
              batch.draw(Assets.fixedTile1, pieceX, pieceY);
              break;
            case sqFixed2:
              batch.draw(Assets.fixedTile2, pieceX, pieceY);
              break;
            case sqFixed3:
              batch.draw(Assets.fixedTile3, pieceX, pieceY);
              break;

            default:
              break;
          }

        }
      }
      drawMenuButton(batch);

      // screen tables
      if (popup != StatePopup.ShowingScoreTable) {
        drawSelection(batch);

        // Each piece starts at its cell; the phase then replaces x or y with a value animated over
        // stateTimer.
        for (int i = 0; i < board.rows; i++) {
          for (int j = 0; j < board.cols; j++) {
            currentSquare.x = i;
            currentSquare.y = j;
            TextureRegion region = pieceRegion(board.getPiece(i, j), false);
            if (region != null) {
              float pieceX = i * 65 + boardOrigin.x;
              float pieceY = j * 65 + boardOrigin.y;
              Color c = Color.WHITE;
              // The drop-in spans introDuration, with column and targetColumn giving the start and
              // the offset.
              if (state == State.InitialGems) {
                pieceY = Animation.interpolate(
                  stateTimer,
                  boardOrigin.y + board.getPieces()[i][j].column * 65,
                  board.getPieces()[i][j].targetColumn * 65, introDuration);
              } else if (state == State.DisappearingBoard) {
                pieceY = Animation.interpolateOut(
                  stateTimer,
                  boardOrigin.y + board.getPieces()[i][j].column * 65,
                  board.getPieces()[i][j].targetColumn * 65, introDuration);

              } else if (state == State.Wait || state == State.SelectedGem
                || state == State.FallingGems) {
                // Matched pieces slide horizontally from row by fallSteps, and falling pieces move
                // vertically from column by targetColumn, each over one step.
                if (board.getPiece(i, j).matched) {
                  pieceX = Animation.interpolate(
                    stateTimer, boardOrigin.x + board.getPieces()[i][j].row * 65,
                    board.getPieces()[i][j].fallSteps * 65, stepDuration);
                }
                if (board.getPiece(i, j).falling) {
                  pieceY = Animation.interpolate(
                    stateTimer, boardOrigin.y + board.getPieces()[i][j].column * 65,
                    board.getPieces()[i][j].targetColumn * 65, stepDuration);
                }
              } else if (state == State.SwappingGems) {
                // The selected and swap pieces move toward each other's cell. After swapReverted
                // exchanges the two cells, the same code moves them back.
                if (i == selectedSquare.x && j == selectedSquare.y) {
                  pieceX = Animation.interpolate(stateTimer, boardOrigin.x + i * 65,
                    (swapSquare.x - selectedSquare.x) * 65, stepDuration);
                  pieceY = Animation.interpolate(stateTimer, boardOrigin.y + j * 65,
                    (swapSquare.y - selectedSquare.y) * 65, stepDuration);
                } else if (i == swapSquare.x && j == swapSquare.y) {
                  pieceX = Animation.interpolate(stateTimer, boardOrigin.x + i * 65,
                    (selectedSquare.x - swapSquare.x) * 65, stepDuration);
                  pieceY = Animation.interpolate(stateTimer, boardOrigin.y + j * 65,
                    (selectedSquare.y - swapSquare.y) * 65, stepDuration);
                }
              } else if (state == State.DisappearingGems) {
                // Example: stateTimer 0.15 of stepDuration 0.3 gives alpha 0.5. The fade applies
                // only while tweenSpeed is below 0.01, and startClearAnimation sets it to
                // stepDuration.
                if (matches.containsPosition(currentSquare) && tweenSpeed < 0.01) {
                  // fade out affected square
                  c = new Color(1, 1, 1, 1.0F - (float) (stateTimer / stepDuration));
                }
              }
              // While a hint plays, the board piece at a hinted cell is skipped so only its hint
              // sprite shows. This depends on Cell equality, since currentSquare is one reused
              // object.
              if (!matchedSquares.contains(currentSquare) || !hintActive) {
                drawSquare(batch, region, pieceX, pieceY, c, currentSquare);
              }
            }

            // The lock overlay is drawn at the cell's resting position, even when the piece has no
            // texture.
            if (board.getPiece(currentSquare.x, currentSquare.y).locked) {
              batch.draw(Assets.lockTile, boardOrigin.x + currentSquare.x * 65, boardOrigin.y
                + currentSquare.y * 65);
            }
          }
        }

        if (hintActive) {
          for (Sprite hintSprite : hintSprites) {
            hintSprite.draw(batch);
          }
        }
      }

      if ((state == State.DisappearingGems || state == State.Wait)
        && !fallingSprites.isEmpty()) {
        for (Sprite sprite : fallingSprites) {
          sprite.draw(batch);
        }
      }

      if (state == State.TargetFinished) {
        for (Sprite sprite : targetSprites) {
          sprite.draw(batch);
        }
      }

      // target message
      if (state == State.ShowingTarget) {
        Assets.targetBanner.draw(batch);
        if (!targetReached) {
          float yRating = 344;

          // show first target
          if (((LevelGame) this).getObjectives()[0] != null) {
            Assets.targetFont.setColor(0, 0, 0, 0.5f);
            Assets.targetFont.draw(batch, ((LevelGame) this).getObjectives()[0], 201, yRating + 2);
            Assets.targetFont.setColor(Color.WHITE);
            Assets.targetFont.draw(batch, ((LevelGame) this).getObjectives()[0], 200, yRating);
            yRating += 40.0F;
          }

          if (((LevelGame) this).getObjectives()[1] != null) {
            Assets.targetFont.setColor(0, 0, 0, 0.5f);
            Assets.targetFont.draw(batch, ((LevelGame) this).getObjectives()[1], 201, yRating + 2);
            Assets.targetFont.setColor(Color.WHITE);
            Assets.targetFont.draw(batch, ((LevelGame) this).getObjectives()[1], 200, yRating);
          }
        }
      }

      // draw score table
      if (scoreTable != null && popup == StatePopup.ShowingScoreTable) {
        // Each popup dims the whole screen with darkShade. The batch is ended around fillRect
        // because of the ShapeRenderer.
        batch.end();
        fillRect(screenBounds);
        batch.begin();
        scoreTable.render();
      }

      // draw pause table
      if (pauseTable != null && popup == StatePopup.ShowingPauseTable) {
        batch.end();
        fillRect(screenBounds);
        batch.begin();
        pauseTable.render();
      }

      if (guideTable != null && popup == StatePopup.ShowingGuideTable) {
        batch.end();
        fillRect(screenBounds);
        batch.begin();
        guideTable.render();
      }

      // Score popups and particles are drawn last so they stay above any popup table.
      if (!scorePopups.isEmpty()) {
        for (FloatingText scorePopup : scorePopups) {
          scorePopup.render();
        }
      }
      if (!particles.isEmpty()) {
        for (ParticleEffect p : particles) {
          p.draw(batch);
        }
      }
    }
  }

  protected abstract GameStateBase createScoreTable();

  /**
   * The pause and score tables take a touch first. Otherwise a tap counts only outside the intro
   * and target phases and while targetShown is false. A tap inside the board becomes a cell for
   * the guide table or for onSquareTapped, whose result is ignored. A tap elsewhere can open the
   * pause table through the menu button.
   */
  @Override
  public boolean touchDown(int screenX, int screenY, int pointer, int button) {
    boolean result = false;
    if (popup == StatePopup.ShowingPauseTable) {
      result = pauseTable.handleTouch(button);
    } else if (popup == StatePopup.ShowingScoreTable) {
      result = scoreTable.handleTouch(button);
    } else {
      if (state != State.ShowingTarget && state != State.TargetFinished
        && !targetShown && state != State.InitialGems) {
        touchPoint.x = screenX;
        touchPoint.y = screenY;
        game.getCamera().unproject(touchPoint);
        int x = (int) touchPoint.x;
        int y = (int) touchPoint.y;

        // The bounds are strict, so a touch exactly at x = 13 counts as outside and goes to the
        // menu-button check.
        boolean inside = x > boardOrigin.x && x < boardOrigin.x + board.rows * 65
          && y > boardOrigin.y && y < boardOrigin.y + board.cols * 65;
        if (inside) {
          Cell cell = squareAt((int) touchPoint.x, (int) touchPoint.y);
          if (popup == StatePopup.ShowingGuideTable) {
            result = guideTable.tapCellOrClear(cell);
          } else {
            onSquareTapped(cell);
          }
        } else {
          if (popup == StatePopup.None
            && menuButton.contains((int) touchPoint.x, (int) touchPoint.y)) {
            game.playClickSound();
            showPauseTable();
          }
        }
      }
    }
    return result;
  }

  /**
   * Unlike touchDown, drags are not filtered by state or by the pause and score popups. squareAt
   * clamps, so dragging off the board still yields a border cell, and staying on the selected cell
   * reports handled without calling the hook.
   */
  @Override
  public boolean touchDragged(int screenX, int screenY, int pointer) {
    touchPoint.x = screenX;
    touchPoint.y = screenY;
    game.getCamera().unproject(touchPoint);

    Cell p = squareAt((int) touchPoint.x, (int) touchPoint.y);

    // still on the selected gem
    if (p.equals(selectedSquare)) {
      return true;
    }
    if (popup == StatePopup.ShowingGuideTable) {
      return guideTable.tapCell(p);
    }
    return onSquareDragged(p);
  }

  /**
   * Releases go to the guide table while it is shown and otherwise to onSquareReleased, with no
   * filter on state.
   */
  @Override
  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    touchPoint.x = screenX;
    touchPoint.y = screenY;
    game.getCamera().unproject(touchPoint);
    Cell p = squareAt((int) touchPoint.x, (int) touchPoint.y);
    if (popup == StatePopup.ShowingGuideTable) {
      return guideTable.onCellTouch(p);
    } else {
      return onSquareReleased(p);
    }
  }

  /**
   * Returns to Loading, so the next update polls the asset manager again and calls onShow once
   * loading is done; any popup is dropped.
   */
  @Override
  public final void reset() {
    state = State.Loading;
    popup = StatePopup.None;
  }

  /**
   * Every resume builds a new board through startLevel, so the level restarts.
   */
  @Override
  public final void onResume() {
    startLevel();
  }

  /**
   * Disposes the shape renderer and the particle template.
   */
  @Override
  public final void release() {
    shapeRenderer.dispose();
    starEffect.dispose();
  }

  /**
   * Makes this screen the input processor so touch and key callbacks arrive here.
   */
  @Override
  public final void onShow() {
    super.onShow();
    Gdx.input.setInputProcessor(this);
  }

  /**
   * Enters DisappearingGems, stops any hint, raises comboLevel and plays one of three combo
   * sounds, the third for level 3 and up. It then builds one parallel timeline with effect sprites
   * for every boosted position, and finally adds score popups and particles through
   * spawnMatchEffects. matches and boostPositions must already hold this clear's data.
   */
  protected final void startClearAnimation() {
    state = State.DisappearingGems;
    if (hintActive) {
      hintActive = false;
    }
    comboLevel++;
    if (game.soundEnabled) {
      if (comboLevel == 1)
        Assets.comboSound1.play();
      else if (comboLevel == 2)
        Assets.comboSound2.play();
      else
        Assets.comboSound3.play();
    }

    fallingSprites.clear();
    // Effect tweens last one step, e.g. 0.3 seconds, the same time the DisappearingGems block
    // waits before removing matches.
    tweenSpeed = (float) stepDuration;
    Timeline timeline = Timeline.createParallel();
    float pieceX, pieceY;
    for (BoostedPosition position : boostPositions) {
      pieceX = boardOrigin.x + position.x * 65;
      pieceY = boardOrigin.y + position.y * 65;

      switch (position.getBoost()) {
        // Two beams start at the cell center, rotated 90 degrees, and tween to (pieceX, -100) and
        // (pieceX, 900), both outside the 0 to 800 height of screenBounds.
        case stBoost1:
          Sprite sprite = new Sprite(Assets.lineBeam);
          sprite.setPosition(pieceX + 32, pieceY + 32 - sprite.getRegionHeight() / 2);
          sprite.setOrigin(0, sprite.getHeight() / 2);
          sprite.rotate(90);
          fallingSprites.add(sprite);

          Sprite sprite2 = new Sprite(Assets.lineBeam);
          sprite2.setPosition(pieceX + 32, pieceY + 32 - sprite2.getRegionHeight() / 2);
          sprite2.setOrigin(0, sprite.getHeight() / 2);
          sprite2.rotate(90);
          fallingSprites.add(sprite2);

          timeline.push(Timeline.createSequence().beginParallel()
            .push(Tween.to(sprite, 1, tweenSpeed)
              .target(pieceX, -100))
            .push(Tween.to(sprite2, 1, tweenSpeed)
              .target(pieceX, 900))
            .end());
          break;

        // Two unrotated beams tween to (-100, pieceY) and (580, pieceY), both outside the 480-wide
        // screenBounds.
        case stBoost11:
          Sprite sprite3 = new Sprite(Assets.lineBeam);
          fallingSprites.add(sprite3);
          sprite3.setPosition(pieceX + 32, pieceY);

          Sprite sprite4 = new Sprite(Assets.lineBeam);
          sprite4.setPosition(pieceX + 32, pieceY);
          fallingSprites.add(sprite4);

          timeline.push(Timeline.createSequence().beginParallel()
            .push(Tween.to(sprite3, 1, tweenSpeed)
              .target(-100, pieceY))
            .push(Tween.to(sprite4, 1, tweenSpeed)
              .target(580, pieceY))
            .end());
          break;

        // A copy of the boosted piece tweens toward target values (2, 2) and 0; nothing is added
        // when the piece has no texture.
        case stBoost2:
          TextureRegion region = pieceRegion(board.getPiece(position.x,
            position.y), false);
          if (region != null) {
            Sprite sprite5 = new Sprite(region);
            sprite5.setPosition(pieceX, pieceY);
            fallingSprites.add(sprite5);
            timeline.push(Timeline.createSequence().beginParallel()
              .push(Tween.to(sprite5, 3, tweenSpeed).target(2, 2))
              .push(Tween.to(sprite5, 5, tweenSpeed).target(0))
              .end());
          }

          break;

        // Adds one spark for each matched cell whose piece has the same type as the boosted piece,
        // each tweening from the boosted cell to that cell. A cell that appears in two matches
        // gets two sparks.
        case stBoost3:
          Timeline subTimeline = Timeline.createParallel();
          for (Iterator<Match> i = matches.iterator(); i.hasNext(); ) {
            Match m = i.next();
            for (Cell em : m) {
              if (board.getPiece(em.x, em.y).hasSameType(board.getPiece(position.x, position.y)))
              {
                Sprite sprite5 = new Sprite(Assets.colorSpark);
                sprite5.setPosition(pieceX, pieceY);
                sprite5.setScale(0.75f);
                fallingSprites.add(sprite5);
                float left = boardOrigin.x + em.x * 65;
                float bottom = boardOrigin.y + em.y * 65;
                subTimeline.push(Timeline.createSequence()
                  .beginParallel()
                  .push(Tween.to(sprite5, 1, tweenSpeed).target(left, bottom))
                  .push(Tween.to(sprite5, 5, tweenSpeed).target(0.1f).ease(Quart.IN))
                  .end());
              }
            }
          }
          timeline.push(subTimeline);
          break;
      }
    }
    // ClearTweensCallback runs when every effect tween has ended; spawnMatchEffects runs right
    // after the timeline starts, in the same frame.
    timeline.setCallback(new ClearTweensCallback(this)).start(tweenManager);
    spawnMatchEffects();
  }

  /**
   * Saves the score only when it beats the stored best for this difficulty; an equal score is not
   * written.
   */
  protected void finishGame() {
    if (rules.getScore() > getBestScore()) {
      setBestScore(rules.getScore());
    }
    game.gameServices.showInterstitial(isTargetMode() ? "win" : "pause");
  }
}
