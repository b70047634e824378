package com.example.folding_creative_tabs_support;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/**
 * The main mod class of the folding creative tabs support mod.
 * The folding-tab API itself lives in the api package.
 */
@Mod(ExampleMod.MODID)
public class ExampleMod {
    public static final String MODID = "folding_creative_tabs_support";

    /**
     * Nothing is wired on construction; groups are added through FoldedCreativeTabsApi.register.
     */
    public ExampleMod(IEventBus modEventBus, ModContainer modContainer) {}
}
