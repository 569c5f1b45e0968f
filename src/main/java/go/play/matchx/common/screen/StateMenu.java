/*
 * Shared base for menu screens: it waits for the asset manager to finish loading, then lays out
 * the item list and input in onShow, runs a timed transition into the Active state, and draws the
 * background, subclass content and a row of four icon buttons. Touches are unprojected into world
 * space and matched first against the vertical item list, where each row opens its item's target
 * screen; otherwise they go to the leaderboard, share, achievement and sound hit boxes in that
 * order. Subclasses fill items in initItems, which the constructor calls after settings is set but
 * before the buttons exist.
 */
package go.play.matchx.common.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import go.play.engine.ui.widget.HitBox;
import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.MenuItem;
import go.play.matchx.common.config.GameConfig;
import go.play.matchx.helper.Assets;
import go.play.matchx.helper.Transition;

import java.util.ArrayList;

public abstract class StateMenu extends ScreenBase {
    public enum State { Loading, TransitionIn, Active, TransitionOut }

    /**
     * x positions in the order leaderboard, achievement, sound, share, as assigned in the
     * constructor; every button is 72 by 72 at y 575.
     */
    int[] buttonX = {80, 170, 250, 340};
    /**
     * Item i covers y from listTop + i*itemHeight to listTop + (i+1)*itemHeight; with the
     * defaults, item 1 spans 440 to 540.
     */
    protected int listTop = 340;
    protected int itemHeight = 100;

    protected Vector2 listOrigin;
    protected ArrayList<MenuItem> items;

    HitBox leaderboardButton;
    HitBox shareButton;
    HitBox achievementButton;
    HitBox soundButton;

    Transition transition;
    GameConfig settings;

    private State state;
    /**
     * -1 means no selection; touchDown falls back to this value for touches outside the list band,
     * so while it stays -1 those touches reach the buttons.
     */
    private int selectedIndex;

    private Vector3 touchPoint;
    protected Vector2 listBounds;

    /**
     * elapsed counts seconds spent in TransitionIn; once it reaches transitionTime (0.5) it is
     * reset to activeStart.
     */
    private double elapsed;
    private double transitionTime;
    private double activeStart;

    public StateMenu(AbstractMainGame game) {
        super(game);
        settings = GameConfig.getInstance();
        state = State.Loading;
        selectedIndex = -1;

        initItems();
        touchPoint = new Vector3();
        elapsed = 0.0;
        transitionTime = 0.5;
        activeStart = 0.5;

        leaderboardButton = new HitBox(new Rectangle(buttonX[0], 575, 72, 72));
        leaderboardButton.listener = new LeaderboardClickCallback(this);
        // achievementButton opens the achievements and shareButton the game services screen;
        // the icons drawn in render follow these fields.
        shareButton = new HitBox(new Rectangle(buttonX[3], 575, 72, 72));
        shareButton.listener = new ServiceClickCallback(this);
        achievementButton = new HitBox(new Rectangle(buttonX[1], 575, 72, 72));
        achievementButton.listener = new AchievementClickCallback(this);
        soundButton = new HitBox(new Rectangle(buttonX[2], 575, 72, 72));
        soundButton.listener = new SoundToggleCallback(this);
    }

    protected abstract void initItems();
    protected abstract void drawContent(SpriteBatch batch);

    @Override
    public void update(double delta) {
        super.update(delta);
        // Loading is polled each frame, and onShow runs once when the asset manager reports done,
        // so listOrigin, listBounds and transition exist only from then on.
        if (state == State.Loading && game.getAssetManager().update()) {
            onShow();
            state = State.TransitionIn;
        }
        else if (state == State.TransitionIn) {
            elapsed += delta;
            if (elapsed >= transitionTime) {
                state = State.Active;
                elapsed = activeStart;
            }
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        boolean isExit;
        // Back or Escape exits the app and reports the key as handled; every other key returns
        // false.
        if (Input.Keys.BACK != keycode && Input.Keys.ESCAPE != keycode) {
            isExit = false;
        } else {
            Gdx.app.exit();
            isExit = true;
        }

        return isExit;
    }

    @Override
    public final void render() {
        SpriteBatch spriteBatch = game.getBatch();
        if (state != State.Loading) {
            spriteBatch.draw(Assets.background, 0, 0);
            drawContent(spriteBatch);

            // transition is created in onShow, and the Loading check above keeps this call from
            // running before that.
            transition.update(Gdx.graphics.getDeltaTime());
            // The batch color is saved before the icon draws and restored after them.
            Color prevColor = spriteBatch.getColor();

            spriteBatch.draw(Assets.leaderboardIcon, leaderboardButton.bounds.x, 575, 72, 72);
            spriteBatch.draw(Assets.achievementIcon, achievementButton.bounds.x, 575, 72, 72);

            spriteBatch.draw(this.game.soundEnabled ? Assets.soundOnIcon : Assets.soundOffIcon, soundButton.bounds.x, 575, 72, 72);

            spriteBatch.draw(Assets.shareIcon, shareButton.bounds.x, 575, 72, 72);
            spriteBatch.setColor(prevColor);
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (button == Input.Buttons.LEFT) {
            // The current pointer position from Gdx.input is used, not the screenX and screenY
            // arguments.
            touchPoint.x = Gdx.input.getX();
            touchPoint.y = Gdx.input.getY();
            this.game.getCamera().unproject(touchPoint);
            int index;
            // Only y is tested, and the band is padded by 10 units at each end. With listTop 340
            // and one item, y 335 gives (int)(-5) / 100 = 0, so it selects row 0, while y 445
            // gives 105 / 100 = 1, which is out of range and falls through to the buttons.
            if (touchPoint.y >= listOrigin.y - 10.0f && touchPoint.y < listBounds.y + 10.0f) {
                index = (int)(touchPoint.y - listOrigin.y) / this.itemHeight;
            }
            else {
                index = selectedIndex;
            }

            if (index >= 0 && index < items.size()) {
                this.game.playClickSound();
                this.game.setScreen(items.get(index).getTarget());
            }
            else if (this.leaderboardButton.handleTouch((int)(touchPoint.x), (int)(touchPoint.y))) {
                this.game.playClickSound();
            }
            else if (this.shareButton.handleTouch((int)(touchPoint.x), (int)(touchPoint.y))) {
                this.game.playClickSound();
            }
            else if (this.achievementButton.handleTouch((int)(touchPoint.x), (int)(touchPoint.y))) {
                this.game.playClickSound();
            }
            else if (this.soundButton.handleTouch((int)(touchPoint.x), (int)(touchPoint.y))) {
                // updateSound runs after the toggle listener has flipped soundEnabled.
                this.game.updateSound();
                this.game.playClickSound();
            }
        }
        // The touch is always reported as unhandled, even when it hit an item or a button.
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public final void reset() {
        // Returning to Loading makes the next update rerun onShow and the transition once assets
        // are ready.
        state = State.Loading;
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void release() {
        this.transition = null;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The widest label, measured with menuFont, sets the list width.
        float maxsize = 0.0F;
        int len = items.size();
        for (int idx = 0; idx < len ; ++idx) {
            CharSequence txt = items.get(idx).getLabel();
            GlyphLayout tb = new GlyphLayout(Assets.menuFont, txt);
            maxsize = (tb.width > maxsize ? tb.width : maxsize);
        }

        // The list is centered on a 480-wide layout: a widest label of 200 gives an x of 140 and a
        // right edge of 340, while listBounds.y becomes listTop plus 100 per item.
        this.listOrigin = new Vector2((480.0f - maxsize) / 2.0f, listTop);
        this.listBounds = new Vector2(maxsize + this.listOrigin.x, listTop + items.size() * itemHeight);
        this.transition = new Transition(this.game);
        // This screen receives input only from this point on.
        Gdx.input.setInputProcessor(this);
    }
}
