/*
 * Stops players from editing claimed chunks by running checks at the start of three
 * ServerPlayerGameMode methods: breaking a block, using an item on a block, and using a held item.
 * Each hook asks ClaimYours whether the action is allowed; on refusal it notifies the player and
 * cancels the original method with a failing return value, so the game's own handling never runs.
 */
package org.CaldaVik.claimyours.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.CaldaVik.claimyours.ClaimYours;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
public class ServerPlayerGameModeMixin {
    /**
     * Shadowed from the target class so the break hook can read the game mode's own player and
     * level, since destroyBlock receives only a position.
     */
    @Shadow
    protected ServerPlayer player;

    @Shadow
    protected ServerLevel level;

    /**
     * Setting false on the callback cancels destroyBlock before any block changes and reports that
     * nothing was broken.
     */
    @Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
    private void claimYours$denyBlockBreak(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (!ClaimYours.canPlayerEdit(player, level, pos)) {
            ClaimYours.notifyEditDenied(player);
            cir.setReturnValue(false);
        }
    }

    /**
     * Only server levels are checked. The check uses the clicked block's position and, unless a
     * bucket is held (useItem checks those), the neighbouring spot where a block would be placed.
     */
    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void claimYours$denyUseOnClaim(
            ServerPlayer player,
            Level level,
            ItemStack stack,
            InteractionHand hand,
            BlockHitResult hitResult,
            CallbackInfoReturnable<InteractionResult> cir) {
        if (level instanceof ServerLevel serverLevel
                && !ClaimYours.canUseItemOnBlock(player, serverLevel, stack, hitResult)) {
            ClaimYours.notifyEditDenied(player);
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }

    /**
     * Only bucket items are checked here; every other item passes through to the normal useItem
     * unchanged.
     */
    @Inject(method = "useItem", at = @At("HEAD"), cancellable = true)
    private void claimYours$denyBucketUse(
            ServerPlayer player,
            Level level,
            ItemStack stack,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir) {
        if (level instanceof ServerLevel serverLevel
                && stack.getItem() instanceof BucketItem
                && !ClaimYours.canUseBucket(player, serverLevel, stack)) {
            ClaimYours.notifyEditDenied(player);
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }
}
