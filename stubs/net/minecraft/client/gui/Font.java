package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Stand-in for the host's (Minecraft's) font: a monospaced font with glyphs 6 pixels wide. */
public class Font {
    static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);

    public int width(Component text) {
        // Each character counts 6 wide; the host's font sums each glyph's own width.
        return text.getString().length() * 6;
    }
}
