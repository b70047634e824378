package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the host's (Minecraft's) frame of GUI drawing: paints each call at once into a
 * headless image of the GUI's size, which the host may save. Colours are ARGB.
 */
public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D graphics;
    private @Nullable CursorTypes requestedCursor;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.image = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
        this.graphics.setFont(Font.AWT_FONT);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        // With reversed corners the width or height is negative and nothing is drawn; the host's
        // fill swaps the corners first.
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Calls are painted in order, so what follows already lands above what came before. */
    public void nextStratum() {
    }

    /** An item is drawn as a 16 by 16 square of its colour. */
    public void item(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, stack.color());
    }

    /** Text is drawn without a shadow. */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        graphics.setColor(new Color(color, true));
        graphics.drawString(text.getString(), x, y + 8);
    }

    public void requestCursor(CursorTypes cursor) {
        this.requestedCursor = cursor;
    }

    /** The host's part: the cursor this frame asked for, if any. */
    public @Nullable CursorTypes requestedCursor() {
        return requestedCursor;
    }

    /** The host's part: what has been painted so far. */
    public BufferedImage image() {
        return image;
    }
}
