/*
 * Checks the particle wall that /claim show and /claiminfo draw along the chunk border, using the
 * per-player totals that the tick command prints.
 */
package org.CaldaVik.claimyours;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VisualizationTest extends ServerTest {
    /**
     * At x 40, z -5 the chunk spans x 32 to 47 and z -16 to -1, so the wall runs through the edge
     * block centres.
     */
    private static final String WALL = " particles, x 32.5 to 47.5, y 70.2 to 78.2, z -15.5 to -0.5\n";

    @Test
    void claimShowDrawsTheWallForTenSecondsAndClaimInfoDrawsItToo() {
        // One draw is 576 particles, made every other tick: 200 ticks give 100 draws, 57600 in
        // all, and then the wall stops.
        assertEquals("[Vera] Showing claim border wall for 10 seconds.\nVera received 57600" + WALL
                + "Vera received no particles\n", run("join Vera", "Vera tp 40 70 -5", "Vera /claim show", "tick 200", "tick 20"));
        assertEquals("[Vera] This chunk is unclaimed.\nVera received no particles\n", run("Vera /claiminfo", "tick 10"));
        assertEquals("Vera received 2880" + WALL, run("Vera /claim", "Vera /claiminfo", "tick 10").replaceAll("\\[Vera].*\n", ""));
    }

    @Test
    void onlyTheViewerInItsDimensionSeesTheWall() {
        // Xia's show ends when she leaves. Wes sees nothing from the nether.
        run("join Wes", "join Xia", "Wes tp 40 70 -5", "Wes /claim show", "Xia /claim show", "leave Xia");
        assertEquals("Wes received 576" + WALL, run("tick 1"));
        assertEquals("Wes received no particles\n", run("Wes tp 40 70 -5 the_nether", "tick 10"));
        assertEquals("Wes received 1728" + WALL + "Xia received no particles\n", run("Wes tp 40 70 -5 overworld", "join Xia", "tick 6"));
    }

    @Test
    void aNewShowReplacesTheOldOne() {
        run("join Yan", "Yan /claim show", "Yan tp 40 70 -5", "Yan /claim show");
        assertEquals("Yan received 576" + WALL, run("tick 1"));
    }
}
