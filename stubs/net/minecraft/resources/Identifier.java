package net.minecraft.resources;

/** Stand-in for the host's (Minecraft's) identifier: a namespace and a path. */
public record Identifier(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
