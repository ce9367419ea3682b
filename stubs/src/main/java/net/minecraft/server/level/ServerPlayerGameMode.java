// Stand-in for Minecraft's ServerPlayerGameMode: each method runs the kept mixins' @Inject handlers at its HEAD,
// then fires Fabric API's event; the world has no blocks, so what passes succeeds.
package net.minecraft.server.level;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    protected ServerLevel level;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.level();
    }

    public boolean destroyBlock(BlockPos pos) {
        CallbackInfoReturnable<Boolean> cir = injectAtHead("destroyBlock", pos);
        if (cir != null) {
            return cir.getReturnValue();
        }
        return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, null, null);
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        CallbackInfoReturnable<InteractionResult> cir = injectAtHead("useItemOn", player, level, stack, hand, hitResult);
        if (cir != null) {
            return cir.getReturnValue();
        }
        return UseBlockCallback.EVENT.invoker().interact(player, level, hand, hitResult);
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        CallbackInfoReturnable<InteractionResult> cir = injectAtHead("useItem", player, level, stack, hand);
        if (cir != null) {
            return cir.getReturnValue();
        }
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        return result == InteractionResult.PASS ? InteractionResult.SUCCESS : result;
    }

    /**
     * Calls each handler on a mixin instance with its @Shadow fields copied from here; returns the first cancelled
     * callback info, or null.
     */
    private <R> CallbackInfoReturnable<R> injectAtHead(String method, Object... arguments) {
        for (Class<?> mixin : MinecraftServer.mixins()) {
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                // Targets are matched by the bare method name, and only HEAD injections run; Mixin
                // also resolves descriptors and other injection points.
                if (inject == null || !List.of(inject.method()).contains(method)
                        || Arrays.stream(inject.at()).noneMatch(at -> at.value().equals("HEAD"))) {
                    continue;
                }
                try {
                    Constructor<?> constructor = mixin.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    Object instance = constructor.newInstance();
                    for (Field field : mixin.getDeclaredFields()) {
                        if (field.isAnnotationPresent(Shadow.class)) {
                            field.setAccessible(true);
                            // Each call gets a new mixin instance whose @Shadow fields hold copies
                            // of this object's fields of the same name, so writes to them never
                            // reach this object; real Mixin merges the handler into this class,
                            // where shadows are the live fields.
                            field.set(instance, ServerPlayerGameMode.class.getDeclaredField(field.getName()).get(this));
                        }
                    }
                    CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(method, inject.cancellable());
                    Object[] handlerArguments = Arrays.copyOf(arguments, arguments.length + 1);
                    handlerArguments[arguments.length] = cir;
                    handler.setAccessible(true);
                    handler.invoke(instance, handlerArguments);
                    if (cir.isCancelled()) {
                        return cir;
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }
}
