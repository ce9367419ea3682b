// Stand-in for Minecraft's ResourceKey: the key of an entry in a registry, such as a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier location) {
    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
