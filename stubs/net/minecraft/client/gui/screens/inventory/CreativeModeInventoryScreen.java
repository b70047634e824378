package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.gui.CreativeTabsScreenPage;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

/**
 * Stand-in for the host's (Minecraft's) creative inventory screen. The sorted tabs are split into
 * pages of ten: five tabs in a row above the image and five below it, each 26 by 32. A click on a
 * tab of the current page selects it.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private static final int TABS_PER_ROW = 5;
    private static final int TAB_WIDTH = 26;
    private static final int TAB_HEIGHT = 32;

    // The game starts on a default tab, so the selection is never null once a screen exists.
    private static CreativeModeTab selectedTab;
    private List<CreativeTabsScreenPage> pages = List.of();
    private CreativeTabsScreenPage currentPage;

    public CreativeModeInventoryScreen(Inventory playerInventory) {
        super(new ItemPickerMenu(), playerInventory, Component.literal("Creative"), 200, 140);
        if (selectedTab == null) {
            selectedTab = CreativeModeTabRegistry.getSortedCreativeModeTabs().get(0);
        }
    }

    /** Shows the page holding the selected tab, or else the first page and selects its first tab. */
    @Override
    protected void init() {
        final List<CreativeModeTab> tabs = CreativeModeTabRegistry.getSortedCreativeModeTabs();
        this.pages = new ArrayList<>();
        for (int start = 0; start < tabs.size(); start += TABS_PER_ROW * 2) {
            this.pages.add(new CreativeTabsScreenPage(tabs.subList(start, Math.min(tabs.size(), start + TABS_PER_ROW * 2))));
        }
        this.currentPage = this.pages.get(0);
        for (final CreativeTabsScreenPage page : this.pages) {
            if (page.getVisibleTabs().contains(selectedTab)) {
                this.currentPage = page;
            }
        }
        if (!this.currentPage.getVisibleTabs().contains(selectedTab)) {
            this.selectTab(this.currentPage.getVisibleTabs().get(0));
        }
    }

    private void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
    }

    public void setCurrentPage(CreativeTabsScreenPage page) {
        this.currentPage = page;
    }

    /** The host's part: the selected tab. */
    public static CreativeModeTab getSelectedTab() {
        return selectedTab;
    }

    /** The host's part: the pages built by init. */
    public List<CreativeTabsScreenPage> getPages() {
        return pages;
    }

    /** The host's part: the page whose tabs are shown. */
    public CreativeTabsScreenPage getCurrentPage() {
        return currentPage;
    }

    /** Whether the point, relative to the image, lies on the tab and the tab is on the current page. */
    protected boolean checkTabClicked(CreativeModeTab tab, double mouseX, double mouseY) {
        final int x = this.getTabX(tab);
        final int y = this.getTabY(tab);
        return this.currentPage.getVisibleTabs().contains(tab) && mouseX >= x && mouseX < x + TAB_WIDTH && mouseY >= y && mouseY < y + TAB_HEIGHT;
    }

    /** The tab's position relative to the image, from its place on the current page. */
    private int getTabX(CreativeModeTab tab) {
        return this.currentPage.getVisibleTabs().indexOf(tab) % TABS_PER_ROW * TAB_WIDTH;
    }

    private int getTabY(CreativeModeTab tab) {
        return this.currentPage.getVisibleTabs().indexOf(tab) < TABS_PER_ROW ? -TAB_HEIGHT : this.imageHeight;
    }

    /** Draws the image and the current page's tabs, the selected one lighter. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xFF202020);
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFFC6C6C6);
        for (final CreativeModeTab tab : this.currentPage.getVisibleTabs()) {
            final int x = this.leftPos + this.getTabX(tab);
            final int y = this.topPos + this.getTabY(tab);
            graphics.fill(x, y, x + TAB_WIDTH, y + TAB_HEIGHT, tab == selectedTab ? 0xFFF0F0F0 : 0xFF8B8B8B);
            graphics.outline(x, y, TAB_WIDTH, TAB_HEIGHT, 0xFF000000);
            graphics.item(tab.getIconItem(), x + 5, y + 8);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (final CreativeModeTab tab : this.currentPage.getVisibleTabs()) {
            // A tab is selected on press here; the host selects it on release and only reports the
            // press as handled.
            if (this.checkTabClicked(tab, event.x() - this.leftPos, event.y() - this.topPos)) {
                this.selectTab(tab);
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        // Always false here, though the host's release selects the tab under the cursor.
        return false;
    }

    /** An item's tooltip is its name. */
    public List<Component> getTooltipFromContainerItem(ItemStack itemStack) {
        return List.of(Component.literal(itemStack.name()));
    }

    /** Stand-in for the host's menu of the creative screen; it holds nothing here. */
    public static class ItemPickerMenu {
    }
}
