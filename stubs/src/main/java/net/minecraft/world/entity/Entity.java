// Stand-in for Minecraft's Entity: a UUID, a level and a position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class Entity {
    private final UUID uuid;
    protected Level level;
    protected double x;
    protected double y;
    protected double z;

    /**
     * The UUID comes from the caller; the game's entities take a type and a level, and pick a
     * random UUID.
     */
    public Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public double getY() {
        return y;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ChunkPos chunkPosition() {
        BlockPos pos = blockPosition();
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
