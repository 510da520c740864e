// Example start, not part of the mod (see README): does NeoForge's and the game's part around it.
// It constructs the mod's @Mod classes as the loader does, builds a small client world and posts
// ClientTickEvent.Post once a tick. Arguments: the id of the held item (minecraft:torch when none
// is given), then the ids of items dropped near the player.
package example;

import com.dravivik.lightaura.DynamicLightManager;
import com.dravivik.lightaura.LightAura;
import com.dravivik.lightaura.LightAuraClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class LightAuraExample {
    public static void main(String[] args) {
        new LightAura();
        new LightAuraClient();

        ClientLevel level = new ClientLevel();
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(new BlockPos(4, 64, 0), Blocks.SHORT_GRASS.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(-2, 64, -2), Blocks.WATER.defaultBlockState());

        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack(args.length > 0 ? args[0] : "minecraft:torch"));
        level.addFreshEntity(player);
        for (int i = 1; i < args.length; i++) {
            level.addFreshEntity(new ItemEntity(level, -2.5, 64, 2.5 * i, stack(args[i])));
        }
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().player = player;

        tick(level, 10);
        print(player);
        player.setPos(4.5, 64, 0.5);
        tick(level, 10);
        print(player);
    }

    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getOptional(Identifier.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item: " + id)));
    }

    private static void tick(ClientLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The game's own work is done by hand here: the level time rises by one before each
            // ClientTickEvent.Post, so every post sees a new tick number.
            level.setGameTime(level.getGameTime() + 1);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    private static void print(LocalPlayer player) {
        BlockPos at = player.blockPosition();
        System.out.println("Player at " + at.getX() + " " + at.getY() + " " + at.getZ() + ", lit blocks:");
        for (int x = -10; x <= 10; x++) {
            for (int y = 62; y <= 67; y++) {
                for (int z = -10; z <= 10; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    int light = DynamicLightManager.getLight(pos.asLong());
                    if (light > 0) {
                        System.out.println("  " + x + " " + y + " " + z + " ("
                                + BuiltInRegistries.BLOCK.getKey(player.level().getBlockState(pos).getBlock()) + ") light " + light);
                    }
                }
            }
        }
    }
}
