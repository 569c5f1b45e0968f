/*
 * Holds every texture region, sprite, font and sound as static fields, filled by load and read
 * directly by the screens. load must run once, before any field is read, since region and sound
 * use the manager it stores. Each file is queued and then waited for at once, so load blocks until
 * everything is in memory. Several fields are aliases of one region object rather than separate
 * loads.
 */
package go.play.matchx.helper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The art, fonts and sounds the screens draw and play, loaded through the game's AssetManager
 * from gfx/ and sfx/, and fonts/. Regions are flipped for the y-down camera.
 */
public final class Assets {
    public static TextureRegion background, levelsBackground, title, logo, menuButton, retryButton,
        nextButton, backIcon, leaderboardIcon, achievementIcon, shareIcon, soundOnIcon, soundOffIcon;
    public static TextureRegion redPiece, orangePiece, bluePiece, purplePiece, greenPiece, whitePiece,
        cyanPiece, yellowPiece;
    public static TextureRegion redPieceHighlight, orangePieceHighlight, bluePieceHighlight,
        purplePieceHighlight, greenPieceHighlight, whitePieceHighlight;
    public static TextureRegion redBoost1, redBoost11, redBoost2, orangeBoost1, orangeBoost11,
        orangeBoost2, blueBoost1, blueBoost11, blueBoost2, purpleBoost1, purpleBoost11, purpleBoost2,
        greenBoost1, greenBoost11, greenBoost2, whiteBoost1, whiteBoost11, whiteBoost2, boost3Piece;
    public static TextureRegion downPiece1, downPiece2, downPiece3, down1Image, down2Image,
        fixedTile1, fixedTile2, fixedTile3, obstacleTile, boost1Image, lockTile;
    public static TextureRegion selectionFrame, hintImage, tapHint, chainLink, chainGlow, lineBeam,
        colorSpark, targetStar, targetMarker;
    public static TextureRegion starOn, starOff, pageDot, pageDotActive, levelTile, lockedTile,
        progressBarBack, progressBarFill, smallGoalIcon, largeGoalIcon, defaultGoalIcon,
        pausePanel, guidePanel;
    /**
     * Sprites rather than bare regions, since a Sprite carries its own position, scale and colour
     * for tweens to change.
     */
    public static Sprite targetBanner, targetDoneBanner;
    public static BitmapFont hudFont, menuFont, scoreFont, targetFont, textFont, titleFont, smallFont;
    public static Sound clickSound, tapSound, comboSound1, comboSound2, comboSound3;

    /**
     * Set by load; region and sound read it.
     */
    private static AssetManager manager;

    private Assets() {
    }

    public static void load(AssetManager assetManager) {
        manager = assetManager;
        // Aliases come after the region they copy; an alias assigned earlier would hold null.
        background = region("background");
        // Shares background's region object, so no second file is loaded and a change to one is
        // seen through the other.
        levelsBackground = background;
        title = region("title");
        logo = region("logo");
        menuButton = region("menu");
        retryButton = region("retry");
        nextButton = region("next");
        backIcon = region("back");
        leaderboardIcon = region("rank");
        achievementIcon = region("awards");
        shareIcon = region("share");
        soundOnIcon = region("sound_on");
        soundOffIcon = region("sound_off");

        redPiece = region("red");
        orangePiece = region("orange");
        bluePiece = region("blue");
        purplePiece = region("purple");
        greenPiece = region("green");
        whitePiece = region("white");
        cyanPiece = region("cyan");
        yellowPiece = region("yellow");
        redPieceHighlight = region("red_light");
        orangePieceHighlight = region("orange_light");
        bluePieceHighlight = region("blue_light");
        purplePieceHighlight = region("purple_light");
        greenPieceHighlight = region("green_light");
        whitePieceHighlight = region("white_light");
        redBoost1 = region("red_boost1");
        redBoost11 = region("red_boost11");
        redBoost2 = region("red_boost2");
        orangeBoost1 = region("orange_boost1");
        orangeBoost11 = region("orange_boost11");
        orangeBoost2 = region("orange_boost2");
        blueBoost1 = region("blue_boost1");
        blueBoost11 = region("blue_boost11");
        blueBoost2 = region("blue_boost2");
        purpleBoost1 = region("purple_boost1");
        purpleBoost11 = region("purple_boost11");
        purpleBoost2 = region("purple_boost2");
        greenBoost1 = region("green_boost1");
        greenBoost11 = region("green_boost11");
        greenBoost2 = region("green_boost2");
        whiteBoost1 = region("white_boost1");
        whiteBoost11 = region("white_boost11");
        whiteBoost2 = region("white_boost2");
        boost3Piece = region("color_boost");

        downPiece1 = region("down1");
        downPiece2 = region("down2");
        downPiece3 = region("down3");
        // Aliases of the down pieces, not new loads.
        down1Image = downPiece1;
        down2Image = downPiece2;
        fixedTile1 = region("fixed1");
        fixedTile2 = region("fixed2");
        fixedTile3 = region("fixed3");
        obstacleTile = region("silt");
        // Alias of the silt region.
        boost1Image = obstacleTile;
        lockTile = region("lock");

        selectionFrame = region("selection");
        hintImage = region("hint");
        // tapHint shares hintImage's region.
        tapHint = hintImage;
        chainLink = region("link");
        chainGlow = region("glow");
        lineBeam = region("beam");
        colorSpark = region("spark");
        targetStar = region("target_star");
        // targetMarker shares targetStar's region.
        targetMarker = targetStar;

        starOn = region("star_on");
        starOff = region("star_off");
        pageDot = region("page_dot");
        pageDotActive = region("page_dot_active");
        levelTile = region("level_tile");
        lockedTile = region("locked_tile");
        progressBarBack = region("bar_back");
        progressBarFill = region("bar_fill");
        // Goal icons reuse regions already loaded: silt, first down piece and lit star.
        smallGoalIcon = obstacleTile;
        largeGoalIcon = downPiece1;
        defaultGoalIcon = starOn;
        pausePanel = region("pause_panel");
        guidePanel = region("guide_panel");
        // Each banner is a new Sprite over a region that is already flipped, so it inherits the
        // flip.
        targetBanner = new Sprite(region("target_banner"));
        targetDoneBanner = new Sprite(region("done_banner"));

        // the HUD draws at scales of 0.5 to 0.7: DejaVu Sans Bold at 36 px, a copy of the
        // machine's font, keeps that readable
        hudFont = new BitmapFont(Gdx.files.internal("fonts/hud.fnt"), true);
        hudFont.getData().setScale(0.6f);
        // Each of these is a separate copy of libGDX's built-in font, differing only in scale,
        // e.g. 2 doubles the glyph size.
        menuFont = font(2f);
        scoreFont = font(1.2f);
        targetFont = font(2f);
        textFont = font(1.6f);
        titleFont = font(2.2f);
        smallFont = font(1.3f);

        clickSound = sound("click");
        tapSound = sound("tap");
        comboSound1 = sound("combo1");
        comboSound2 = sound("combo2");
        comboSound3 = sound("combo3");
    }

    private static TextureRegion region(String name) {
        // Paths follow one pattern: "red" becomes gfx/red.png.
        String file = "gfx/" + name + ".png";
        manager.load(file, Texture.class);
        // finishLoadingAsset blocks until this one file has loaded and returns its Texture, so the
        // region is usable as soon as region returns.
        TextureRegion region = new TextureRegion(manager.<Texture>finishLoadingAsset(file));
        // Flipped vertically for the y-down camera; without it every image would be drawn upside
        // down.
        region.flip(false, true);
        return region;
    }

    // libGDX's own font, flipped for the y-down camera
    private static BitmapFont font(float scale) {
        BitmapFont font = new BitmapFont(true);
        // Scale multiplies glyph size; 1 is the font's own size.
        font.getData().setScale(scale);
        return font;
    }

    private static Sound sound(String name) {
        // Sounds use sfx/<name>.wav, e.g. "click" becomes sfx/click.wav.
        String file = "sfx/" + name + ".wav";
        manager.load(file, Sound.class);
        // Blocks until the sound is loaded, as region does for textures.
        return manager.finishLoadingAsset(file);
    }
}
