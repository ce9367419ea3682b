// Stand-in for Minecraft's Player: a named living entity with an item in hand.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Component name;
    private ItemStack mainHandItem = new ItemStack(Items.AIR);

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = Component.literal(name);
    }

    public Component getName() {
        return name;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHandItem : new ItemStack(Items.AIR);
    }

    /**
     * The hand is ignored, so an off-hand item lands in the main hand; the game keeps each hand
     * separately.
     */
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        mainHandItem = stack;
    }
}
