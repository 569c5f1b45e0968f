/*
 * Runs the level selection screen: a 5 by 4 grid of level tiles for the current page of
 * game.levels, a star total, page dots, a back button and fling paging. update waits in Loading
 * until the asset manager finishes, then installs input and moves to TransitionIn, then to Active
 * once the transition time has passed. render draws nothing while Loading. levelLabels holds the
 * page's level numbers as text and is what both render and tap read. A level opens only when its
 * number is at most completedLevels + 1.
 */
package go.play.matchx.common.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.config.GameConfig;
import go.play.matchx.helper.Assets;
import go.play.engine.ui.widget.HitBox;

public final class StateLevels extends ScreenBase implements GestureDetector.GestureListener {

    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------

    private final int rightEdge = 420;
    /**
     * Grid geometry in world units: each cell is 100 by 100 and the grid starts at (60, 140). tap
     * and render both derive cell positions from these values.
     */
    private int cellWidth = 100;
    private int cellHeight = 100;
    private int gridX = 60;
    private int gridY = 140;
    /**
     * Page dots sit just past the five rows, at y = 140 + 500 = 640 for the active dot and 646 for
     * the others.
     */
    private int selectedIconY = gridY + (100 * 5);
    private int unselectedIconY = gridY + (100 * 5) + 6;

    // -------------------------------------------------------------------------
    // Interaction fields
    // -------------------------------------------------------------------------

    /**
     * Back button hit area.
     */
    HitBox backButton = new HitBox(new Rectangle(4, 4, 59, 59));

    GameConfig gameConfig = GameConfig.getInstance();

    /**
     * States of the level selection screen.
     */
    public enum State {
        Loading, TransitionIn, Active, TransitionOut,
    }

    private State state;

    /**
     * Indexed [row][col]; null where the page runs past the last level.
     */
    private String[][] levelLabels;
    private String titleText;
    private float titleWidth;
    /**
     * Reused for every tap instead of allocating a vector per touch.
     */
    private Vector3 touchPoint;


    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    // Animation timing owned by this screen.
    private double elapsed;
    /**
     * TransitionIn lasts until elapsed reaches transitionLength. On entering Active, elapsed is
     * set to activeStart rather than to zero.
     */
    private double transitionLength;
    private double activeStart;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------
    public StateLevels(AbstractMainGame game) {
        super(game);
        state = State.Loading;
        // Sized to the 5 rows and 4 columns that loadLevelLabels, render and tap all loop over.
        levelLabels = new String[5][4];
        // open the page that holds the next level to play
        game.levels.turnPages((int) game.completedLevels);
        // Must run after turnPages so the labels come from the page just opened.
        loadLevelLabels();
        touchPoint = new Vector3();
        elapsed = 0;
        transitionLength = 0.5;
        activeStart = 0.5;
    }

    // -------------------------------------------------------------------------
    // Selection
    // -------------------------------------------------------------------------

    /**
     * Fills the 5x4 grid with the level numbers of the current page; past the end the cells stay null.
     */
	private void loadLevelLabels() {
		// Level numbers from getFirstIndex up to, but not including, getLastIndex fill the grid.
		int start = game.levels.getFirstIndex();
		int total = game.levels.getLastIndex();
		for (int row = 0; row < 5; row++)
			for (int col = 0; col < 4; col++) {
				// Cells are numbered row by row from the page start: with start 1, the cell at row
				// 1, col 2 is 7. Numbers at or past getLastIndex stay null.
				int level = row * 4 + start + col;
				levelLabels[row][col] = (level < total) ? String.valueOf(level) : null;
			}
	}

    private void changePage(int direction) {
        // Labels are reloaded after every move, because render and tap read the grid only from
        // levelLabels.
        game.levels.movePage(direction);
        loadLevelLabels();
    }

    // -------------------------------------------------------------------------
    // Menu transitions
    // -------------------------------------------------------------------------

    private void goBackToMenu() {
        game.setScreen("StateMenu");
        // Shows an interstitial through game services on the way back to the menu.
        game.gameServices.showSplashInterstitial();
    }

    // -------------------------------------------------------------------------
    // Screen lifecycle
    // -------------------------------------------------------------------------

    @Override
    public final void update(double deltaTime) {
        if (state == State.Loading) {
            // AssetManager.update returns true once every queued asset has loaded; input is
            // installed only at that point.
            if (game.getAssetManager().update()) {
                setupInput();
                state = State.TransitionIn;
            }
        } else if (state == State.TransitionIn) {
            this.elapsed += deltaTime;  // Transition animation
            // Once elapsed reaches transitionLength (0.5), the screen becomes Active and elapsed
            // is set to activeStart (0.5) instead of being cleared.
            if (this.elapsed >= this.transitionLength) {
                state = State.Active;
                this.elapsed = this.activeStart;
            }
        } else if (state == State.Active) {
        } else if (state == State.TransitionOut) {
        }
    }



    @Override
    public final boolean keyUp(int keycode) {
		// Both the Android back key and Escape return to the menu and report the key as handled.
		if (Keys.BACK == keycode || Keys.ESCAPE == keycode) {
			goBackToMenu();
			return true;
		}
		return false;
	}


    // -------------------------------------------------------------------------
    // Drawing level page
    // -------------------------------------------------------------------------

    @Override
    public final void render() {
        SpriteBatch batch = game.getBatch();
        // Nothing is drawn until loading has finished.
        if (state != State.Loading) {
            // Background
            batch.draw(Assets.levelsBackground, 0, 0);

            batch.draw(Assets.backIcon, 4, 4);
			// The star icon and the total are right-aligned to x = 420 using titleWidth, which
			// onShow measures. With a title 60 wide, the text starts at 360 and the star at 320.
			batch.draw(Assets.starOn, rightEdge - titleWidth - 40, 80, 36, 36);
            Assets.smallFont.draw(batch, titleText, rightEdge - titleWidth, 88);

            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 4; col++) {
                    // A null ends only this row. The outer loop goes on, but every later cell is
                    // null too, since numbering runs row by row.
                    if (levelLabels[row][col] == null) break;
                    int levelIndex = Integer.parseInt(levelLabels[row][col]);
                    // Each tile is 69 by 58 at its cell's origin, and the cellHeight * 0 term adds
                    // nothing.
                    Rectangle r = new Rectangle(gridX + cellWidth * col, gridY + (cellHeight * 0) + cellHeight * row, 69, 58);
                    String label = levelLabels[row][col];
                    BitmapFont font = Assets.titleFont;
                    Vector2 v = new Vector2();
                    // Centres the label in the tile by subtracting half of its measured glyph
                    // width and height.
                    v.x = r.x + r.width * 1f / 2f - new GlyphLayout(font, label).width / 2f;
                    v.y = r.y + r.height / 2f - new GlyphLayout(font, label).height * 1f / 2f;
                    // Levels up to one past completedLevels are open. With 4 completed, levels 1
                    // to 5 draw as tiles and 6 onward as locked.
                    if (levelIndex <= game.completedLevels + 1L) {
                        batch.draw(Assets.levelTile, r.x, r.y);
                        // A half-transparent black copy offset by 2 gives a shadow. The shared
                        // font is then set back to opaque white for the main text and any later
                        // drawing.
                        Assets.titleFont.setColor(0, 0, 0, 0.5F);
                        Assets.titleFont.draw(batch, levelLabels[row][col], v.x + 2, v.y + 2);
                        Assets.titleFont.setColor(1, 1, 1, 1);
                        Assets.titleFont.draw(batch, levelLabels[row][col], v.x, v.y);
						// stars is indexed from zero, so level n reads stars[n - 1].
						int stars = game.levels.stars[levelIndex - 1];
						// Stars sit 4 units in from the tile's left edge and 46 above its origin
						// (58 - 12).
						float w = r.x + 4;
                        float h = r.y + 58 - 12;
						// Integer division of i * 36 * 3 / 8 puts the three stars at offsets 0, 13
						// and 27. The first stars of them are drawn filled.
						for (int i = 0; i < 3; i++)
							batch.draw(i < stars ? Assets.starOn : Assets.starOff, w + (i * 36 * 3 / 8), h, 36, 36);
                    } else {
                        batch.draw(Assets.lockedTile, r.x, r.y);
                    }
                }
            }


            // Page indicator, scaled down when there are many pages
            int pageCount = game.levels.countPages();
            float dotScale = 1;
            // The else binds to the inner if. More than 15 pages scales the dots to 0.67, 11 to 15
            // pages to 0.8, and 10 or fewer keep full size.
            if (pageCount > 10) if (pageCount > 15) dotScale = 0.67F;
            else dotScale = 0.8F;
            float ww = Assets.pageDotActive.getRegionWidth() * dotScale, hh = Assets.pageDotActive.getRegionHeight() * dotScale;
            float wb = Assets.pageDot.getRegionWidth() * dotScale, hb = Assets.pageDot.getRegionHeight() * dotScale;
            // Starts the row so that pageCount inactive dots, each with a 2-unit gap, are centred
            // across a width of 480.
            float x = (480f - pageCount * (2f + wb)) / 2;
            for (int i = 0; i < pageCount; i++) {
				// getPage is compared with the zero-based dot index, so page 0 lights the first
				// dot.
				if (game.levels.getPage() == i) // active
				{
					// The active dot is drawn at its own size and y. x then advances by that dot's
					// width, not the inactive one's.
					batch.draw(Assets.pageDotActive, x, selectedIconY, ww, hh);
					x += 2f + ww;
				} else { // other pages
					batch.draw(Assets.pageDot, x, unselectedIconY, wb, hb);
					x += 2f + wb;
				}
			}
        }
    }

    @Override
	public final boolean tap(float x, float y, int count, int button) {
		if (button == Buttons.LEFT) {
            // Reads the pointer from Gdx.input rather than the tap's x and y arguments, then
            // unprojects it into world coordinates.
            touchPoint.x = Gdx.input.getX();
            touchPoint.y = Gdx.input.getY();
            game.getCamera().unproject(touchPoint);
            // Far edges of the grid: 60 + 400 = 460 across and 140 + 500 = 640 down.
            int buttonX = (gridX + (cellWidth * 4));
            int buttonY = (gridY + (cellHeight * 5));
            // First check if touch is within the overall button grid area
            if (touchPoint.x >= gridX - 10 && touchPoint.x < buttonX + 10 && touchPoint.y >= gridY - 10 && touchPoint.y < buttonY + 10) {
                // Calculate column and row directly from touch coordinates
                int col = (int) (touchPoint.x - gridX) / cellWidth;
                // The hit area reaches 10 units past each edge. A touch at x = 55 gives (int) -5 /
                // 100 = 0 and still maps to column 0. A touch at x = 465 gives 405 / 100 = 4,
                // which the bounds check rejects. Anywhere in a 100 by 100 cell counts, not only
                // on the 69 by 58 tile.
                int row = (int) (touchPoint.y - gridY) / cellHeight;

                // Check if we got a valid cell
                if (row < levelLabels.length && col < levelLabels[0].length && levelLabels[row][col] != null) {
                    // Parse the level index from the label
                    int levelIndex = Integer.parseInt(levelLabels[row][col]);

                    // Check if the level is available
					if (levelIndex <= game.completedLevels + 1L) {
						// Start the selected level
						game.playClickSound();
						// Opens the chosen level and returns at once, skipping the back-button
						// check.
						game.setScreen("StateGame", levelIndex);
						return false;
					}
                }
            }
			// Reached when the tap did not open a level, including taps on locked or empty cells.
			if (backButton.contains((int) touchPoint.x, (int) touchPoint.y)) {
                goBackToMenu();
                game.playClickSound();
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Input - gestures
    // -------------------------------------------------------------------------
    @Override
    public final boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
	public final boolean longPress(float x, float y) {
		return false;
	}

    @Override
    public final boolean fling(float velocityX, float velocityY, int button) {
        // Horizontal fling drives page navigation
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            // A rightward fling (positive x velocity) goes to the previous page and a leftward one
            // to the next. A mostly vertical fling changes nothing but is still reported as
            // handled.
            if (velocityX > 0) {
                changePage(-1);
            } else {
                changePage(1);
            }
        }
        return true;
    }

    @Override
    public final boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
	public final boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

    @Override
    public final boolean zoom(float currentDistance, float initialDistance) {
        return false;
    }

    @Override
    public final boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public final void pinchStop() {
    }

    /**
     * Raw touch events are not handled here; taps and flings arrive through the GestureListener
     * methods above.
     */
    @Override
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

	@Override
	public final void onShow() {
		// Every show restarts in Loading and rebuilds the star total text. The text's width is
		// measured once here so that render can right-align it without measuring each frame.
		state = State.Loading;
		// With 20 levels the maximum is 60, so the title reads like 12/60.
		int maxStars = game.levels.getLevelCount() * 3;
		titleText = game.levels.getStarCount() + "/" + maxStars;
		titleWidth = new GlyphLayout(Assets.smallFont, titleText).width;
	}

    @Override
    public final void onPause() {
    }

    @Override
	public final void onResume() {
	}

    @Override
    public final void setupInput() {
        super.setupInput();
        // The multiplexer offers each event to the GestureDetector first and passes it to this
        // screen only when the detector does not handle it. The result replaces whatever input
        // processor was set before.
        InputMultiplexer im = new InputMultiplexer();
        im.addProcessor(new GestureDetector(this));
        im.addProcessor(this);
        Gdx.input.setInputProcessor(im);
    }
}
