// Stand-in for Fabric API's CommandRegistrationCallback: fired into each server's command dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(event -> (dispatcher, registryAccess, environment) ->
            event.first(listener -> {
                listener.register(dispatcher, registryAccess, environment);
                return true;
            }, true));

    /**
     * Fabric types the last two CommandBuildContext and Commands.CommandSelection, not Object.
     */
    void register(CommandDispatcher<CommandSourceStack> dispatcher, Object registryAccess, Object environment);
}
