// Stand-in for Minecraft's InteractionResult: SUCCESS, FAIL, or PASS to let the next handler decide.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, FAIL, PASS
}
