package go.play.matchx.common.screen;

/**
 * States of the guide table.
 */
public enum GuideTable$State {
	RequestPlayerName, ShowScores,
}
