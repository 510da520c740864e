/*
 * Holds the mod's settings as mutable public static fields and fills them from a properties file
 * by reflection. settings() gathers the public, static, non-final fields of this class and its
 * nested classes, key() names each one, and the static block stores their starting values as text
 * in DEFAULTS. init() loads the file over those defaults, or writes a new file when there is none.
 * It then parses each value by its field's type and assigns it. getLightItems() turns the
 * LIGHT_ITEMS strings into an item-to-level map through the item registry.
 */
package com.dravivik.lightaura;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Settings read from config/lightaura.properties under the game folder. Every public static field
 * below is one key: LIGHT_ITEMS at the top level, Performance.UPDATE_FREQUENCY in a section. Lists
 * are comma separated.
 */
public final class LightAuraConfig {

    /**
     * Relative, so it is resolved against the working directory of the process; the tests read and
     * write the same relative path.
     */
    private static final Path FILE = Path.of("config", "lightaura.properties");

    // Entries have the form namespace:item=level
    public static List<String> LIGHT_ITEMS = List.of(
            "minecraft:torch=14", "minecraft:soul_torch=10", "minecraft:redstone_torch=7",
            "minecraft:lantern=15", "minecraft:soul_lantern=10", "minecraft:glowstone=15",
            "minecraft:sea_lantern=15", "minecraft:jack_o_lantern=15", "minecraft:shroomlight=15",
            "minecraft:lava_bucket=15", "minecraft:end_rod=14", "minecraft:glow_berries=14",
            "minecraft:campfire=15", "minecraft:soul_campfire=10", "minecraft:beacon=15");
    public static List<String> BLACKLISTED_BLOCKS = List.of();

    /**
     * Each nested class name becomes a key prefix through key(), so renaming a class or one of its
     * fields renames its key, and an existing file no longer sets it.
     */
    public static class Performance {
        public static boolean ENABLE_PERFORMANCE_MODE = false;
        public static double PERFORMANCE_MODE_RADIUS = 32.0;
        public static int UPDATE_FREQUENCY = 1;
        public static int MAX_LIGHT_SOURCES = 100;
        public static int CLEANUP_DELAY = 3;
    }

    public static class PlayerLighting {
        public static boolean ENABLE_PLAYER_LIGHTING = true;
        public static boolean ENABLE_HAND_POSITION_LIGHTING = true;
        public static boolean ENABLE_OFFSETS = true;
        public static boolean ENABLE_EYE_POSITION_LIGHTING = true;
        public static boolean ENABLE_SURROUNDING_POSITIONS = true;
        public static boolean ENABLE_ANIMATION_LIGHTING = true;
        public static double ANIMATION_BRIGHTNESS_MULTIPLIER = 1.5;
    }

    public static class DroppedItemLighting {
        public static boolean ENABLE_DROPPED_ITEM_LIGHTING = true;
        public static int SCAN_RADIUS = 16;
        public static double LIGHT_MULTIPLIER = 1.0;
        public static boolean ENABLE_STACKING = true;
        public static int MAX_LIGHTS = 50;
        public static boolean ENABLE_DISTANCE_SCALING = false;
        public static double MIN_DISTANCE_MULTIPLIER = 0.5;
    }

    public static class Visual {
        public static boolean ENABLE_SMOOTH_TRANSITIONS = true;
        public static double TRANSITION_SPEED = 0.5;
        public static boolean ENABLE_FLICKER_EFFECT = false;
        public static double FLICKER_INTENSITY = 2.0;
    }

    public static class WorldInteraction {
        public static boolean PRESERVE_BLOCKS = true;
        public static boolean ENABLE_WATER_LIGHTING = true;
        public static boolean ENABLE_LAVA_LIGHTING = false;
        public static boolean ENABLE_ENHANCED_PLANT_LIGHTING = true;
    }

    public static class Debug {
        public static boolean ENABLE_DEBUG_LOGGING = false;
        public static boolean ENABLE_PERFORMANCE_METRICS = false;
        public static int LOG_FREQUENCY = 100;
    }

    /**
     * Taken before any file is read, so every init() starts again from these values.
     */
    private static final Properties DEFAULTS = new Properties();

    static {
        // Values are captured when this class initializes. A nested class can initialize on its
        // own, so a field written there before that moment would be stored as its default.
        for (Field field : settings()) {
            DEFAULTS.setProperty(key(field), format(get(field)));
        }
    }

    private LightAuraConfig() {}

    /**
     * Reads the file, or writes it with the defaults when it is missing. A value that does not
     * parse keeps its default. Calling it again re-reads the file.
     */
    public static void init() {
        // DEFAULTS backs this object, so getProperty falls back to the default text for any key
        // the file lacks; keys in the file that match no field are loaded and never read.
        Properties values = new Properties(DEFAULTS);
        try {
            if (Files.exists(FILE)) {
                try (Reader reader = Files.newBufferedReader(FILE)) {
                    values.load(reader);
                }
            } else {
                // The new file lists every key with its default text; values stays empty, so the
                // loop below reads everything from DEFAULTS.
                List<String> lines = new ArrayList<>(List.of("# LightAura settings; lists are comma separated"));
                settings().forEach(field -> lines.add(key(field) + "=" + DEFAULTS.getProperty(key(field))));
                Files.createDirectories(FILE.getParent());
                Files.write(FILE, lines);
                LightAura.LOGGER.info("Wrote default settings to {}", FILE);
            }
        } catch (IOException e) {
            // A failure is only logged: the loop below still runs and falls back to DEFAULTS for
            // every key that was not loaded.
            LightAura.LOGGER.error("Could not read or write {}: {}", FILE, e.toString());
        }

        for (Field field : settings()) {
            String key = key(field);
            try {
                set(field, parse(field.getType(), values.getProperty(key)));
            } catch (IllegalArgumentException e) {
                // NumberFormatException is an IllegalArgumentException, so
                // Debug.LOG_FREQUENCY=often lands here just as a boolean of no does; the default
                // text, which format produced from a value of the same type, is parsed instead.
                LightAura.LOGGER.warn("Invalid value '{}' for {}, keeping the default", values.getProperty(key), key);
                set(field, parse(field.getType(), DEFAULTS.getProperty(key)));
            }
        }
        // Both are used as divisors.
        Performance.UPDATE_FREQUENCY = Math.max(1, Performance.UPDATE_FREQUENCY);
        // A file value of 0 or -3 ends as 1 here; no other number is clamped, so other zero or
        // negative values pass through as written.
        Debug.LOG_FREQUENCY = Math.max(1, Debug.LOG_FREQUENCY);
        LightAura.LOGGER.info("Loaded settings from {}", FILE);
    }

    /**
     * Builds a new map on every call. Bad entries are logged and skipped, so one bad line never
     * stops the rest; if an item appears twice, the later entry's level wins.
     */
    public static Map<Item, Integer> getLightItems() {
        Map<Item, Integer> result = new HashMap<>();
        for (String entry : LIGHT_ITEMS) {
            try {
                // minecraft:torch=14 splits into two parts. minecraft:torch gives one part and
                // a=b=c gives three, both rejected. minecraft:torch= also gives one part, because
                // split drops trailing empty strings.
                String[] parts = entry.split("=");
                if (parts.length != 2) {
                    throw new IllegalArgumentException("expected namespace:item=level");
                }
                int lightLevel = Integer.parseInt(parts[1].trim());
                // Level 0 is rejected as well as anything above
                // DynamicLightManager.MAX_LIGHT_LEVEL, so minecraft:torch=0 is skipped too.
                if (lightLevel < 1 || lightLevel > DynamicLightManager.MAX_LIGHT_LEVEL) {
                    throw new IllegalArgumentException("light level must be 1-15");
                }
                // tryParse gives null rather than throwing for a malformed id, such as one with
                // upper-case letters like minecraft:Torch, so null is turned into the exception
                // this loop catches.
                Identifier location = Identifier.tryParse(parts[0].trim());
                if (location == null) {
                    throw new IllegalArgumentException("invalid item name format");
                }
                Item item = BuiltInRegistries.ITEM.getOptional(location)
                        .orElseThrow(() -> new IllegalArgumentException("unknown item"));
                result.put(item, lightLevel);
            } catch (IllegalArgumentException e) {
                LightAura.LOGGER.warn("Skipping light item entry '{}': {}", entry, e.getMessage());
            }
        }
        return result;
    }

    /**
     * An exact, case-sensitive lookup; with the default empty list nothing is blacklisted.
     */
    public static boolean isBlacklistedBlock(String blockId) {
        return BLACKLISTED_BLOCKS.contains(blockId);
    }

    /**
     * Scans one level of nesting only. getDeclaredFields has no set order, so the lines of a
     * written file may come in any order.
     */
    private static List<Field> settings() {
        List<Class<?>> owners = new ArrayList<>(List.of(LightAuraConfig.class));
        owners.addAll(Arrays.asList(LightAuraConfig.class.getDeclaredClasses()));
        List<Field> fields = new ArrayList<>();
        for (Class<?> owner : owners) {
            for (Field field : owner.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * A top-level field keeps its bare name, LIGHT_ITEMS; a nested one gets its class's simple
     * name in front, as in Performance.UPDATE_FREQUENCY.
     */
    private static String key(Field field) {
        Class<?> owner = field.getDeclaringClass();
        return owner == LightAuraConfig.class ? field.getName() : owner.getSimpleName() + "." + field.getName();
    }

    /**
     * A list becomes its elements joined by commas, such as
     * minecraft:torch=14,minecraft:soul_torch=10; anything else uses String.valueOf, giving text
     * like 32.0 or true.
     */
    private static String format(Object value) {
        return value instanceof List<?> list ? String.join(",", list.stream().map(String::valueOf).toList()) : String.valueOf(value);
    }

    /**
     * Any type other than int, double or boolean is read as a list: ' a , b ' gives [a, b], and
     * blank text gives an empty list. Booleans take only true or false, in any case, because
     * Boolean.parseBoolean alone would turn other text into false without an error.
     */
    private static Object parse(Class<?> type, String text) {
        String value = text.trim();
        if (type == int.class) return Integer.parseInt(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == boolean.class) {
            if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException(value);
            }
            return Boolean.parseBoolean(value);
        }
        return value.isEmpty() ? List.of() : Arrays.stream(value.split(",")).map(String::trim).toList();
    }

    private static Object get(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object value) {
        try {
            field.set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
