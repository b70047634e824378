package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;

import org.jetbrains.annotations.Nullable;

/** Stand-in for the host's (NeoForge's) registry of creative tabs, sorted in the order they are added. */
public final class CreativeModeTabRegistry {
    private static final Map<Identifier, CreativeModeTab> TABS = new LinkedHashMap<>();

    private CreativeModeTabRegistry() {
    }

    /** The host's part: adds a tab at the end of the sorted order. */
    public static void add(Identifier id, CreativeModeTab tab) {
        TABS.put(id, tab);
    }

    public static @Nullable CreativeModeTab getTab(Identifier id) {
        return TABS.get(id);
    }

    /**
     * Adding order, where NeoForge sorts tabs by their before and after rules.
     */
    public static List<CreativeModeTab> getSortedCreativeModeTabs() {
        return List.copyOf(TABS.values());
    }
}
