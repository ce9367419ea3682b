// Stand-in for Minecraft's ChunkPos: the position of a 16 by 16 column of blocks.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
}
