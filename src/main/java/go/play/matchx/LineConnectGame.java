package go.play.matchx;

import go.play.services.GameServices;

/**
 * The app's game: pieces are cleared by connecting lines of the same colour.
 */
public final class LineConnectGame extends AbstractMainGame {
    public LineConnectGame(GameServices gameServices) {
        super(gameServices);
        // Set here so that create() builds the line-connect level screen.
        gameType = Type.gmMatch3LineConnect;
    }
}
