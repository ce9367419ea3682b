// Stand-in for Minecraft's LivingEntity: an entity with health, hurt only when ALLOW_DAMAGE allows it.
package net.minecraft.world.entity;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20.0F;

    public LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    public float getHealth() {
        return health;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        // Plain subtraction, even below zero; the game applies armour and a hurt cooldown, and
        // kills at zero.
        health -= amount;
        return true;
    }
}
