// Stand-in for Minecraft's dedicated server, doing the Fabric loader's part too: it loads the mods on the class
// path, and holds an overworld and a nether, the players and the command dispatcher.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private static List<Class<?>> mixins;

    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Path worldFolder) {
        // Only the overworld and the nether exist here; the game's server also creates the End.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder.resolve("data")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldFolder.resolve("DIM-1/data")));
        loadMods();
        // Registration gets null for the build context and the environment, where Fabric API
        // passes real values.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
    }

    /**
     * The mixin classes that the loaded mods' configs name.
     */
    public static List<Class<?>> mixins() {
        return mixins;
    }

    /**
     * Once a JVM, as the Fabric loader does: keeps the mixins of each fabric.mod.json on the class path, then
     * calls its main entrypoints.
     */
    private static synchronized void loadMods() {
        if (mixins != null) {
            return;
        }
        mixins = new ArrayList<>();
        ClassLoader loader = MinecraftServer.class.getClassLoader();
        try {
            for (URL modFile : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject mod = read(modFile);
                for (JsonElement configName : mod.getAsJsonArray("mixins")) {
                    JsonObject config = read(loader.getResource(configName.getAsString()));
                    for (JsonElement mixin : config.getAsJsonArray("mixins")) {
                        // The mixins are only collected as classes, not applied to bytecode;
                        // ServerPlayerGameMode calls their HEAD injectors itself.
                        mixins.add(Class.forName(config.get("package").getAsString() + "." + mixin.getAsString()));
                    }
                }
                for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }

    private static JsonObject read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public void tick() {
        levels.values().forEach(ServerLevel::tick);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void saveAll() {
        levels.values().forEach(level -> level.getDataStorage().save());
    }
}
