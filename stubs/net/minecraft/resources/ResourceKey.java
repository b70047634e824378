package net.minecraft.resources;

/** Stand-in for the host's (Minecraft's) registry key: the identifier of an entry of type T. */
public record ResourceKey<T>(Identifier identifier) {
}
