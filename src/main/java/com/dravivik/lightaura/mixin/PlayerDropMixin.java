/*
 * Mixes into Player to replace its call to ForgeHooks.onPlayerTossEvent inside drop. On Forge
 * versions other than 66.0.0 the replacement just forwards to that hook. On 66.0.0 it drops the
 * stack through LivingEntity's drop while Player drops are captured, fires ItemTossEvent itself,
 * and spawns the resulting entity on the server. The bridge interface lets the redirect reach that
 * super call on the player instance.
 */
package com.dravivik.lightaura.mixin;

import com.dravivik.lightaura.compat.PlayerDropBridge;

import java.util.ArrayList;

import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.versions.forge.ForgeVersion;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Player.class)
public abstract class PlayerDropMixin extends LivingEntity implements PlayerDropBridge {
    /**
     * Needed only so the class compiles as a LivingEntity subclass; it passes its arguments
     * straight to the superclass constructor.
     */
    protected PlayerDropMixin(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    // Calls the LivingEntity drop directly, skipping Player's override and its Forge toss hook
    @Unique
    @Nullable
    public ItemEntity lightaura$dropWithoutForgeHook(ItemStack droppedItem, boolean dropAround, Prediction intent) {
        return super.drop(droppedItem, dropAround, intent);
    }

    /**
     * require = 0 lets loading continue even when no matching call is found in drop, and remap =
     * false keeps the Forge method reference unmapped.
     */
    @Redirect(
            method = "drop",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraftforge/common/ForgeHooks;onPlayerTossEvent(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;ZLnet/minecraft/util/Prediction;)Lnet/minecraft/world/entity/item/ItemEntity;",
                    remap = false
            ),
            require = 0
    )
    private ItemEntity lightaura$fixForge6600DropRecursion(Player player, ItemStack droppedItem, boolean dropAround, Prediction intent) {
        // Only Forge 66.0.0 takes the workaround path; other versions use the regular toss hook
        if (!"66.0.0".equals(ForgeVersion.getVersion())) {
            return ForgeHooks.onPlayerTossEvent(player, droppedItem, dropAround, intent);
        }

        // An empty stack ends here with null, before capture starts or any event fires.
        if (droppedItem.isEmpty()) {
            return null;
        }

        // Drops are captured into a fresh list during the inner drop, and capture is cleared in
        // finally so it is switched off even if that drop throws.
        player.captureDrops(new ArrayList<>());
        ItemEntity droppedEntity;
        try {
            // The cast succeeds because the mixin makes Player implement PlayerDropBridge.
            droppedEntity = ((PlayerDropBridge) player).lightaura$dropWithoutForgeHook(droppedItem, dropAround, intent);
        } finally {
            player.captureDrops(null);
        }

        if (droppedEntity == null) {
            return null;
        }

        ItemTossEvent event = new ItemTossEvent(droppedEntity, player);
        // post returns true when a listener cancels the event; nothing is then spawned and null is
        // returned.
        if (ItemTossEvent.BUS.post(event)) {
            return null;
        }

        // The entity is read back from the event for spawning and returning, and only the server
        // side adds it to the level.
        if (!player.level().isClientSide()) {
            player.level().addFreshEntity(event.getEntity());
        }

        return event.getEntity();
    }
}
