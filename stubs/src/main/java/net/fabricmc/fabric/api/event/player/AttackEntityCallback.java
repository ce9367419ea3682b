// Stand-in for Fabric API's AttackEntityCallback: asked when a player attacks an entity.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public interface AttackEntityCallback {
    Event<AttackEntityCallback> EVENT = new Event<>(event -> (player, level, hand, entity, hitResult) ->
            event.first(listener -> listener.interact(player, level, hand, entity, hitResult), InteractionResult.PASS));

    /**
     * The last parameter is a plain HitResult here; in Fabric API it is a nullable
     * EntityHitResult.
     */
    InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, HitResult hitResult);
}
