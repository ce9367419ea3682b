// Stand-in for Fabric API's PlayerBlockBreakEvents: BEFORE, asked before a player breaks a block.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = new Event<>(event -> (level, player, pos, state, blockEntity) ->
            event.first(listener -> listener.beforeBlockBreak(level, player, pos, state, blockEntity), true));

    @FunctionalInterface
    public interface Before {
        /**
         * The state and block entity are typed Object here, where Fabric API takes a BlockState
         * and a nullable BlockEntity.
         */
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, Object state, Object blockEntity);
    }
}
