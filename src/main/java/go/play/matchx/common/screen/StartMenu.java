/*
 * Main menu screen built on StateMenu: it offers a single Play item that opens StateLevels, draws
 * the title and a logo over the shared background, and once shown keeps the logo pulsing with an
 * endless yoyo tween.
 */
package go.play.matchx.common.screen;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import go.play.matchx.AbstractMainGame;
import go.play.matchx.common.MenuItem;
import go.play.matchx.helper.Assets;

import java.util.ArrayList;

public final class StartMenu extends StateMenu
{
    Sprite logo;

    public StartMenu(AbstractMainGame game) {
        super(game);
    }

    @Override
    protected final void initItems() {
        // create main menu
        this.items = new ArrayList<MenuItem>();
        this.items.add(new MenuItem(this.settings.getText("Play"), "StateLevels"));
    }

    @Override
    protected final void drawContent(SpriteBatch spriteBatch) {
        // A title wider than 300 pixels is drawn at x 0; a narrower one is drawn at x 100.
        spriteBatch.draw(Assets.title, Assets.title.getRegionWidth() > 300 ? 0 : 100, 30);
        this.logo.draw(spriteBatch);
    }

    @Override
    public final void update(double delta)
    {
        super.update(delta);
    }

    @Override
    public final void onShow()
    {
        super.onShow();
        this.logo = new Sprite(Assets.logo);
        // The x is centered using the menu button's width rather than the logo's, on a 480-wide
        // layout.
        this.logo.setPosition((480 - Assets.menuButton.getRegionWidth()) / 2, this.listOrigin.y);
        // Tween type 3 scales toward 1.04 by 1.02 over 0.9 seconds; repeatYoyo(-1) repeats
        // forever.
        Tween.to(this.logo, 3, 0.9F).target(1.04F, 1.02F).repeatYoyo(-1, 0.0F).start(this.tweenManager);
    }
}
