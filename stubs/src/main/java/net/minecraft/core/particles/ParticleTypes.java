// Stand-in for Minecraft's ParticleTypes: the particles that the mod sends.
package net.minecraft.core.particles;

public enum ParticleTypes {
    END_ROD
}
