/*
 * Declares the client-side ForgeConfigSpec for the lighting mod and turns its string list of
 * custom light items into an item-to-level map. Static initialization runs in source order. The
 * builder is created first. The player-lighting toggle is then defined at the top level. The
 * static block adds three top-level ranges and five pushed sections. Only after that is
 * CLIENT_CONFIG built from the same builder. getLightItemsFromConfig calls get() on the list
 * value, so it depends on the config having been loaded, and it resolves each entry against the
 * item registry, logging and skipping bad ones.
 */
package com.dravivik.lightaura;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "lightaura", bus = Mod.EventBusSubscriber.Bus.MOD)
public class DynamicLightingConfig {

    /**
     * Shared by every define call in this class; each push/pop pair below nests the keys between
     * them in a named section of the built spec.
     */
    private static final ForgeConfigSpec.Builder CLIENT_BUILDER = new ForgeConfigSpec.Builder();

    public static ForgeConfigSpec.IntValue UPDATE_FREQUENCY;
    public static ForgeConfigSpec.IntValue DEFAULT_LIGHT_LEVEL;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> LIGHT_ITEMS;
    /**
     * Defined in its field initializer, which runs before the static block, so this key sits at
     * the top level of the spec ahead of updateFrequency rather than inside the playerLighting
     * section.
     */
    public static ForgeConfigSpec.BooleanValue ENABLE_PLAYER_LIGHTING = CLIENT_BUILDER.define("enablePlayerLighting", true);
    public static ForgeConfigSpec.BooleanValue ENABLE_PLAYER_LIGHTING_OFFSETS;
    public static ForgeConfigSpec.IntValue PERSISTENT_LIGHT_DURATION_MULTIPLIER;
    public static ForgeConfigSpec.BooleanValue ENABLE_SMOOTH_TRANSITIONS;
    public static ForgeConfigSpec.BooleanValue ENHANCED_OFFHAND_LIGHTING;
    public static ForgeConfigSpec.BooleanValue ENHANCED_MAINHAND_LIGHTING;

    public static ForgeConfigSpec.BooleanValue PRESERVE_VEGETATION;
    public static ForgeConfigSpec.BooleanValue ENHANCED_TALL_GRASS_DETECTION;
    public static ForgeConfigSpec.BooleanValue PREVENT_PLANT_DESTRUCTION;

    public static ForgeConfigSpec.BooleanValue ENABLE_DROPPED_ITEM_LIGHTING;
    public static ForgeConfigSpec.IntValue DROPPED_ITEM_SCAN_RADIUS;
    public static ForgeConfigSpec.DoubleValue DROPPED_ITEM_LIGHT_MULTIPLIER;
    public static ForgeConfigSpec.IntValue MAX_TRACKED_ENTITIES;

    public static ForgeConfigSpec.IntValue CLEANUP_DELAY;

    public static ForgeConfigSpec.BooleanValue OPTIMIZE_LIGHT_UPDATES;
    public static ForgeConfigSpec.IntValue LIGHT_UPDATE_DISTANCE_CHECK;

    static {
        // defineInRange takes key, default, minimum and maximum: here the default is 1 and values
        // from 1 to 20 are accepted.
        UPDATE_FREQUENCY = CLIENT_BUILDER
                .defineInRange("updateFrequency", 1, 1, 20);

        DEFAULT_LIGHT_LEVEL = CLIENT_BUILDER
                .defineInRange("defaultLightLevel", 14, 1, 15);

        CLEANUP_DELAY = CLIENT_BUILDER
                .defineInRange("cleanupDelay", 3, 1, 100);

        // Each push must be matched by a pop before the next section starts, otherwise the later
        // keys would nest inside this section.
        CLIENT_BUILDER.push("vegetationProtection");

        PRESERVE_VEGETATION = CLIENT_BUILDER
                .define("preserveVegetation", true);

        ENHANCED_TALL_GRASS_DETECTION = CLIENT_BUILDER
                .define("enhancedTallGrassDetection", true);

        PREVENT_PLANT_DESTRUCTION = CLIENT_BUILDER
                .define("preventPlantDestruction", true);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("playerLighting");

        ENABLE_PLAYER_LIGHTING_OFFSETS = CLIENT_BUILDER
                .define("enablePlayerLightingOffsets", true);

        PERSISTENT_LIGHT_DURATION_MULTIPLIER = CLIENT_BUILDER
                .defineInRange("persistentLightDurationMultiplier", 2, 1, 10);

        ENABLE_SMOOTH_TRANSITIONS = CLIENT_BUILDER
                .define("enableSmoothTransitions", true);

        ENHANCED_OFFHAND_LIGHTING = CLIENT_BUILDER
                .define("enhancedOffhandLighting", true);

        ENHANCED_MAINHAND_LIGHTING = CLIENT_BUILDER
                .define("enhancedMainhandLighting", true);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("droppedItemLighting");

        ENABLE_DROPPED_ITEM_LIGHTING = CLIENT_BUILDER
                .define("enableDroppedItemLighting", true);

        DROPPED_ITEM_SCAN_RADIUS = CLIENT_BUILDER
                .defineInRange("droppedItemScanRadius", 16, 4, 64);

        DROPPED_ITEM_LIGHT_MULTIPLIER = CLIENT_BUILDER
                .defineInRange("droppedItemLightMultiplier", 1.0, 0.1, 2.0);

        MAX_TRACKED_ENTITIES = CLIENT_BUILDER
                .defineInRange("maxTrackedEntities", 50, 10, 200);

        CLIENT_BUILDER.pop();

        CLIENT_BUILDER.push("performance");

        OPTIMIZE_LIGHT_UPDATES = CLIENT_BUILDER
                .define("optimizeLightUpdates", true);

        LIGHT_UPDATE_DISTANCE_CHECK = CLIENT_BUILDER
                .defineInRange("lightUpdateDistanceCheck", 32, 8, 128);

        CLIENT_BUILDER.pop();

        // The list validator rejects non-strings and entries without '=' before running the full
        // format check; the default is an empty list, so no custom items are mapped until entries
        // are added.
        CLIENT_BUILDER.push("customLightItems");

        // Entries have the form namespace:item=level
        LIGHT_ITEMS = CLIENT_BUILDER
                .defineList("lightItems", new ArrayList<>(),
                        entry -> entry instanceof String && ((String) entry).contains("=") &&
                                validateLightItemEntry((String) entry));

        CLIENT_BUILDER.pop();

    }

    /**
     * Must stay below the static block: static initializers run top to bottom, so building earlier
     * would produce a spec missing every key defined in that block.
     */
    public static final ForgeConfigSpec CLIENT_CONFIG = CLIENT_BUILDER.build();

    /**
     * Accepts exactly one '=' with a name containing ':' on the left and an integer from 1 to 15
     * on the right, after trimming. "minecraft:torch = 14" passes, "torch=14" fails for lacking
     * ':', and "a:b=16" fails the range. "a:b=x" fails because parseInt throws and the catch
     * returns false. It does not check that the item exists.
     */
    private static boolean validateLightItemEntry(String entry) {
        try {
            String[] parts = entry.split("=");
            if (parts.length != 2) return false;

            String itemName = parts[0].trim();
            int lightLevel = Integer.parseInt(parts[1].trim());

            if (!itemName.contains(":")) return false;

            return lightLevel >= 1 && lightLevel <= 15;
        } catch (Exception e) {
            return false;
        }
    }

    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading configEvent) {
    }

    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading configEvent) {
    }

    /**
     * Builds a new map on each call from the current list value. Each entry is split on '=', its
     * level is checked against 1 to 15, and its name is parsed as an Identifier and looked up in
     * the item registry. Any failure logs to stderr, increments invalidEntries and moves on, so
     * one bad entry never stops the rest. If two entries name the same item, the later one
     * overwrites the earlier in the map while both count as valid.
     */
    public static Map<Item, Integer> getLightItemsFromConfig() {
        Map<Item, Integer> result = new HashMap<>();
        int validEntries = 0;
        int invalidEntries = 0;

        for (String entry : LIGHT_ITEMS.get()) {
            try {
                String[] parts = entry.split("=");
                if (parts.length != 2) {
                    invalidEntries++;
                    continue;
                }

                String itemName = parts[0].trim();
                int lightLevel = Integer.parseInt(parts[1].trim());

                // Checked before the name is parsed, so "minecraft:torch=0" is rejected here
                // whether or not the item exists.
                if (lightLevel < 1 || lightLevel > 15) {
                    System.err.println("Dynamic Lighting: Invalid light level " + lightLevel +
                            " for item " + itemName + ". Must be 1-15.");
                    invalidEntries++;
                    continue;
                }

                // tryParse returns null rather than throwing for a malformed name, which the next
                // check handles.
                Identifier location = Identifier.tryParse(itemName);
                if (location == null) {
                    System.err.println("Dynamic Lighting: Invalid item name format: " + itemName);
                    invalidEntries++;
                    continue;
                }

                Item item = ForgeRegistries.ITEMS.getValue(location);
                if (item != null) {
                    result.put(item, lightLevel);
                    validEntries++;
                } else {
                    System.err.println("Dynamic Lighting: Unknown item: " + itemName);
                    invalidEntries++;
                }
            } catch (NumberFormatException e) {
                System.err.println("Dynamic Lighting: Invalid number format in entry: " + entry);
                invalidEntries++;
            } catch (Exception e) {
                System.err.println("Dynamic Lighting: Error processing config entry '" + entry + "': " + e.getMessage());
                invalidEntries++;
            }
        }

        // Each summary line prints only when its count is non-zero, so an empty list prints
        // nothing.
        if (validEntries > 0) {
            System.out.println("Dynamic Lighting: Loaded " + validEntries + " custom light items.");
        }
        if (invalidEntries > 0) {
            System.err.println("Dynamic Lighting: Skipped " + invalidEntries + " invalid config entries.");
        }

        return result;
    }
}
