// Stand-in for Minecraft's Items: the items that the console can put in a player's hand.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item();
    public static final Item STONE = new Item();
    public static final Item BUCKET = new BucketItem();
    public static final Item WATER_BUCKET = new BucketItem();
    public static final Item LAVA_BUCKET = new BucketItem();
}
