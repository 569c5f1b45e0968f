package go.play.matchx.common;

/**
 * A menu entry: its text and the name of the screen it opens.
 */
public final class MenuItem {
    private final String label;
    /**
     * setScreen treats any name it does not know as the level screen, so an unknown target opens
     * that.
     */
    private final String target;

    public MenuItem(String label, String target) {
        this.label = label;
        this.target = target;
    }

    public String getLabel() {
        return label;
    }

    public String getTarget() {
        return target;
    }
}
