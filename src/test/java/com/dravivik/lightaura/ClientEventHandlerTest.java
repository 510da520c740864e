/*
 * Drives ClientEventHandler over a 17 by 17 stone floor and checks the levels that
 * DynamicLightManager then stores for single blocks. setUp rewrites the config file, reloads it,
 * clears the stored lights and puts a new level and player into the Minecraft singleton, so each
 * test starts alike. tickAt sets the level's game time before calling the handler, so a test can
 * pick ticks that do or do not fall on UPDATE_FREQUENCY.
 */
package com.dravivik.lightaura;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientEventHandlerTest {
    private static final Path FILE = Path.of("config", "lightaura.properties");

    private final Minecraft client = Minecraft.getInstance();
    private ClientLevel level;
    private LocalPlayer player;
    private ClientEventHandler handler;

    @BeforeEach
    void setUp() throws IOException {
        // Lights are checked at their final level; the fade of smooth transitions has its own test.
        Files.createDirectories(FILE.getParent());
        // Only this key is written, so init() gives every other setting its default and undoes
        // field changes made by an earlier test.
        Files.write(FILE, List.of("Visual.ENABLE_SMOOTH_TRANSITIONS=false"));
        LightAuraConfig.init();
        // Removes lights left by earlier tests, since the manager is used only through static
        // calls and is not rebuilt for each test.
        DynamicLightManager.clear();

        level = new ClientLevel();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        player = new LocalPlayer(level);
        // Stands in block (0, 64, 0), one above the floor, so the eye block the tests check is (0,
        // 65, 0).
        player.setPos(0.5, 64, 0.5);
        level.addFreshEntity(player);
        client.level = level;
        client.player = player;
        handler = new ClientEventHandler();
    }

    private void tickAt(long gameTime) {
        level.setGameTime(gameTime);
        handler.onClientTick(client);
    }

    private void tick() {
        tickAt(level.getGameTime() + 1);
    }

    private static int light(int x, int y, int z) {
        return DynamicLightManager.getLight(new BlockPos(x, y, z).asLong());
    }

    private ItemEntity drop(Item item, double x, double y, double z) {
        ItemEntity entity = new ItemEntity(level, x, y, z, new ItemStack(item));
        level.addFreshEntity(entity);
        return entity;
    }

    private void hold(InteractionHand hand, Item item) {
        player.setItemInHand(hand, item == null ? ItemStack.EMPTY : new ItemStack(item));
    }

    @Test
    void modLightsTheHeldTorchOnEachClientTickPost() {
        // No handler is called directly here: the light can only come from what the two mod
        // constructors put on NeoForge.EVENT_BUS.
        new LightAura();
        new LightAuraClient();
        hold(InteractionHand.MAIN_HAND, Items.TORCH);

        level.setGameTime(1);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());

        assertEquals(14, light(0, 64, 0));
        assertEquals(14, light(0, 65, 0), "the eye block is lit too");
    }

    @Test
    void heldLightFollowsThePlayerAndGoesWithAnEmptyHand() {
        hold(InteractionHand.MAIN_HAND, Items.TORCH);
        tick();
        assertEquals(14, light(0, 64, 0));

        // Moving to block (3, 64, 0) must clear the old body and eye blocks, not leave them lit.
        player.setPos(3.5, 64, 0.5);
        tick();
        assertEquals(14, light(3, 64, 0));
        assertEquals(0, light(0, 64, 0));
        assertEquals(0, light(0, 65, 0));

        hold(InteractionHand.MAIN_HAND, null);
        hold(InteractionHand.OFF_HAND, Items.LANTERN);
        tick();
        assertEquals(15, light(3, 64, 0));
        hold(InteractionHand.OFF_HAND, Items.TORCH);
        tick();
        assertEquals(14, light(3, 64, 0), "a dimmer item dims the block");

        hold(InteractionHand.OFF_HAND, null);
        tick();
        assertEquals(0, light(3, 64, 0));
        assertEquals(0, light(3, 65, 0));
    }

    @Test
    void droppedLightItemsLightTheirBlockUntilDiscarded() {
        // Coordinates are floored to a block, so (-2.5, 64, 2.5) lights (-3, 64, 2); the stick is
        // no light item and lights nothing.
        ItemEntity glowstone = drop(Items.GLOWSTONE, -2.5, 64, 2.5);
        drop(Items.STICK, 2.5, 64, 2.5);
        drop(Items.TORCH, -2.5, 64, -2.5);
        tick();
        assertEquals(15, light(-3, 64, 2));
        assertEquals(0, light(2, 64, 2));
        assertEquals(14, light(-3, 64, -3), "a lone torch is not stacked with itself");

        glowstone.discard();
        tick();
        assertEquals(0, light(-3, 64, 2));
        assertEquals(1, handler.getDroppedItemLightCount());
    }

    @Test
    void aDroppedItemGetsItsOwnLevelBackWhenThePlayerLightDimsOrLeaves() {
        // The dropped torch at block (3, 64, 0) gives 14. The player's lantern raises it to 15 on
        // arrival, and a redstone torch (7) leaves the torch's own 14. Walking away with the
        // lantern returns the block to 14.
        drop(Items.TORCH, 3.5, 64, 0.5);
        hold(InteractionHand.MAIN_HAND, Items.LANTERN);
        tick();
        assertEquals(14, light(3, 64, 0));
        player.setPos(3.5, 64, 0.5);
        tick();
        assertEquals(15, light(3, 64, 0));

        hold(InteractionHand.MAIN_HAND, Items.REDSTONE_TORCH);
        tick();
        assertEquals(14, light(3, 64, 0));

        hold(InteractionHand.MAIN_HAND, Items.LANTERN);
        tick();
        assertEquals(15, light(3, 64, 0));
        player.setPos(0.5, 64, 0.5);
        tick();
        assertEquals(14, light(3, 64, 0));
    }

    @Test
    void smoothTransitionsFadeALightInToItsLevel() {
        // At speed 0.5 the first tick reaches 7 of the torch's 14, and eight ticks in all reach
        // the full level.
        LightAuraConfig.Visual.ENABLE_SMOOTH_TRANSITIONS = true;
        hold(InteractionHand.MAIN_HAND, Items.TORCH);
        tick();
        assertEquals(7, light(0, 64, 0), "half way at speed 0.5");
        for (int i = 0; i < 7; i++) {
            tick();
        }
        assertEquals(14, light(0, 64, 0));
    }

    @Test
    void solidBlacklistedAndDisabledBlocksAreNeverLit() {
        level.setBlockAndUpdate(new BlockPos(2, 64, -3), Blocks.SHORT_GRASS.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(-5, 64, -5), Blocks.WATER.defaultBlockState());
        LightAuraConfig.BLACKLISTED_BLOCKS = List.of("minecraft:short_grass");
        LightAuraConfig.WorldInteraction.ENABLE_WATER_LIGHTING = false;
        // Glowstone at y 63.5 falls in stone block (5, 63, 5), so its light goes up to (5, 64, 5).
        // The grass is blacklisted and the water excluded, so their lights go up one block too.
        drop(Items.GLOWSTONE, 5.5, 63.5, 5.5);
        drop(Items.GLOWSTONE, 2.5, 64, -2.5);
        drop(Items.GLOWSTONE, -4.5, 64, -4.5);
        tick();
        assertEquals(0, light(5, 63, 5));
        assertEquals(15, light(5, 64, 5), "the free block above the stone is lit instead");
        assertEquals(0, light(2, 64, -3));
        assertEquals(15, light(2, 65, -3));
        assertEquals(0, light(-5, 64, -5));
        assertEquals(15, light(-5, 65, -5));

        // With PRESERVE_BLOCKS off, the water block stays dark until water lighting is on and then
        // takes the light itself, while the stone and grass cases light neither block checked.
        LightAuraConfig.WorldInteraction.PRESERVE_BLOCKS = false;
        tick();
        assertEquals(0, light(-5, 64, -5));

        LightAuraConfig.WorldInteraction.ENABLE_WATER_LIGHTING = true;
        tick();
        assertEquals(15, light(-5, 64, -5));
        assertEquals(0, light(-5, 65, -5));
        assertEquals(0, light(5, 63, 5));
        assertEquals(0, light(5, 64, 5));
        assertEquals(0, light(2, 64, -3));
    }

    @Test
    void ticksFollowTheUpdateFrequencyAndTheLightLimits() {
        // The items lie 2 and 6 blocks from the player. Tick 3 is skipped since 2 does not divide
        // it, tick 4 lights only the nearer item, and tick 6 adds the farther one once the cap is
        // lifted.
        LightAuraConfig.Performance.UPDATE_FREQUENCY = 2;
        LightAuraConfig.DroppedItemLighting.MAX_LIGHTS = 1;
        drop(Items.GLOWSTONE, 2.5, 64, 0.5);
        drop(Items.GLOWSTONE, 6.5, 64, 0.5);

        tickAt(3);
        assertEquals(0, light(2, 64, 0), "2 does not divide tick 3");

        tickAt(4);
        assertEquals(15, light(2, 64, 0));
        assertEquals(0, light(6, 64, 0), "MAX_LIGHTS takes the nearer item only");

        LightAuraConfig.DroppedItemLighting.MAX_LIGHTS = 50;
        tickAt(6);
        assertEquals(15, light(6, 64, 0));

        LightAuraConfig.DroppedItemLighting.ENABLE_DROPPED_ITEM_LIGHTING = false;
        // No new dropped lights come in, so a cap of one source keeps the light made at tick 6 and
        // drops the one from tick 4.
        LightAuraConfig.Performance.MAX_LIGHT_SOURCES = 1;
        tickAt(8);
        assertEquals(0, light(2, 64, 0), "the oldest light is trimmed");
        assertEquals(15, light(6, 64, 0));
    }

    @Test
    void leavingTheWorldClearsEveryLight() {
        hold(InteractionHand.MAIN_HAND, Items.TORCH);
        drop(Items.GLOWSTONE, -2.5, 64, 2.5);
        tick();
        assertEquals(15, light(-3, 64, 2));

        client.player = null;
        tick();
        assertEquals(0, light(0, 64, 0));
        assertEquals(0, light(-3, 64, 2));
        assertEquals(0, handler.getActiveLightCount());
        assertEquals(0, handler.getDroppedItemLightCount());
    }

    @Test
    void reloadConfigTakesUpAChangedLightItemList() throws IOException {
        hold(InteractionHand.MAIN_HAND, Items.STICK);
        tick();
        assertEquals(0, light(0, 64, 0));

        // Smooth transitions stay off in the new file, otherwise the check below would see part of
        // the fade. init() runs first so the fields already hold the new list when reloadConfig()
        // is called.
        Files.write(FILE, List.of("Visual.ENABLE_SMOOTH_TRANSITIONS=false", "LIGHT_ITEMS=minecraft:stick=9"));
        LightAuraConfig.init();
        handler.reloadConfig();
        tick();
        assertEquals(9, light(0, 64, 0));
    }
}
