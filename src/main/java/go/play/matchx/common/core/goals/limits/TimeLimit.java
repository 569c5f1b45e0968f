/*
 * Counts down a time allowance in milliseconds and keeps an m:ss text for display. reset and spend
 * rebuild the text every time, while tick rebuilds it only when the whole-second value changes.
 */
package go.play.matchx.common.core.goals.limits;

/**
 * Limit on time in milliseconds, shown as m:ss.
 */
public final class TimeLimit implements Allowance {

    private long remaining;
    private long total;
    private String text;

    public TimeLimit(long initial) {
        this.total = initial;
        this.reset();
        this.text = formatTime();
    }

    private String formatTime() {
        if (remaining < 0) return "0:00";
        // With 75500 ms left, minutes is 1 and seconds is (75500 - 60000) / 1000 = 15, shown as
        // 1:15. With 5000 ms left, the text is 0:05.
        int minutes = (int) (remaining / 60000);
        int seconds = (int) ((remaining - 60000 * minutes) / 1000);
        return minutes + (seconds < 10 ? ":0" + seconds : ":" + seconds);
    }

    @Override
    public final int spend() {
        // Uses up at most 6000 ms and reports it in whole 2000 ms units, rounded down. A full 6000
        // gives 3, and 3500 left gives 1 and leaves 0.
        final int s = (int) Math.min(6000, remaining);
        remaining = Math.max(0, remaining - s);
        text = formatTime();
        return s / 2000;
    }

    // the text is only rebuilt when a whole second is crossed
    @Override
    public final void tick(long delta) {
        // Compares whole seconds before and after the change. From 3200 with delta 300 it goes
        // from 3 to 2, so the text is rebuilt. From 3900 with delta 100 it stays at 3, so the text
        // is kept.
        boolean secondCrossed = (int) (remaining) / 1000 != (int) (remaining - delta) / 1000;
        remaining -= delta;
        if (secondCrossed) text = formatTime();
    }

    @Override
    public final boolean isUnlimited() {
        return total == -1L;
    }

    @Override
    public final void reset() {
        remaining = total;
        text = formatTime();
    }

    @Override
    public final boolean isDone() {
        return remaining <= 0;
    }

    @Override
    public final long getCurrent() {
        return remaining;
    }

    @Override
    public final long getTotal() {
        return total;
    }

    @Override
    public final String getText() {
        return text;
    }
}
