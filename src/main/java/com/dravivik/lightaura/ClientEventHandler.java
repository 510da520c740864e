/*
 * Each processed client tick, this code keeps a set of dynamic lights for light-emitting items
 * held by the player and for nearby dropped items. It writes their levels into DynamicLightManager
 * and asks the level's light engine to recheck each changed block. onClientTick runs the steps in
 * a fixed order: throttle, trim excess lights, player lighting, dropped items, fades, expiry, then
 * flush queued rechecks. activeLights is the shared record of which block holds which level and
 * which owner, a player light or a tracked entity. placeLight and removeLight update it, apart
 * from the full clear when no world is loaded. playerLightPositions and droppedItemLights record
 * which of those blocks belong to the player and to each item entity.
 */
package com.dravivik.lightaura;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ClientEventHandler {
    /**
     * Block position to the light placed there; lastUpdate drives age-based trimming and expiry,
     * and an entry whose tracked entity is still alive survives cleanupLights.
     */
    private final Map<BlockPos, LightSource> activeLights = new ConcurrentHashMap<>();
    /**
     * Each tracked item entity maps to the single block it lights; new entries stop being added
     * once the count reaches MAX_LIGHTS.
     */
    private final Map<Entity, DroppedItemLight> droppedItemLights = new ConcurrentHashMap<>();
    /**
     * Blocks whose light must be rechecked again in applyLightUpdates at the end of the tick;
     * being a set, repeated additions in one tick cost one recheck.
     */
    private final Set<BlockPos> pendingUpdates = ConcurrentHashMap.newKeySet();
    /**
     * Blocks lit by the held item on the last pass; cleanupLights and cleanupExcessLights both
     * skip these.
     */
    private final Set<BlockPos> playerLightPositions = ConcurrentHashMap.newKeySet();
    /**
     * Displayed level, as a fraction, of blocks still fading toward the level recorded in
     * activeLights.
     */
    private final Map<BlockPos, Double> lightTransitions = new ConcurrentHashMap<>();

    private BlockPos lastPlayerPos;
    /**
     * Written by updatePlayerLightLevel and read by handlePlayerLighting in the same tick; 0 means
     * the player lights nothing.
     */
    private int playerLightLevel = 0;
    /**
     * Item to base light level, copied from the config; items not listed count as 0.
     */
    private final Map<Item, Integer> lightItems = new HashMap<>();

    /**
     * Game time of the last metrics log; the two counters below count placements and removals
     * since then.
     */
    private long lastPerformanceLog = 0;
    private int lightUpdateCount = 0;
    private int lightRemovalCount = 0;

    public ClientEventHandler() {
        // Fills the item table before the first tick so getLightLevel has data.
        updateLightItems();
        LightAura.LOGGER.info("LightAura Client Event Handler initialized with {} light-emitting items", lightItems.size());
    }

    private void updateLightItems() {
        // Cleared first so items removed from the config stop emitting after a reload.
        lightItems.clear();
        lightItems.putAll(LightAuraConfig.getLightItems());
    }

    public void onClientTick(Minecraft client) {
        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        // With no world loaded, every map and the manager's lights are dropped, so nothing from
        // the previous world carries into the next one.
        if (player == null || level == null) {
            activeLights.clear();
            droppedItemLights.clear();
            pendingUpdates.clear();
            playerLightPositions.clear();
            lightTransitions.clear();
            DynamicLightManager.clear();
            return;
        }

        // Check if distance-based optimization is enabled
        if (LightAuraConfig.Performance.ENABLE_PERFORMANCE_MODE) {
            // The player's exact position always lies in its own block, so this distance to the
            // block centre is at most about 0.87 (the square root of 3 × 0.5²); the early return
            // only happens when PERFORMANCE_MODE_RADIUS is below that.
            double distance = new Vec3(player.getX(), player.getY(), player.getZ())
                    .distanceTo(Vec3.atCenterOf(player.blockPosition()));

            if (distance > LightAuraConfig.Performance.PERFORMANCE_MODE_RADIUS) {
                return;
            }
        }

        // Use configured update frequency
        int updateFreq = LightAuraConfig.Performance.UPDATE_FREQUENCY;
        if (LightAuraConfig.PlayerLighting.ENABLE_ANIMATION_LIGHTING && player.isUsingItem()) {
            // Example: a frequency of 4 with multiplier 1.5 gives 6, and with 0.5 gives 2; the
            // floor of 1 keeps the modulo below from dividing by zero.
            updateFreq = Math.max(1, (int)(updateFreq * LightAuraConfig.PlayerLighting.ANIMATION_BRIGHTNESS_MULTIPLIER));
        }

        // Work only runs on ticks whose game time is a multiple of updateFreq, e.g. 0, 5, 10 for a
        // frequency of 5.
        if (level.getGameTime() % updateFreq != 0) {
            return;
        }

        // Trim the oldest lights if we have too many active lights
        if (activeLights.size() > LightAuraConfig.Performance.MAX_LIGHT_SOURCES) {
            // Trimming runs before this tick's placements, so the count can exceed the limit again
            // until the next processed tick.
            cleanupExcessLights(level);
        }

        BlockPos currentPos = player.blockPosition();

        // Handle player lighting (hand items)
        if (LightAuraConfig.PlayerLighting.ENABLE_PLAYER_LIGHTING) {
            updatePlayerLightLevel(player);
            handlePlayerLighting(level, player, currentPos);
        }

        // Handle dropped items lighting
        if (LightAuraConfig.DroppedItemLighting.ENABLE_DROPPED_ITEM_LIGHTING) {
            handleDroppedItemLighting(level, player);
        }

        // Handle smooth light transitions
        if (LightAuraConfig.Visual.ENABLE_SMOOTH_TRANSITIONS) {
            handleSmoothTransitions(level);
        }

        // Cleanup old lights
        cleanupLights(level);

        // Apply light updates
        applyLightUpdates(level);

        // Performance metrics
        if (LightAuraConfig.Debug.ENABLE_PERFORMANCE_METRICS) {
            logPerformanceMetrics(level);
        }

        lastPlayerPos = currentPos;
    }

    /**
     * Sorts by lastUpdate, oldest first, and removes the first size − limit entries, skipping
     * player blocks. Example: 105 lights with a limit of 100 looks at the oldest 5; if 2 of those
     * are player blocks, 103 remain.
     */
    private void cleanupExcessLights(Level level) {
        // Remove oldest lights first
        List<Map.Entry<BlockPos, LightSource>> sortedLights = new ArrayList<>(activeLights.entrySet());
        sortedLights.sort((a, b) -> Long.compare(a.getValue().lastUpdate, b.getValue().lastUpdate));

        int toRemove = activeLights.size() - LightAuraConfig.Performance.MAX_LIGHT_SOURCES;
        for (int i = 0; i < toRemove; i++) {
            BlockPos pos = sortedLights.get(i).getKey();
            if (!playerLightPositions.contains(pos)) {
                removeLight(level, pos);
            }
        }
    }

    /**
     * The brighter hand wins, then the use multiplier applies with truncation. Example: main hand
     * 12 and off hand 10 give 12; while using an item, a multiplier of 0.5 gives 6, and 1.5 gives
     * 18, which is capped.
     */
    private void updatePlayerLightLevel(Player player) {
        int newLevel = 0;

        // Check main hand and off hand
        if (LightAuraConfig.PlayerLighting.ENABLE_HAND_POSITION_LIGHTING) {
            newLevel = Math.max(newLevel, getLightLevel(player.getMainHandItem()));
            newLevel = Math.max(newLevel, getLightLevel(player.getOffhandItem()));
        }

        // Apply animation multiplier
        if (LightAuraConfig.PlayerLighting.ENABLE_ANIMATION_LIGHTING && player.isUsingItem()) {
            newLevel = (int)(newLevel * LightAuraConfig.PlayerLighting.ANIMATION_BRIGHTNESS_MULTIPLIER);
        }

        playerLightLevel = Math.min(DynamicLightManager.MAX_LIGHT_LEVEL, newLevel); // Cap at 15
    }

    /**
     * Empty stacks and unlisted items give 0, which callers treat as "no light".
     */
    private int getLightLevel(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        return lightItems.getOrDefault(stack.getItem(), 0);
    }

    /**
     * Builds this tick's set of target blocks, lights them, then retires blocks lit last pass that
     * are no longer wanted; with level 0 the set is empty, so every previous player block is
     * retired.
     */
    private void handlePlayerLighting(Level level, Player player, BlockPos currentPos) {
        Set<BlockPos> currentLights = new HashSet<>();

        if (playerLightLevel > 0) {
            addLightPosition(currentLights, level, currentPos);
            // The eye block is usually the one above the feet; the set collapses it if both land
            // on the same block.
            if (LightAuraConfig.PlayerLighting.ENABLE_OFFSETS && LightAuraConfig.PlayerLighting.ENABLE_EYE_POSITION_LIGHTING) {
                addLightPosition(currentLights, level, BlockPos.containing(player.getEyePosition()));
            }

            // When the feet block is occupied but not solid (for example a plant), the block above
            // and the four horizontal neighbours are also tried.
            if (LightAuraConfig.PlayerLighting.ENABLE_SURROUNDING_POSITIONS && isInNonSolidBlock(level, currentPos)) {
                addLightPosition(currentLights, level, currentPos.above());
                addLightPosition(currentLights, level, currentPos.north());
                addLightPosition(currentLights, level, currentPos.south());
                addLightPosition(currentLights, level, currentPos.east());
                addLightPosition(currentLights, level, currentPos.west());
            }

            // Animation-based lighting
            if (LightAuraConfig.PlayerLighting.ENABLE_ANIMATION_LIGHTING && player.isUsingItem()) {
                // Built from exact coordinates, one block up from the feet.
                BlockPos handPos = BlockPos.containing(
                        player.getX(), player.getY() + 1.0, player.getZ()
                );
                addLightPosition(currentLights, level, handPos);
            }
        }

        // Apply light levels with flickering effect
        currentLights.forEach(pos -> {
            int lightLevel = playerLightLevel;

            // Apply flickering effect
            if (LightAuraConfig.Visual.ENABLE_FLICKER_EFFECT) {
                lightLevel = applyFlickerEffect(lightLevel, level.getGameTime());
            }

            placeLight(level, pos, lightLevel, true);
        });

        // Cleanup removed lights
        playerLightPositions.removeIf(pos -> !currentLights.contains(pos) && removePlayerLight(level, pos));
        playerLightPositions.addAll(currentLights);
    }

    /**
     * A sine of game time × 0.1 repeats about every 63 ticks. Example: level 10 and intensity 2
     * give 12 at the peak; a swing of −1.5 gives 8.5, truncated to 8. The floor of 1 keeps a block
     * lit, and levels above the maximum are refused later by placeLight.
     */
    private int applyFlickerEffect(int lightLevel, long worldTime) {
        if (LightAuraConfig.Visual.FLICKER_INTENSITY <= 0) return lightLevel;

        double flicker = Math.sin(worldTime * 0.1) * LightAuraConfig.Visual.FLICKER_INTENSITY;
        return Math.max(1, (int)(lightLevel + flicker));
    }

    /**
     * Adds the block itself when it is not blacklisted and can host a light. Otherwise, with
     * PRESERVE_BLOCKS on, it adds the first qualifying neighbour in getAdjacentPositions order;
     * failing both, nothing is added.
     */
    private void addLightPosition(Set<BlockPos> positions, Level level, BlockPos pos) {
        // Apply block blacklist check
        if (isBlacklistedBlock(level, pos)) return;

        if (canHostDynamicLight(level, pos)) {
            positions.add(pos);
            return;
        }

        if (LightAuraConfig.WorldInteraction.PRESERVE_BLOCKS) {
            for (BlockPos adjacent : getAdjacentPositions(pos)) {
                if (canHostDynamicLight(level, adjacent) && !isBlacklistedBlock(level, adjacent)) {
                    positions.add(adjacent);
                    return;
                }
            }
        }
    }

    /**
     * The blacklist is matched against the block's namespaced registry id string.
     */
    private boolean isBlacklistedBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        return LightAuraConfig.isBlacklistedBlock(blockId);
    }

    /**
     * The fixed order (above, north, south, east, west, below) decides which neighbour wins when
     * several qualify.
     */
    private List<BlockPos> getAdjacentPositions(BlockPos pos) {
        List<BlockPos> adjacent = new ArrayList<>();
        adjacent.add(pos.above());
        adjacent.add(pos.north());
        adjacent.add(pos.south());
        adjacent.add(pos.east());
        adjacent.add(pos.west());
        adjacent.add(pos.below());
        return adjacent;
    }

    /**
     * Air and light blocks always qualify; water and lava qualify only when their settings are
     * enabled.
     */
    private boolean isAirOrLightBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        boolean isAir = state.isAir();
        boolean isLight = state.getBlock() == Blocks.LIGHT;
        boolean isWater = LightAuraConfig.WorldInteraction.ENABLE_WATER_LIGHTING && state.getBlock() == Blocks.WATER;
        boolean isLava = LightAuraConfig.WorldInteraction.ENABLE_LAVA_LIGHTING && state.getBlock() == Blocks.LAVA;

        return isAir || isLight || isWater || isLava;
    }

    private boolean isPlantBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof BushBlock;
    }

    /**
     * True for an occupied block that is not solid, or for any bush block.
     */
    private boolean isInNonSolidBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && (!state.isSolid() || state.getBlock() instanceof BushBlock);
    }

    private boolean canHostDynamicLight(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Water and lava are replaceable and not solid, so only the liquid settings decide for them.
        return isAirOrLightBlock(level, pos) || (!state.liquid() && (state.canBeReplaced() || !state.isSolid() || state.getBlock() instanceof BushBlock));
    }

    /**
     * Updates the items already tracked first, then scans around the player for new ones until
     * MAX_LIGHTS entries exist.
     */
    private void handleDroppedItemLighting(Level level, Player player) {
        int scanRadius = LightAuraConfig.DroppedItemLighting.SCAN_RADIUS;
        double multiplier = LightAuraConfig.DroppedItemLighting.LIGHT_MULTIPLIER;
        boolean allowStacking = LightAuraConfig.DroppedItemLighting.ENABLE_STACKING;
        int maxLights = LightAuraConfig.DroppedItemLighting.MAX_LIGHTS;

        // A living item whose light block moved has its old light removed and is re-placed; one
        // that no longer owns its block is re-placed in place. A dead or removed item loses its
        // light and its entry. ConcurrentHashMap iteration tolerates the refresh call removing
        // this entry mid-pass.
        droppedItemLights.entrySet().removeIf(entry -> {
            Entity entity = entry.getKey();
            DroppedItemLight light = entry.getValue();

            if (entity.isAlive() && !entity.isRemoved()) {
                BlockPos newPos = entity.blockPosition();
                BlockPos newLightPos = findSuitableLightPosition(level, newPos);

                if (!newLightPos.equals(light.position)) {
                    removeLight(level, light.position);
                    light.updatePosition(newLightPos, level.getGameTime());
                    // The cast holds because entries are only ever added with an ItemEntity key.
                    refreshDroppedItemLight(level, player, (ItemEntity)entity, scanRadius, multiplier, allowStacking);
                } else if (!hasActiveEntityLight(entity, light.position)) {
                    refreshDroppedItemLight(level, player, (ItemEntity)entity, scanRadius, multiplier, allowStacking);
                }
                return false;
            } else {
                removeLight(level, light.position);
                return true;
            }
        });

        // Stopping here when full saves the entity query below.
        if (droppedItemLights.size() >= maxLights) {
            return;
        }

        // The search box is the player's bounding box grown by scanRadius on every side.
        List<ItemEntity> nearbyItems = level.getEntities(
                EntityTypeTest.forClass(ItemEntity.class),
                player.getBoundingBox().inflate(scanRadius),
                entity -> entity.isAlive() && !entity.isRemoved()
        );

        // Sort by distance to prioritize closer items
        nearbyItems.sort((a, b) -> Double.compare(
                new Vec3(a.getX(), a.getY(), a.getZ()).distanceTo(new Vec3(player.getX(), player.getY(), player.getZ())),
                new Vec3(b.getX(), b.getY(), b.getZ()).distanceTo(new Vec3(player.getX(), player.getY(), player.getZ()))
        ));

        for (ItemEntity itemEntity : nearbyItems) {
            if (droppedItemLights.containsKey(itemEntity)) continue;
            if (droppedItemLights.size() >= maxLights) break;

            ItemStack stack = itemEntity.getItem();
            int baseLightLevel = getLightLevel(stack);

            // An item is only tracked once placement succeeds, so a failed placement is retried on
            // the next pass.
            if (baseLightLevel > 0 && refreshDroppedItemLight(level, player, itemEntity, scanRadius, multiplier, allowStacking)) {
                DroppedItemLight light = droppedItemLights.get(itemEntity);
                if (LightAuraConfig.Debug.ENABLE_DEBUG_LOGGING && light != null && level.getGameTime() % LightAuraConfig.Debug.LOG_FREQUENCY == 0) {
                    LightAura.LOGGER.debug("Dropped {} at {} now glowing with light level {}",
                            stack.getItem().toString(), light.position, light.lightLevel);
                }
            }
        }
    }

    /**
     * Returns true when a light was placed or reaffirmed. Example: base 14 with multiplier 1.0
     * gives 14; at distance 4 with radius 8 the scale is max(MIN_DISTANCE_MULTIPLIER, 0.5), so 0.5
     * and 7. One untracked neighbour of level 10 adds 5, giving 12, then the result is clamped to
     * 1..max.
     */
    private boolean refreshDroppedItemLight(Level level, Player player, ItemEntity itemEntity, int scanRadius, double multiplier, boolean allowStacking) {
        ItemStack stack = itemEntity.getItem();
        int baseLightLevel = getLightLevel(stack);
        // The stack no longer emits light, so any tracked light is taken down.
        if (baseLightLevel <= 0) {
            DroppedItemLight removed = droppedItemLights.remove(itemEntity);
            if (removed != null) {
                removeLight(level, removed.position);
            }
            return false;
        }

        // Example: base 2 with multiplier 0.3 gives 0.6, raised to 1.
        int finalLightLevel = (int)Math.max(1, baseLightLevel * multiplier);

        // Apply distance scaling
        if (LightAuraConfig.DroppedItemLighting.ENABLE_DISTANCE_SCALING) {
            double distance = new Vec3(player.getX(), player.getY(), player.getZ())
                    .distanceTo(new Vec3(itemEntity.getX(), itemEntity.getY(), itemEntity.getZ()));
            // Scaling can truncate the level to 0; the clamp below lifts it back to 1.
            double scale = Math.max(LightAuraConfig.DroppedItemLighting.MIN_DISTANCE_MULTIPLIER,
                    1.0 - (distance / scanRadius));
            finalLightLevel = (int)(finalLightLevel * scale);
        }

        if (allowStacking) {
            finalLightLevel = calculateStackedLightLevel(level, itemEntity, finalLightLevel);
        }

        finalLightLevel = Math.min(DynamicLightManager.MAX_LIGHT_LEVEL, Math.max(1, finalLightLevel));

        BlockPos lightPos = findSuitableLightPosition(level, itemEntity.blockPosition());
        if (placeLight(level, lightPos, finalLightLevel, false, itemEntity)) {
            DroppedItemLight light = droppedItemLights.get(itemEntity);
            if (light == null) {
                // A new entry records block, level and item; an existing entry is only passed the
                // new block and game time.
                droppedItemLights.put(itemEntity, new DroppedItemLight(lightPos, finalLightLevel, stack.getItem()));
            } else {
                light.updatePosition(lightPos, level.getGameTime());
            }
            return true;
        }
        return false;
    }

    /**
     * Compares by reference, so only this exact entity counts as owner.
     */
    private boolean hasActiveEntityLight(Entity entity, BlockPos pos) {
        LightSource source = activeLights.get(pos);
        return source != null && source.trackedEntity == entity;
    }

    /**
     * Same search as addLightPosition, but it falls back to the original block so callers always
     * get a position; placeLight then decides whether it can be lit.
     */
    private BlockPos findSuitableLightPosition(Level level, BlockPos pos) {
        if (!isBlacklistedBlock(level, pos) && canHostDynamicLight(level, pos)) return pos;

        if (LightAuraConfig.WorldInteraction.PRESERVE_BLOCKS) {
            for (BlockPos adjacent : getAdjacentPositions(pos)) {
                if (canHostDynamicLight(level, adjacent) && !isBlacklistedBlock(level, adjacent)) {
                    return adjacent;
                }
            }
        }
        return pos;
    }

    /**
     * Counts other living items in the same block, found through a 1×1×1 box at its centre; each
     * untracked one adds half its multiplied level with integer division. Example: three untracked
     * neighbours at level 7 add 3 each, so 9.
     */
    private int calculateStackedLightLevel(Level level, ItemEntity itemEntity, int newLightLevel) {
        BlockPos pos = itemEntity.blockPosition();
        List<ItemEntity> itemsAtPos = level.getEntities(
                EntityTypeTest.forClass(ItemEntity.class),
                AABB.ofSize(Vec3.atCenterOf(pos), 1.0, 1.0, 1.0),
                entity -> entity != itemEntity && entity.blockPosition().equals(pos) && entity.isAlive()
        );

        int totalLight = newLightLevel;
        for (ItemEntity item : itemsAtPos) {
            if (!droppedItemLights.containsKey(item)) { // Don't double count
                int itemLight = (int)(getLightLevel(item.getItem()) * LightAuraConfig.DroppedItemLighting.LIGHT_MULTIPLIER);
                totalLight += itemLight / 2; // Use half power for stacking
            }
        }
        return Math.min(DynamicLightManager.MAX_LIGHT_LEVEL, totalLight);
    }

    /**
     * Each pass moves the value a fraction TRANSITION_SPEED of the way to the target. Example:
     * speed 0.5 from 0 toward 12 gives 6, 9, 10.5, 11.25, and so on; once within 0.1 the exact
     * target is set and the entry ends. Entries whose block no longer has a source are dropped.
     */
    private void handleSmoothTransitions(Level level) {
        lightTransitions.entrySet().removeIf(entry -> {
            BlockPos pos = entry.getKey();
            double currentTransition = entry.getValue();

            LightSource source = activeLights.get(pos);
            if (source == null) return true;

            int targetLight = source.lightLevel;
            double newTransition = currentTransition + (targetLight - currentTransition) * LightAuraConfig.Visual.TRANSITION_SPEED;

            if (Math.abs(newTransition - targetLight) < 0.1) {
                setDynamicLight(level, pos, targetLight);
                return true; // Transition complete
            }

            // removeIf on a ConcurrentHashMap hands out read-only entries, so the map is written.
            lightTransitions.put(pos, newTransition);
            // The manager gets the truncated value, e.g. 10.5 shows as 10.
            setDynamicLight(level, pos, (int)newTransition);
            return false;
        });
    }

    /**
     * Keeps player blocks, blocks whose tracked entity still lives, and lights updated within
     * cleanupDelay ticks. Example: delay 40, lastUpdate 100, now 141 removes it.
     */
    private void cleanupLights(Level level) {
        long now = level.getGameTime();
        int cleanupDelay = LightAuraConfig.Performance.CLEANUP_DELAY;

        activeLights.entrySet().removeIf(entry -> {
            BlockPos pos = entry.getKey();
            LightSource src = entry.getValue();
            if (playerLightPositions.contains(pos)) return false;

            if (src.trackedEntity != null && src.trackedEntity.isAlive() && !src.trackedEntity.isRemoved()) {
                return false;
            }

            if (now - src.lastUpdate <= cleanupDelay) {
                return false;
            }

            removeLight(level, pos);
            return true;
        });
    }

    /**
     * Player-light overload; it carries no tracked entity.
     */
    private boolean placeLight(Level level, BlockPos pos, int lightLevel, boolean isPlayerLight) {
        return placeLight(level, pos, lightLevel, isPlayerLight, null);
    }

    /**
     * True means the caller may count the block as lit. Levels outside 1..MAX_LIGHT_LEVEL are
     * refused before any world lookup.
     */
    private boolean placeLight(Level level, BlockPos pos, int lightLevel, boolean isPlayerLight, Entity entity) {
        if (lightLevel <= 0 || lightLevel > DynamicLightManager.MAX_LIGHT_LEVEL) return false;

        BlockState state = level.getBlockState(pos);
        boolean canPlaceLight = canHostDynamicLight(level, pos);

        // Enhanced Plant Lighting
        if (!canPlaceLight && LightAuraConfig.WorldInteraction.ENABLE_ENHANCED_PLANT_LIGHTING && !LightAuraConfig.WorldInteraction.PRESERVE_BLOCKS) {
            // This widening only applies when PRESERVE_BLOCKS is off.
            canPlaceLight = !state.liquid() && (!state.isSolid() || state.getBlock() instanceof BushBlock);
        }

        if (!canPlaceLight || isBlacklistedBlock(level, pos)) {
            return false;
        }

        LightSource existing = activeLights.get(pos);

        // A player light never takes over a block held by a living item entity. It may only raise
        // the level; the replacement keeps the entity, so the entity still owns the block, and is
        // marked isPlayerLight, so a dimmer player light or the player leaving gives the item its
        // own level back. Returns true either way, so the caller treats the block as lit.
        if (isPlayerLight && existing != null && existing.trackedEntity != null &&
                existing.trackedEntity.isAlive() && !existing.trackedEntity.isRemoved()) {
            if (existing.lightLevel < lightLevel) {
                activeLights.put(pos, new LightSource(lightLevel, level.getGameTime(), true, existing.trackedEntity));
                setDynamicLight(level, pos, lightLevel);
            } else if (existing.isPlayerLight && existing.lightLevel > lightLevel) {
                // The current entry is a raised player light; removing it restores the item's own
                // light, and the recursive call then compares against that. The recursion ends
                // because that entry is no longer a player light.
                removePlayerLight(level, pos);
                return placeLight(level, pos, lightLevel, true);
            } else {
                // Not brighter, so nothing changes; the block is only queued for a recheck.
                pendingUpdates.add(pos);
            }
            return true;
        }

        // The same entity re-lighting its own block shows the brighter of the two levels, but its
        // activeLights entry, level and lastUpdate stay as they were.
        if (!isPlayerLight && entity != null && existing != null && existing.trackedEntity == entity) {
            setDynamicLight(level, pos, Math.max(existing.lightLevel, lightLevel));
            return true;
        }

        // Replace when the block is free, when the new light is brighter, when a player light
        // dims its own block, or at an equal level when an entity claims a light with no owner, so
        // a dropped item can take over a same-level player light.
        if (existing == null || existing.lightLevel < lightLevel ||
                (isPlayerLight && existing.isPlayerLight && existing.lightLevel > lightLevel) ||
                (existing.lightLevel == lightLevel && existing.trackedEntity == null && entity != null)) {
            // Stamps the current game time, which is what expiry and trimming later compare
            // against.
            activeLights.put(pos, new LightSource(lightLevel, level.getGameTime(), isPlayerLight, entity));

            if (level.isClientSide()) {
                if (LightAuraConfig.Visual.ENABLE_SMOOTH_TRANSITIONS) {
                    // Starts the fade from the level the manager held before this placement, read
                    // before setDynamicLight overwrites it.
                    lightTransitions.put(pos, (double)DynamicLightManager.getLight(pos.asLong()));
                }
                setDynamicLight(level, pos, lightLevel);
                lightUpdateCount++;
                return true;
            }
        }

        return false;
    }

    /**
     * Writes the manager and rechecks the block right away; queuing it also repeats the check in
     * applyLightUpdates.
     */
    private void setDynamicLight(Level level, BlockPos pos, int lightLevel) {
        if (level.isClientSide()) {
            DynamicLightManager.setLight(pos, lightLevel);
            pendingUpdates.add(pos);
            level.getLightEngine().checkBlock(pos);
        }
    }

    /**
     * Only blocks present in activeLights are touched, and any fade for the block is dropped with
     * it. Returns true only when an entry existed and the level is client-side.
     */
    private boolean removeLight(Level level, BlockPos pos) {
        if (activeLights.remove(pos) != null) {
            lightTransitions.remove(pos);
            if (level.isClientSide()) {
                DynamicLightManager.removeLight(pos);
                pendingUpdates.add(pos);
                level.getLightEngine().checkBlock(pos);
                lightRemovalCount++;
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns true, so the removeIf in handlePlayerLighting drops every stale position from
     * playerLightPositions. A block a living tracked entity lit at its own level is left lit and
     * only rechecked; otherwise the light is removed and a dropped item sitting there gets its
     * light back at once.
     */
    private boolean removePlayerLight(Level level, BlockPos pos) {
        LightSource source = activeLights.get(pos);
        if (source != null && !source.isPlayerLight && source.trackedEntity != null && source.trackedEntity.isAlive() && !source.trackedEntity.isRemoved()) {
            pendingUpdates.add(pos);
            return true;
        }
        removeLight(level, pos);
        restoreTrackedItemLightAt(level, pos);
        return true;
    }

    private void restoreTrackedItemLightAt(Level level, BlockPos pos) {
        // Uses the global client player because the caller passes no player.
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null) {
            return;
        }

        // Iterates a copy because refreshDroppedItemLight may remove entries; it returns after the
        // first match, so at most one item is re-lit per block.
        for (Map.Entry<Entity, DroppedItemLight> entry : new HashMap<>(droppedItemLights).entrySet()) {
            Entity entity = entry.getKey();
            DroppedItemLight light = entry.getValue();
            if (pos.equals(light.position) && entity instanceof ItemEntity itemEntity && entity.isAlive() && !entity.isRemoved()) {
                refreshDroppedItemLight(level, player, itemEntity, LightAuraConfig.DroppedItemLighting.SCAN_RADIUS,
                        LightAuraConfig.DroppedItemLighting.LIGHT_MULTIPLIER, LightAuraConfig.DroppedItemLighting.ENABLE_STACKING);
                return;
            }
        }
    }

    /**
     * Each queued block is rechecked; a failure is logged only with debug logging and does not
     * stop the loop. The queue is emptied afterwards.
     */
    private void applyLightUpdates(Level level) {
        if (!pendingUpdates.isEmpty() && level.isClientSide()) {
            pendingUpdates.forEach(pos -> {
                try {
                    level.getLightEngine().checkBlock(pos);
                } catch (Exception e) {
                    if (LightAuraConfig.Debug.ENABLE_DEBUG_LOGGING) {
                        LightAura.LOGGER.warn("Failed to update lighting at {}: {}", pos, e.getMessage());
                    }
                }
            });
            pendingUpdates.clear();
        }
    }

    /**
     * Logs at most once per LOG_FREQUENCY ticks; the counters cover the time since the last log,
     * while the light and fade counts are current sizes.
     */
    private void logPerformanceMetrics(Level level) {
        long currentTime = level.getGameTime();
        if (currentTime - lastPerformanceLog >= LightAuraConfig.Debug.LOG_FREQUENCY) {
            LightAura.LOGGER.info("Performance Metrics - Active Lights: {}, Updates: {}, Removals: {}, Transitions: {}",
                    activeLights.size(), lightUpdateCount, lightRemovalCount, lightTransitions.size());
            lastPerformanceLog = currentTime;
            lightUpdateCount = 0;
            lightRemovalCount = 0;
        }
    }

    // Configuration reload method
    public void reloadConfig() {
        // Only the item table is rebuilt; lights already placed keep their levels until later
        // passes recompute them.
        updateLightItems();
        LightAura.LOGGER.info("ClientEventHandler reloaded with {} light items", lightItems.size());
    }

    // Statistics
    public int getActiveLightCount() {
        // Counts every active light: player blocks, dropped-item blocks and lights not yet
        // expired.
        return activeLights.size();
    }

    public int getDroppedItemLightCount() {
        return droppedItemLights.size();
    }
}
