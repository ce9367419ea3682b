/*
 * Checks the chat and error text of the claim commands by running console lines and comparing all
 * they print. A player's reply carries their bracketed name. A command the dispatcher cannot take
 * prints an Error line, and the console goes on. Within a test, earlier lines set up the owner and
 * trust that later lines rely on.
 */
package org.CaldaVik.claimyours;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;

class ClaimCommandsTest extends ServerTest {
    @Test
    void claimRefusesAClaimedChunkAndKeepsDimensionsApart() {
        // Players join in chunk [0, 0], and join and tp print nothing, so only command replies
        // appear. The nether claim succeeds because claims are kept apart by dimension.
        String printed = run("join Alice", "join Bob", "Alice /claim", "Alice /claim", "Bob /claim",
                "Alice tp 0.5 64 0.5 the_nether", "Alice /claim");
        // A refused claim names the owner by UUID, not by name, so the expected text is filled in
        // with Alice's UUID.
        assertEquals("""
                [Alice] Claimed chunk [0, 0].
                [Alice] This chunk is already claimed by you.
                [Bob] This chunk is already claimed by %s.
                [Alice] Claimed chunk [0, 0].
                """.formatted(player("Alice").getUUID()), printed);
    }

    @Test
    void unclaimReleasesOnlyTheOwnersClaim() {
        // Unclaiming a free chunk is refused first. Bob's failed unclaim leaves Alice's claim
        // whole, and her own unclaim frees it, as Bob's later claim shows.
        assertEquals("""
                [Alice] This chunk is not claimed.
                [Alice] Claimed chunk [0, 0].
                [Bob] You are not the owner of this chunk.
                [Alice] Unclaimed chunk [0, 0].
                [Bob] Claimed chunk [0, 0].
                """, run("join Alice", "join Bob", "Alice /unclaim", "Alice /claim", "Bob /unclaim", "Alice /unclaim",
                "Bob /claim"));
    }

    @Test
    void trustTellsBothPlayersAndRefusesWhatItCannotDo() {
        // Checks run in order: the chunk is claimed, the sender owns it, and the target is neither
        // the owner nor already trusted. A trust prints Alice's confirmation, then Bob's notice. A
        // name of no joined player ends in an Error line without a player prefix.
        assertEquals("""
                [Alice] This chunk is not claimed.
                [Alice] Claimed chunk [0, 0].
                [Bob] Only the claim owner can trust players here.
                [Alice] That player already owns this claim.
                [Alice] Trusted Bob in this claim.
                [Bob] You were trusted in a claim by Alice.
                [Alice] Bob is already trusted.
                Error: No player was found
                """, run("join Alice", "join Bob", "Alice /claim trust Bob", "Alice /claim", "Bob /claim trust Bob",
                "Alice /claim trust Alice", "Alice /claim trust Bob", "Alice /claim trust Bob", "Alice /claim trust Nobody"));
    }

    @Test
    void untrustTellsBothPlayersAndRefusesWhatItCannotDo() {
        // The sender's ownership is checked before the target, so Bob untrusting Alice is refused
        // as not the owner. Removing trust notifies Bob just as granting it does.
        assertEquals("""
                [Alice] This chunk is not claimed.
                [Alice] Claimed chunk [0, 0].
                [Alice] Bob is not trusted here.
                [Alice] You cannot untrust the claim owner.
                [Bob] Only the claim owner can untrust players here.
                [Alice] Trusted Bob in this claim.
                [Bob] You were trusted in a claim by Alice.
                [Alice] Removed trust for Bob in this claim.
                [Bob] Your claim trust was removed by Alice.
                """, run("join Alice", "join Bob", "Alice /claim untrust Bob", "Alice /claim", "Alice /claim untrust Bob",
                "Alice /claim untrust Alice", "Bob /claim untrust Alice", "Alice /claim trust Bob", "Alice /claim untrust Bob"));
    }

    @Test
    void claimInfoNamesTheOwnerAndSortsTrustedNamesIgnoringCase() {
        assertEquals("[Alice] This chunk is unclaimed.\n", run("join Alice", "join Bob", "join adam", "Alice /claiminfo"));
        run("Alice /claim");
        assertEquals("[Alice] Chunk owner: Alice\n[Alice] Trusted players: none\n", run("Alice /claiminfo"));
        run("Alice /claim trust Bob", "Alice /claim trust adam");
        // A trusted player may read the info. Names sort ignoring case; plain String order would
        // put Bob before adam, because uppercase B precedes lowercase a.
        assertEquals("[Bob] Chunk owner: Alice\n[Bob] Trusted players: adam, Bob\n", run("Bob /claiminfo"));
    }

    @Test
    void theConsoleAndUnknownCommandsAreRefusedAndTheConsoleGoesOn() {
        // From the console, /claim gets the same error as a bad subcommand, quoted without its
        // slash. claim trust lacks its player and so is incomplete.
        assertEquals("""
                Error: Unknown or incomplete command: claim
                Error: Unknown or incomplete command: claim trust
                Error: Unknown or incomplete command: claim bogus
                [Alice] Claimed chunk [0, 0].
                """, run("join Alice", "/claim", "Alice /claim trust", "Alice /claim bogus", "Alice /claim"));
    }

    @Test
    void offlineNamesComeFromTheUsercacheWhichIsReadAgainWhenItChanges() throws Exception {
        run("join Alice", "join Bob", "join Carl", "Alice /claim", "Alice /claim trust Bob", "Alice /claim trust Carl");
        String bob = player("Bob").getUUID().toString();
        String carl = player("Carl").getUUID().toString();
        run("leave Bob", "leave Carl");
        // The cache is read from the working directory, not the world folder, so finally deletes
        // it before later tests run.
        Path usercache = Path.of("usercache.json");
        try {
            // Only Bob is listed, so the offline Carl shows as a UUID. The reader accepts this
            // single-quoted JSON.
            Files.writeString(usercache, "[{'name': 'Bob', 'uuid': '" + bob + "'}]");
            Files.setLastModifiedTime(usercache, FileTime.fromMillis(1000));
            assertTrue(run("Alice /claiminfo").endsWith("Trusted players: " + carl + ", Bob\n"));
            // The entry with a bad UUID is skipped without failing the read. Bob's blank name is
            // not used, so he falls back to his UUID, and the name from the first file is not
            // kept.
            Files.writeString(usercache, "[{'name': 'Zed', 'uuid': 'not-a-uuid'}, {'name': ' ', 'uuid': '" + bob
                    + "'}, {'name': 'Carl', 'uuid': '" + carl + "'}]");
            // Each write gets its own modification time, so the file reads as changed.
            Files.setLastModifiedTime(usercache, FileTime.fromMillis(2000));
            assertTrue(run("Alice /claiminfo").endsWith("Trusted players: Carl, " + bob + "\n"));
        } finally {
            Files.deleteIfExists(usercache);
        }
    }
}
