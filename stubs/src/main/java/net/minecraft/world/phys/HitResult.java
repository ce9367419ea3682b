// Stand-in for Minecraft's HitResult: what a ray cast hit; a plain one hit nothing.
package net.minecraft.world.phys;

public class HitResult {
}
