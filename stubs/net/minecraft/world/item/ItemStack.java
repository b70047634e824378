package net.minecraft.world.item;

/** Stand-in for the host's (Minecraft's) item stack: a name, and the colour its icon is drawn in. */
public record ItemStack(String name, int color) {
}
