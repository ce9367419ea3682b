/*
 * Checks that the save console command writes claims, owner names and trust to the world's JSON
 * file and that they are read back. It also checks that an older flat form of that file is still
 * understood. Tests parse the saved file with Gson to inspect its layout.
 */
package org.CaldaVik.claimyours;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class PersistenceTest extends ServerTest {
    private Path claimsFile() {
        return world.resolve("data/claim-yours/chunk_claims.json");
    }

    private JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(claimsFile())).getAsJsonObject();
    }

    @Test
    void claimsNamesAndTrustAreThereAfterARestart() {
        run("join Alice", "join Bob", "Alice /claim", "Alice /claim trust Bob", "save");
        // A new server over the same world folder stands for a restart. Alice never rejoins, yet
        // her name comes back from the saved file.
        server = new MinecraftServer(world);
        assertEquals("[Bob] Chunk owner: Alice\n[Bob] Trusted players: Bob\n", run("join Bob", "Bob /claiminfo"));
    }

    @Test
    void aLegacyFlatFileIsHonouredAndSavedInTheStructuredForm() throws Exception {
        run("join Alice", "join Bob");
        Files.createDirectories(claimsFile().getParent());
        // The flat form maps a dimension-and-chunk string to an owner UUID. The file is written
        // after the server has started, and the claim is still seen.
        Files.writeString(claimsFile(), "{\"ResourceKey[minecraft:dimension / minecraft:overworld]:0,0\": \""
                + player("Alice").getUUID() + "\"}");
        assertEquals("[Bob] You are not the owner of this chunk.\n[Alice] Chunk owner: Alice\n[Alice] Trusted players: none\n",
                run("Bob /unclaim", "Alice /claiminfo", "save"));
        assertEquals("Alice", saved().getAsJsonObject("owner_names").entrySet().iterator().next().getValue().getAsString());
        assertEquals("[Alice] Unclaimed chunk [0, 0].\n", run("Alice /unclaim"));
    }

    @Test
    void untrustingTheLastTrustedPlayerLeavesNoEmptyList() throws Exception {
        run("join Alice", "join Bob", "Alice /claim", "Alice /claim trust Bob", "Alice /claim untrust Bob", "save");
        // An empty trust list is dropped from the file rather than saved empty.
        assertFalse(saved().has("trusted_players"));
    }
}
