/*
 * Checks that the mod loads into the server, claims a chunk and has its game mode mixin applied.
 */
package org.CaldaVik.claimyours;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import org.CaldaVik.claimyours.mixin.ServerPlayerGameModeMixin;
import org.junit.jupiter.api.Test;

class ClaimYoursTest extends ServerTest {
    @Test
    void theServerLoadsTheModAndAPlayerClaimsTheChunkTheyStandIn() {
        // Chunk coordinates floor-divide by 16: x -3 gives -1 and z 40 gives 2.
        assertEquals("[Amy] Claimed chunk [-1, 2].\n", run("join Amy", "Amy tp -3 64 40", "Amy /claim"));
        assertTrue(MinecraftServer.mixins().contains(ServerPlayerGameModeMixin.class));
    }
}
