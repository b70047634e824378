package net.neoforged.fml;

/** Stand-in for the host's (NeoForge's) container of a loaded mod; the mod only receives it. */
public class ModContainer {
}
