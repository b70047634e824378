package net.minecraft.world.entity.player;

/** Stand-in for the host's (Minecraft's) player inventory; the screens only pass it on. */
public class Inventory {
}
