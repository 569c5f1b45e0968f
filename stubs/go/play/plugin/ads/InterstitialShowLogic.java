package go.play.plugin.ads;

/**
 * Stand-in (stubs/): the rule the ad plugin asks before it shows an interstitial, as the maker's
 * unpublished ad plugin takes it.
 */
public interface InterstitialShowLogic {
    boolean shouldShow(String placement);
}
