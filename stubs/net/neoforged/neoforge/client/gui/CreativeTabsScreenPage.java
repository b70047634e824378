package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;

/** Stand-in for the host's (NeoForge's) page of tabs on the creative screen. */
public class CreativeTabsScreenPage {
    private final List<CreativeModeTab> visibleTabs;

    public CreativeTabsScreenPage(List<CreativeModeTab> visibleTabs) {
        this.visibleTabs = List.copyOf(visibleTabs);
    }

    public List<CreativeModeTab> getVisibleTabs() {
        return visibleTabs;
    }
}
