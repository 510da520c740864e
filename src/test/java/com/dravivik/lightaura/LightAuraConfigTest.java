/*
 * Checks LightAuraConfig.init() against small files written at its relative config path: values
 * read from the file, defaults for missing keys, a default file written when none exists, and
 * fallback for bad values and light item entries. After each test the file is deleted and init()
 * is run again, which writes a fresh default file and resets every field.
 */
package com.dravivik.lightaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LightAuraConfigTest {
    private static final Path FILE = Path.of("config", "lightaura.properties");

    @AfterEach
    void restoreDefaults() throws IOException {
        Files.deleteIfExists(FILE);
        LightAuraConfig.init();
    }

    private static void write(String... lines) throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.write(FILE, List.of(lines));
    }

    @Test
    void initReadsSettingsLightItemsAndBlacklistFromTheFile() throws IOException {
        // The space after the comma is trimmed by parse, so ' minecraft:torch=3' still gives TORCH
        // level 3.
        write("Performance.UPDATE_FREQUENCY=4", "Visual.TRANSITION_SPEED=0.25", "WorldInteraction.ENABLE_LAVA_LIGHTING=true",
                "LIGHT_ITEMS=minecraft:stick=9, minecraft:torch=3", "BLACKLISTED_BLOCKS=minecraft:short_grass");
        LightAuraConfig.init();

        assertEquals(4, LightAuraConfig.Performance.UPDATE_FREQUENCY);
        assertEquals(0.25, LightAuraConfig.Visual.TRANSITION_SPEED);
        assertTrue(LightAuraConfig.WorldInteraction.ENABLE_LAVA_LIGHTING);
        assertEquals(100, LightAuraConfig.Performance.MAX_LIGHT_SOURCES, "a key missing from the file keeps its default");
        assertEquals(Map.of(Items.STICK, 9, Items.TORCH, 3), LightAuraConfig.getLightItems());
        assertTrue(LightAuraConfig.isBlacklistedBlock("minecraft:short_grass"));
        assertFalse(LightAuraConfig.isBlacklistedBlock("minecraft:stone"));
    }

    @Test
    void missingFileIsWrittenWithTheDefaults() throws IOException {
        Files.deleteIfExists(FILE);
        LightAuraConfig.Performance.MAX_LIGHT_SOURCES = 7;
        LightAuraConfig.init();

        assertTrue(Files.readAllLines(FILE).contains("Performance.MAX_LIGHT_SOURCES=100"));
        assertEquals(100, LightAuraConfig.Performance.MAX_LIGHT_SOURCES);
        // The 15 default entries are all registered items, so none is skipped.
        assertEquals(15, LightAuraConfig.getLightItems().size());
        assertEquals(14, LightAuraConfig.getLightItems().get(Items.TORCH));
    }

    @Test
    void badValuesAndEntriesAreSkippedWhileTheRestLoad() throws IOException {
        // Each bad value keeps its default except UPDATE_FREQUENCY, where 0 parses and is raised
        // to 1. Of the LIGHT_ITEMS entries, 16 is out of range, the second has no =, Torch has an
        // upper-case letter, unknown is not registered and x is no number, so only glowstone=12
        // stays.
        write("Performance.UPDATE_FREQUENCY=0", "Debug.LOG_FREQUENCY=often", "Visual.ENABLE_SMOOTH_TRANSITIONS=no",
                "Performance.MAX_LIGHT_SOURCES=12",
                "LIGHT_ITEMS=minecraft:torch=16,minecraft:torch,minecraft:Torch=3,minecraft:unknown=5,minecraft:lantern=x,minecraft:glowstone=12");
        LightAuraConfig.init();

        assertEquals(1, LightAuraConfig.Performance.UPDATE_FREQUENCY, "a divisor is raised to 1");
        assertEquals(100, LightAuraConfig.Debug.LOG_FREQUENCY);
        assertTrue(LightAuraConfig.Visual.ENABLE_SMOOTH_TRANSITIONS);
        assertEquals(12, LightAuraConfig.Performance.MAX_LIGHT_SOURCES);
        assertEquals(Map.of(Items.GLOWSTONE, 12), LightAuraConfig.getLightItems());
    }
}
