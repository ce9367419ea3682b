// Stand-in for Minecraft's Projectile: an entity shot by its owner.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class Projectile extends Entity {
    private final Entity owner;

    public Projectile(Entity owner) {
        super(owner.level(), UUID.randomUUID());
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }
}
