package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for the host's (Minecraft's) creative tab: a name, an icon and the items it shows. */
public final class CreativeModeTab {
    private final Component displayName;
    private final ItemStack iconItem;
    private final List<ItemStack> items;

    public CreativeModeTab(Component displayName, ItemStack iconItem, List<ItemStack> items) {
        this.displayName = displayName;
        this.iconItem = iconItem;
        this.items = List.copyOf(items);
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        return iconItem;
    }

    /**
     * The items are fixed at construction here; in Minecraft, hasAnyItems stays false until the
     * tab's contents are built.
     */
    public boolean hasAnyItems() {
        return !items.isEmpty();
    }

    @Override
    public String toString() {
        return displayName.getString();
    }
}
