/*
 * Builds a static lookup from each Boost ordinal to a case number from 1 to 4 for four listed
 * boosts; every other Boost keeps 0.
 */
package go.play.matchx.catalog.match3.chain;

import go.play.matchx.common.core.Piece.Boost;

// Maps Boost ordinals to the case numbers of a switch over Boost.
final class BoostOrdinalMap {
    static final int[] caseNumbers = new int[Boost.values().length];

    static {
        // Each entry has its own try, so a missing constant leaves only its own slot at 0.
        try {
            caseNumbers[Boost.stBoost1.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            caseNumbers[Boost.stBoost11.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            caseNumbers[Boost.stBoost2.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            caseNumbers[Boost.stBoost3.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
