// Stand-in for Minecraft's ServerPlayer: an online player who keeps the messages and particles sent to them.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode;
    public final List<String> messages = new ArrayList<>();
    /** The block last clicked, which pick returns while it is within reach. */
    public BlockHitResult lastClicked;
    public int particles;
    /** The least x, y and z of the particles received, then the greatest. */
    public final double[] particleRange = new double[6];

    public ServerPlayer(MinecraftServer server, String name) {
        super(server.overworld(), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        setPos(0.5, 64, 0.5);
        gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z) {
        this.level = level;
        gameMode.level = level;
        setPos(x, y, z);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
        System.out.println("[" + getName().getString() + "] " + message.getString());
    }

    public void receiveParticles(int count, double x, double y, double z) {
        double[] at = {x, y, z};
        for (int i = 0; i < 3; i++) {
            particleRange[i] = particles == 0 ? at[i] : Math.min(particleRange[i], at[i]);
            particleRange[i + 3] = particles == 0 ? at[i] : Math.max(particleRange[i + 3], at[i]);
        }
        particles += count;
    }

    /**
     * The stand-in for the game's ray cast from the eyes: the block last clicked, when its centre is within reach.
     */
    public HitResult pick(double hitDistance, float partialTicks, boolean hitFluids) {
        if (lastClicked == null) {
            return new HitResult();
        }
        double dx = lastClicked.getBlockPos().getX() + 0.5 - x;
        double dy = lastClicked.getBlockPos().getY() + 0.5 - (y + 1.62);
        double dz = lastClicked.getBlockPos().getZ() + 0.5 - z;
        return dx * dx + dy * dy + dz * dz <= hitDistance * hitDistance ? lastClicked : new HitResult();
    }
}
