// Stand-in for Fabric API's UseItemCallback: asked when a player uses the item in hand.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface UseItemCallback {
    Event<UseItemCallback> EVENT = new Event<>(event -> (player, level, hand) ->
            event.first(listener -> listener.interact(player, level, hand), InteractionResult.PASS));

    InteractionResult interact(Player player, Level level, InteractionHand hand);
}
