package go.play.matchx.common.screen;

/**
 * States of the pause table.
 */
public enum PauseTable$State {
	RequestPlayerName, ShowScores,
}
