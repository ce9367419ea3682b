// Stand-in for Minecraft's BucketItem: an empty or filled bucket.
package net.minecraft.world.item;

public class BucketItem extends Item {
}
