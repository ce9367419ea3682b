/*
 * Checks that a player who is neither the owner nor trusted is refused breaking, placing, buckets,
 * melee, interaction and shooting inside a claim, and that trust lifts each refusal. A refused
 * action prints a denial before its result. The denial is throttled per player to once in 20
 * ticks.
 */
package org.CaldaVik.claimyours;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerTest {
    private static final String DENIED = "You cannot edit in a claimed chunk.";

    /**
     * Owen claims chunk [0, 0] at the spawn; the intruder stands outside it, at 18 64 3.
     */
    private void claimWithIntruder(String intruder) {
        run("join Owen", "Owen /claim", "join " + intruder, intruder + " tp 18 64 3");
    }

    @Test
    void everyEditInAClaimIsRefusedUntilTheOwnerTrusts() {
        claimWithIntruder("Ivy");
        // Each row holds the item in hand, the action, its result while untrusted and its result
        // once trusted. The west face of the block at x 16 aims at x 15, inside the claim, so a
        // placement from outside is refused. The water bucket passes useItemOn but fails at
        // useItem. The attack costs 1 health and the shot 3.
        String[][] steps = {
            {"stone", "Ivy break 3 64 3", "false", "true"},
            {"stone", "Ivy use 3 64 3 up", "useItemOn FAIL", "useItemOn PASS, useItem SUCCESS"},
            {"stone", "Ivy use 16 64 3 west", "useItemOn FAIL", "useItemOn PASS, useItem SUCCESS"},
            {"water_bucket", "Ivy use 16 64 3 west", "useItemOn PASS, useItem FAIL", "useItemOn PASS, useItem SUCCESS"},
            {"stone", "Ivy attack Owen", "hurt false, health 20.0", "hurt true, health 19.0"},
            {"stone", "Ivy interact Owen", "FAIL", "PASS"},
            {"stone", "Ivy shoot Owen", "hurt false, health 20.0", "hurt true, health 17.0"},
        };
        for (String[] step : steps) {
            assertEquals("[Ivy] " + DENIED + "\n" + step[1] + ": " + step[2] + "\n", run("Ivy hold " + step[0], step[1]));
            // Twenty ticks clear the throttle, so every row prints its denial.
            ticks(20);
        }
        // At x 20 the west neighbour is x 19, still outside the claim, so the bucket works and no
        // denial is printed.
        assertEquals("Ivy use 20 64 3 west: useItemOn PASS, useItem SUCCESS\n", run("Ivy hold water_bucket", "Ivy use 20 64 3 west"));
        run("Owen /claim trust Ivy");
        for (String[] step : steps) {
            assertEquals(step[1] + ": " + step[3] + "\n", run("Ivy hold " + step[0], step[1]));
        }
    }

    @Test
    void theMixinRefusesABucketPassedToUseItemWhateverTheHandHolds() {
        claimWithIntruder("Max");
        ServerPlayer max = player("Max");
        run("Max hold stone", "Max use 16 64 3 west");
        // The hand holds stone, yet a lava bucket passed straight to useItem is refused, so the
        // check uses the given stack.
        assertEquals(InteractionResult.FAIL,
                max.gameMode.useItem(max, max.level(), new ItemStack(Items.LAVA_BUCKET), InteractionHand.MAIN_HAND));
    }

    @Test
    void ownersUnclaimedChunksAndEmptyBucketsOnTheOutsideAreAllowed() {
        claimWithIntruder("Una");
        // An empty bucket aimed into the claim is allowed, unlike the water bucket.
        assertEquals("""
                Owen break 3 64 3: true
                Una break 20 64 3: true
                Una use 16 64 3 west: useItemOn PASS, useItem SUCCESS
                """, run("Owen break 3 64 3", "Una break 20 64 3", "Una hold bucket", "Una use 16 64 3 west"));
    }

    @Test
    void aNegativeBlockCoordinateLiesInTheNegativeChunk() {
        // x -0.5 lies in chunk -1, so Nell claims [-1, 0]. Block x -1 floors to chunk -1, not to 0
        // as truncation would give. The denial line is stripped so only the results are compared.
        run("join Nell", "Nell tp -0.5 64 3", "Nell /claim", "join Ned");
        assertEquals("Ned break -1 64 3: false\nNed break 0 64 3: true\n", run("Ned break -1 64 3", "Ned break 0 64 3")
                .replace("[Ned] " + DENIED + "\n", ""));
    }

    @Test
    void damageIsCheckedForAProjectilesOwnerButNeverForSelfDamage() {
        claimWithIntruder("Pia");
        ServerPlayer owen = player("Owen");
        // A projectile's owner counts as the attacker, so Pia's shot from outside is refused. A
        // source with no entity is let through, and Pia can still hurt herself while standing
        // inside the claim.
        assertFalse(owen.hurtServer(owen.level(), new DamageSource(new Projectile(player("Pia")), null), 1.0F));
        assertTrue(owen.hurtServer(owen.level(), new DamageSource(null, null), 1.0F));
        assertEquals("Pia shoot Pia: hurt true, health 18.0\n", run("Pia tp 3 64 3", "Pia shoot Pia"));
    }

    @Test
    void theDenialMessageComesAtMostOnceIn20Ticks() {
        claimWithIntruder("Cole");
        // The second break in the same tick prints nothing. After 19 ticks the third still prints
        // nothing, and after one more tick the fourth prints, giving 2.
        run("Cole break 3 64 3", "Cole break 3 64 3");
        ticks(19);
        run("Cole break 3 64 3");
        ticks(1);
        run("Cole break 3 64 3");
        assertEquals(2, player("Cole").messages.stream().filter(DENIED::equals).count());
    }
}
