// Stand-in for Minecraft's dedicated server start: a console that drives the stand-in server in ./world, one line
// a step, from standard input; stop or the end of input saves and ends.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Objects;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionResult.PASS;

public class Main {
    public static void main(String[] args) throws IOException {
        // The world folder is always ./world, whatever the arguments; the game's server takes it
        // from server.properties or the --world option.
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            run(server, line.trim());
        }
        server.saveAll();
    }

    /**
     * Runs one console line; an error is printed, and the console goes on.
     */
    public static void run(MinecraftServer server, String line) {
        String[] words = line.split("\\s+");
        try {
            if (line.contains("/")) {
                ServerPlayer player = line.startsWith("/") ? null : player(server, words[0]);
                server.dispatcher.execute(line.substring(line.indexOf('/') + 1), new CommandSourceStack(server, player));
            } else if (words[0].equals("tick")) {
                // Time moves only through tick lines, one server tick each; the game's server
                // ticks by itself, about twenty times a second.
                tick(server, Integer.parseInt(words[1]));
            } else if (words[0].equals("save")) {
                server.saveAll();
            } else if (words[0].equals("join")) {
                server.getPlayerList().getPlayers().add(new ServerPlayer(server, words[1]));
            } else if (words[0].equals("leave")) {
                server.getPlayerList().getPlayers().remove(player(server, words[1]));
            } else if (!line.isEmpty()) {
                act(server, player(server, words[0]), words, line);
            }
        } catch (CommandSyntaxException | RuntimeException | ReflectiveOperationException e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    private static void act(MinecraftServer server, ServerPlayer player, String[] words, String line) throws ReflectiveOperationException {
        ItemStack stack = player.getItemInHand(MAIN_HAND);
        BlockPos pos = words[1].matches("break|use") ? new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])) : null;
        ServerPlayer other = words.length == 3 && !words[1].equals("hold") ? player(server, words[2]) : null;
        String result = switch (words[1]) {
            case "tp" -> {
                player.teleportTo(words.length > 5 ? server.getLevel(Level.dimensionKey(words[5])) : player.level(),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                yield null;
            }
            case "hold" -> {
                player.setItemInHand(MAIN_HAND, new ItemStack((Item) Items.class.getField(words[2].toUpperCase()).get(null)));
                yield null;
            }
            case "break" -> String.valueOf(player.gameMode.destroyBlock(pos));
            case "use" -> {
                // A right click: the block is used first, and the item when nothing took the click.
                player.lastClicked = new BlockHitResult(pos, Direction.valueOf(words[5].toUpperCase()));
                InteractionResult onBlock = player.gameMode.useItemOn(player, player.level(), stack, MAIN_HAND, player.lastClicked);
                yield "useItemOn " + onBlock + (onBlock != PASS ? "" : ", useItem " + player.gameMode.useItem(player, player.level(), stack, MAIN_HAND));
            }
            // An attack always deals 1 point, and only when the attack listeners pass; in the
            // game, the damage follows the held item and the player's attack attributes.
            case "attack" -> "hurt " + (AttackEntityCallback.EVENT.invoker().interact(player, player.level(), MAIN_HAND, other, null) == PASS
                    && other.hurtServer(other.level(), new DamageSource(player, player), 1.0F)) + ", health " + other.getHealth();
            case "interact" -> String.valueOf(UseEntityCallback.EVENT.invoker().interact(player, player.level(), MAIN_HAND, other, null));
            case "shoot" -> "hurt " + other.hurtServer(other.level(), new DamageSource(new Projectile(player), player), 2.0F)
                    + ", health " + other.getHealth();
            default -> throw new IllegalArgumentException("Unknown console line: " + line);
        };
        if (result != null) {
            System.out.println(line + ": " + result);
        }
    }

    private static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            double[] range = player.particleRange;
            System.out.println(player.getName().getString() + " received " + (player.particles == 0 ? "no particles"
                    : player.particles + " particles, x " + range[0] + " to " + range[3] + ", y " + range[1] + " to "
                    + range[4] + ", z " + range[2] + " to " + range[5]));
            player.particles = 0;
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        return Objects.requireNonNull(server.getPlayerList().getPlayerByName(name), "No player named " + name);
    }
}
