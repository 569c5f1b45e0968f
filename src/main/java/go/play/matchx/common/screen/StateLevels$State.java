package go.play.matchx.common.screen;

/**
 * States of the level selection screen.
 */
public enum StateLevels$State {
	/**
	 * TransitionOut is listed here but update() does nothing in it.
	 */
	Loading, TransitionIn, Active, TransitionOut,
}
