package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Stand-in for the host's (Minecraft's) screen around a menu: an image of a fixed size, centred
 * in the GUI at leftPos and topPos. The menu, inventory and title are not kept.
 */
public abstract class AbstractContainerScreen<T> {
    protected final int imageWidth;
    protected final int imageHeight;
    protected final Font font = new Font();
    protected int width;
    protected int height;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /** The host's part: sizes the screen to the GUI, as on opening or resizing, and runs init. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.leftPos = (width - imageWidth) / 2;
        this.topPos = (height - imageHeight) / 2;
        init();
    }

    protected abstract void init();
}
