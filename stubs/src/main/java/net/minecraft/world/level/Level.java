// Stand-in for Minecraft's Level: a world, known by its dimension key.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Represents a world identified only by its dimension key, with a fixed server-side flag.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");

    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public static ResourceKey<Level> dimensionKey(String name) {
        return new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "dimension"),
                Identifier.fromNamespaceAndPath("minecraft", name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Always false in this stub, unlike Minecraft, where client levels return true.
     */
    public boolean isClientSide() {
        return false;
    }
}
