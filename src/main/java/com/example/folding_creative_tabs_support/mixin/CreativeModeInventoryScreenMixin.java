/*
 * Hides folded child creative tabs from the creative screen's native tab strip and shows them
 * instead as a popup grid next to their anchor tab. The redirect on init filters the tab list, and
 * the init HEAD and TAIL hooks restore a selected hidden tab after the pages are rebuilt. Each
 * frame, the extractRenderState HEAD hook decides which group is open, lays it out and caches the
 * buttons and bounds. The TAIL hook draws that cache. The mouse and tooltip hooks read the same
 * cached fields, so they act on the layout from the most recent frame.
 */
package com.example.folding_creative_tabs_support.mixin;

import com.example.folding_creative_tabs_support.impl.FoldedCreativeTabRegistry;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.gui.CreativeTabsScreenPage;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    /**
     * Button size in GUI pixels. The icon offset of 5,8 in the draw loop centres a 16 px item
     * inside it.
     */
    @Unique private static final int FCTS_TAB_WIDTH = 26;
    @Unique private static final int FCTS_TAB_HEIGHT = 32;
    @Unique private static final int FCTS_TAB_GAP = 2;
    @Unique private static final int FCTS_POPUP_PADDING = 3;
    /**
     * Grace period that keeps a popup open after the cursor leaves it, so the cursor can cross the
     * gap from the anchor.
     */
    @Unique private static final long FCTS_CLOSE_DELAY_MS = 250L;

    /**
     * Static, so the selection outlives init and screen instances. The folded-tab hooks compare
     * against it to highlight and to restore a hidden choice.
     */
    @Shadow private static CreativeModeTab selectedTab;
    @Shadow private List<CreativeTabsScreenPage> pages;
    @Shadow private CreativeTabsScreenPage currentPage;

    /**
     * Non-null only between the HEAD and TAIL hooks of a single init call.
     */
    @Unique private @Nullable CreativeModeTab fcts$hiddenSelectedBeforeInit;
    @Unique private @Nullable FoldedCreativeTabRegistry.ResolvedGroup fcts$activeGroup;
    /**
     * Long.MAX_VALUE means the popup is held open. Any other value is the wall-clock millisecond
     * after which it closes.
     */
    @Unique private long fcts$activeGroupCloseAt;
    /**
     * Laid out by the latest extractRenderState. Click and release handling hit-test against this
     * list, not a fresh layout.
     */
    @Unique private List<FctsTabButton> fcts$lastButtons = List.of();
    @Unique private @Nullable FctsRect fcts$lastPopupBounds;
    @Unique private @Nullable FctsTabButton fcts$hoveredButton;
    /**
     * Kept because the tooltip hook receives no cursor position of its own.
     */
    @Unique private int fcts$lastMouseX;
    @Unique private int fcts$lastMouseY;

    /**
     * Present only so the class compiles against the superclass constructor. The code here never
     * calls it directly.
     */
    private CreativeModeInventoryScreenMixin(
            final CreativeModeInventoryScreen.ItemPickerMenu menu,
            final Inventory playerInventory,
            final Component title,
            final int imageWidth,
            final int imageHeight
    ) {
        super(menu, playerInventory, title, imageWidth, imageHeight);
    }

    /**
     * Stub bodies on these shadows only satisfy the compiler; calls resolve to the screen's own
     * methods.
     */
    @Shadow private void selectTab(final CreativeModeTab tab) {}

    @Shadow public abstract void setCurrentPage(final CreativeTabsScreenPage page);

    @Shadow protected abstract boolean checkTabClicked(final CreativeModeTab tab, final double mouseX, final double mouseY);

    @Shadow private int getTabX(final CreativeModeTab tab) { return 0; }

    @Shadow private int getTabY(final CreativeModeTab tab) { return 0; }

    @Redirect(
            method = "init",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/common/CreativeModeTabRegistry;getSortedCreativeModeTabs()Ljava/util/List;"
            )
    )
    private List<CreativeModeTab> fcts$hideFoldedChildrenInNativeTabs() {
        // init builds its tab pages from this list, so hidden children get no native tab slot or
        // page position.
        return FoldedCreativeTabRegistry.visibleTabs(CreativeModeTabRegistry.getSortedCreativeModeTabs());
    }

    @Inject(method = "init", at = @At("HEAD"))
    private void fcts$rememberHiddenSelection(final CallbackInfo ci) {
        // Captured before init runs, since the rebuilt pages contain no hidden tab that could be
        // current.
        this.fcts$hiddenSelectedBeforeInit = FoldedCreativeTabRegistry.isHidden(selectedTab) ? selectedTab : null;
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void fcts$restoreHiddenSelection(final CallbackInfo ci) {
        if (this.fcts$hiddenSelectedBeforeInit == null) {
            return;
        }

        final FoldedCreativeTabRegistry.ResolvedGroup group = FoldedCreativeTabRegistry.groupForHiddenTab(this.fcts$hiddenSelectedBeforeInit);
        // The tab is hidden but belongs to no group, so there is no anchor page to return to and
        // the restore is skipped.
        if (group == null) {
            this.fcts$hiddenSelectedBeforeInit = null;
            return;
        }

        // Switch to the anchor's page first, so the hidden child is selected while the page
        // holding its anchor is current.
        this.fcts$setPageContaining(group.anchorTab());
        this.selectTab(this.fcts$hiddenSelectedBeforeInit);
        this.fcts$hiddenSelectedBeforeInit = null;
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void fcts$prepareFoldedTabPopup(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final float partialTick,
            final CallbackInfo ci
    ) {
        this.fcts$lastMouseX = mouseX;
        this.fcts$lastMouseY = mouseY;

        // Every frame either produces a fresh layout or clears the cache, so stale buttons never
        // outlive their group.
        final FoldedCreativeTabRegistry.ResolvedGroup group = this.fcts$updateActiveGroup(mouseX, mouseY);
        if (group == null || group.childTabs().isEmpty()) {
            this.fcts$lastButtons = List.of();
            this.fcts$lastPopupBounds = null;
            this.fcts$hoveredButton = null;
            return;
        }

        // Uses the full GUI size rather than the container size, so the popup may extend past the
        // inventory panel.
        final FctsLayout layout = this.fcts$layout(group, graphics.guiWidth(), graphics.guiHeight());
        this.fcts$lastButtons = layout.buttons();
        this.fcts$lastPopupBounds = layout.bounds();
        this.fcts$hoveredButton = this.fcts$getPopupButtonAt(mouseX, mouseY);
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void fcts$extractFoldedTabPopup(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final float partialTick,
            final CallbackInfo ci
    ) {
        final FctsRect bounds = this.fcts$lastPopupBounds;
        if (bounds == null || this.fcts$lastButtons.isEmpty()) {
            return;
        }

        // Moves up two strata so the popup and its label are layered over what the screen has
        // already emitted this frame.
        graphics.nextStratum();
        graphics.nextStratum();

        // The offset copy is drawn first so it sits beneath the panel as a drop shadow. Two nested
        // outlines and a one-pixel top strip follow.
        graphics.fill(bounds.x() + 2, bounds.y() + 2, bounds.right() + 2, bounds.bottom() + 2, 0x66000000);
        graphics.fill(bounds.x(), bounds.y(), bounds.right(), bounds.bottom(), 0xF7FFFFFF);
        graphics.outline(bounds.x(), bounds.y(), bounds.width(), bounds.height(), 0xFFFFFFFF);
        graphics.outline(bounds.x() + 1, bounds.y() + 1, bounds.width() - 2, bounds.height() - 2, 0xFF747474);
        graphics.fill(bounds.x() + 2, bounds.y() + 2, bounds.right() - 2, bounds.y() + 3, 0xFFFFFFFF);

        for (final FctsTabButton button : this.fcts$lastButtons) {
            final boolean hovered = button.contains(mouseX, mouseY);
            // Compared by identity, because tabs are single registered instances.
            final boolean selected = button.tab() == selectedTab;
            this.fcts$drawButton(graphics, button, hovered, selected);
            graphics.item(button.tab().getIconItem(), button.x() + 5, button.y() + 8);

            if (hovered) {
                graphics.requestCursor(CursorTypes.POINTING_HAND);
            }
        }

        // Uses the button found in the HEAD hook of the same frame, so the label matches the hit
        // test.
        if (this.fcts$hoveredButton != null) {
            this.fcts$drawLabel(graphics, bounds, this.fcts$hoveredButton);
        }
    }

    @Inject(method = "getTooltipFromContainerItem", at = @At("HEAD"), cancellable = true)
    private void fcts$suppressItemTooltipUnderPopup(final ItemStack itemStack, final CallbackInfoReturnable<List<Component>> cir) {
        // The container passes no cursor position here, so the position saved during rendering
        // decides whether the popup covers the slot.
        if (this.fcts$lastPopupBounds != null && this.fcts$lastPopupBounds.contains(this.fcts$lastMouseX, this.fcts$lastMouseY)) {
            cir.setReturnValue(Collections.emptyList());
        }
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void fcts$clickFoldedTab(final MouseButtonEvent event, final boolean doubleClick, final CallbackInfoReturnable<Boolean> cir) {
        // Only the primary button is handled; other buttons fall through to the screen.
        if (event.button() != 0) {
            return;
        }

        // Hit-tests the previous frame's buttons. With no popup cached this is null and the click
        // passes through.
        final CreativeModeTab clickedTab = this.fcts$getPopupTabAt(event.x(), event.y());
        if (clickedTab == null) {
            return;
        }

        // A null group still selects the tab but leaves the popup with no active group.
        final FoldedCreativeTabRegistry.ResolvedGroup group = FoldedCreativeTabRegistry.groupForHiddenTab(clickedTab);
        if (group != null) {
            this.fcts$setPageContaining(group.anchorTab());
        }
        this.selectTab(clickedTab);
        this.fcts$activeGroup = group;
        // Starts a countdown instead of holding the popup open. If the cursor stays in the popup,
        // the next frame sets it back to held; if the cursor leaves, the popup closes once this
        // moment passes.
        this.fcts$activeGroupCloseAt = System.currentTimeMillis() + FCTS_CLOSE_DELAY_MS;
        // Setting a return value cancels the original handler, so the native screen never sees a
        // click on a popup button.
        cir.setReturnValue(true);
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void fcts$releaseFoldedTab(final MouseButtonEvent event, final CallbackInfoReturnable<Boolean> cir) {
        // The matching release is consumed as well, so the screen does not get a release without
        // its press.
        if (event.button() == 0 && this.fcts$getPopupTabAt(event.x(), event.y()) != null) {
            cir.setReturnValue(true);
        }
    }

    @Unique
    private @Nullable FoldedCreativeTabRegistry.ResolvedGroup fcts$updateActiveGroup(final int mouseX, final int mouseY) {
        // Walks the visible native tabs and checks whether the cursor is on a folded group's
        // anchor. fcts$activeGroupCloseAt of Long.MAX_VALUE means the popup is held open. The first
        // frame the cursor is off both the anchor and the popup starts a FCTS_CLOSE_DELAY_MS
        // countdown. The popup is only dropped once that time has passed. This lets the cursor
        // cross the gap between the anchor and the popup without closing it.
        for (final CreativeModeTab tab : this.currentPage.getVisibleTabs()) {
            // checkTabClicked expects coordinates relative to the screen panel, hence the
            // subtraction of leftPos and topPos.
            final FoldedCreativeTabRegistry.ResolvedGroup hoveredGroup = FoldedCreativeTabRegistry.groupForAnchor(tab);
            if (hoveredGroup != null && this.checkTabClicked(tab, mouseX - this.leftPos, mouseY - this.topPos)) {
                this.fcts$activeGroup = hoveredGroup;
                this.fcts$activeGroupCloseAt = Long.MAX_VALUE;
                return hoveredGroup;
            }
        }

        // With no group open, the popup can reappear only if the selected tab is a hidden child
        // and the cursor is inside the last cached bounds.
        if (this.fcts$activeGroup == null) {
            final FoldedCreativeTabRegistry.ResolvedGroup selectedHiddenGroup = FoldedCreativeTabRegistry.groupForHiddenTab(selectedTab);
            if (selectedHiddenGroup != null && this.fcts$isMouseInLastPopup(mouseX, mouseY)) {
                this.fcts$activeGroup = selectedHiddenGroup;
                this.fcts$activeGroupCloseAt = Long.MAX_VALUE;
                return selectedHiddenGroup;
            }
            return null;
        }

        if (this.fcts$isMouseInLastPopup(mouseX, mouseY)) {
            this.fcts$activeGroupCloseAt = Long.MAX_VALUE;
            return this.fcts$activeGroup;
        }

        if (this.fcts$activeGroupCloseAt == Long.MAX_VALUE) {
            // Example: the cursor leaves at t=1000, so the close time becomes 1250. Frames up to
            // 1250 keep returning the group, and the first frame after that drops it.
            this.fcts$activeGroupCloseAt = System.currentTimeMillis() + FCTS_CLOSE_DELAY_MS;
            return this.fcts$activeGroup;
        }

        if (System.currentTimeMillis() <= this.fcts$activeGroupCloseAt) {
            return this.fcts$activeGroup;
        }

        // Clearing the cache at once stops clicks and tooltip suppression from targeting a popup
        // that is no longer drawn.
        this.fcts$activeGroup = null;
        this.fcts$lastButtons = List.of();
        this.fcts$lastPopupBounds = null;
        this.fcts$hoveredButton = null;
        return null;
    }

    @Unique
    private boolean fcts$isMouseInLastPopup(final double mouseX, final double mouseY) {
        return this.fcts$lastPopupBounds != null && this.fcts$lastPopupBounds.contains(mouseX, mouseY);
    }

    @Unique
    private @Nullable CreativeModeTab fcts$getPopupTabAt(final double mouseX, final double mouseY) {
        final FctsTabButton button = this.fcts$getPopupButtonAt(mouseX, mouseY);
        return button == null ? null : button.tab();
    }

    @Unique
    private @Nullable FctsTabButton fcts$getPopupButtonAt(final double mouseX, final double mouseY) {
        // Checking the bounds first skips the button loop for most cursor positions. It also
        // ignores the padding and gaps inside the popup.
        if (!this.fcts$isMouseInLastPopup(mouseX, mouseY)) {
            return null;
        }

        for (final FctsTabButton button : this.fcts$lastButtons) {
            if (button.contains(mouseX, mouseY)) {
                return button;
            }
        }
        return null;
    }

    @Unique
    private FctsLayout fcts$layout(
            final FoldedCreativeTabRegistry.ResolvedGroup group,
            final int guiWidth,
            final int guiHeight
    ) {
        final int anchorX = this.leftPos + this.getTabX(group.anchorTab());
        final int anchorY = this.topPos + this.getTabY(group.anchorTab());
        // Leaves a 4 px margin per side but never drops below one button plus padding, so at least
        // one column fits.
        final int maxWidth = Math.max(FCTS_TAB_WIDTH + FCTS_POPUP_PADDING * 2, guiWidth - 8);
        final int itemSpan = FCTS_TAB_WIDTH + FCTS_TAB_GAP;
        // Adding one gap reflects that n columns need only n-1 gaps. Example: GUI width 200 gives
        // maxWidth 192, and (192-6+2)/28 gives 6 columns.
        final int maxColumns = Math.max(1, (maxWidth - FCTS_POPUP_PADDING * 2 + FCTS_TAB_GAP) / itemSpan);
        final int columns = Math.min(group.childTabs().size(), maxColumns);
        // Callers only lay out non-empty groups, so columns is at least 1 and the division is
        // defined. Example: 8 children in 6 columns need 2 rows.
        final int rows = (int) Math.ceil((double) group.childTabs().size() / columns);
        // Example: 6 columns and 2 rows give width 6+156+10=172 and height 6+64+2=72.
        final int width = FCTS_POPUP_PADDING * 2 + columns * FCTS_TAB_WIDTH + (columns - 1) * FCTS_TAB_GAP;
        final int height = FCTS_POPUP_PADDING * 2 + rows * FCTS_TAB_HEIGHT + (rows - 1) * FCTS_TAB_GAP;
        // Centres the popup on the anchor's midpoint, which is anchorX plus 13.
        int x = anchorX + FCTS_TAB_WIDTH / 2 - width / 2;
        // The Math.max upper bound keeps min at or below max. A popup wider than the screen
        // therefore pins to x=4 instead of inverting the clamp.
        x = fcts$clamp(x, 4, Math.max(4, guiWidth - width - 4));

        // Preferred spot is 4 px above the anchor. If that would leave the top margin, the popup
        // moves 4 px below the anchor's bottom edge.
        int y = anchorY - height - 4;
        if (y < 4) {
            y = anchorY + FCTS_TAB_HEIGHT + 4;
        }
        y = fcts$clamp(y, 4, Math.max(4, guiHeight - height - 4));

        final List<FctsTabButton> buttons = new ArrayList<>(group.childTabs().size());
        for (int index = 0; index < group.childTabs().size(); index++) {
            // Filled row by row, left to right, in the group's child order.
            final int column = index % columns;
            final int row = index / columns;
            final int buttonX = x + FCTS_POPUP_PADDING + column * (FCTS_TAB_WIDTH + FCTS_TAB_GAP);
            final int buttonY = y + FCTS_POPUP_PADDING + row * (FCTS_TAB_HEIGHT + FCTS_TAB_GAP);
            buttons.add(new FctsTabButton(group.childTabs().get(index), buttonX, buttonY));
        }

        return new FctsLayout(new FctsRect(x, y, width, height), List.copyOf(buttons));
    }

    @Unique
    private void fcts$drawButton(
            final GuiGraphicsExtractor graphics,
            final FctsTabButton button,
            final boolean hovered,
            final boolean selected
    ) {
        // Selected wins over hovered, and hovered over the default.
        final int fill = selected ? 0xFFFFF0B8 : hovered ? 0xFFFFFFFF : 0xFFE9E9E9;
        final int outer = selected ? 0xFFFFC84A : 0xFFFFFFFF;
        final int inner = selected ? 0xFFE2A51C : hovered ? 0xFF8A8A8A : 0xFF9A9A9A;

        // A shadow offset by 1 px sits beneath the face, followed by a double outline and thin top
        // and bottom strips.
        graphics.fill(button.x() + 1, button.y() + 1, button.right() + 1, button.bottom() + 1, 0x55000000);
        graphics.fill(button.x(), button.y(), button.right(), button.bottom(), fill);
        graphics.outline(button.x(), button.y(), FCTS_TAB_WIDTH, FCTS_TAB_HEIGHT, outer);
        graphics.outline(button.x() + 1, button.y() + 1, FCTS_TAB_WIDTH - 2, FCTS_TAB_HEIGHT - 2, inner);
        graphics.fill(button.x() + 2, button.y() + 2, button.right() - 2, button.y() + 3, 0xAAFFFFFF);
        graphics.fill(button.x() + 2, button.bottom() - 3, button.right() - 2, button.bottom() - 2, 0x22000000);

        if (selected) {
            // Only selected buttons get this third, innermost outline.
            graphics.outline(button.x() + 3, button.y() + 3, FCTS_TAB_WIDTH - 6, FCTS_TAB_HEIGHT - 6, 0xFFFFD96A);
        }
    }

    @Unique
    private void fcts$drawLabel(
            final GuiGraphicsExtractor graphics,
            final FctsRect popupBounds,
            final FctsTabButton button
    ) {
        final Component label = button.tab().getDisplayName();
        final int textWidth = this.font.width(label);
        // Adds 5 px of padding on each side, which matches the text drawn at labelX+5.
        final int labelWidth = textWidth + 10;
        final int labelHeight = 15;
        int labelX = button.x() + FCTS_TAB_WIDTH / 2 - labelWidth / 2;
        labelX = fcts$clamp(labelX, 4, Math.max(4, graphics.guiWidth() - labelWidth - 4));

        // Placed above the popup rather than the button, so it never covers another button. It
        // drops below the popup when there is no room above.
        int labelY = popupBounds.y() - labelHeight - 4;
        if (labelY < 4) {
            labelY = popupBounds.bottom() + 4;
        }
        labelY = fcts$clamp(labelY, 4, Math.max(4, graphics.guiHeight() - labelHeight - 4));

        graphics.fill(labelX + 1, labelY + 1, labelX + labelWidth + 1, labelY + labelHeight + 1, 0x55000000);
        graphics.fill(labelX, labelY, labelX + labelWidth, labelY + labelHeight, 0xFAFFFFFF);
        graphics.outline(labelX, labelY, labelWidth, labelHeight, 0xFFFFFFFF);
        graphics.outline(labelX + 1, labelY + 1, labelWidth - 2, labelHeight - 2, 0xFF808080);
        graphics.fill(labelX + 3, labelY + labelHeight - 3, labelX + labelWidth - 3, labelY + labelHeight - 2, 0xFFFFC84A);
        // The 3 px top offset puts the text inside the 15 px box, above the accent strip near its
        // bottom.
        graphics.text(this.font, label, labelX + 5, labelY + 3, 0xFF303030, false);
    }

    @Unique
    private void fcts$setPageContaining(final CreativeModeTab tab) {
        // If no page lists the tab, the current page is left as it is.
        for (final CreativeTabsScreenPage page : this.pages) {
            if (page.getVisibleTabs().contains(tab)) {
                this.setCurrentPage(page);
                return;
            }
        }
    }

    @Unique
    private static int fcts$clamp(final int value, final int min, final int max) {
        // When min exceeds max, min wins. The callers here guard against that with Math.max on the
        // upper bound.
        return Math.max(min, Math.min(value, max));
    }

    @Unique
    private record FctsTabButton(CreativeModeTab tab, int x, int y) {
        private int right() {
            return this.x + FCTS_TAB_WIDTH;
        }

        private int bottom() {
            return this.y + FCTS_TAB_HEIGHT;
        }

        private boolean contains(final double mouseX, final double mouseY) {
            return mouseX >= this.x && mouseX < this.right() && mouseY >= this.y && mouseY < this.bottom();
        }
    }

    @Unique
    private record FctsRect(int x, int y, int width, int height) {
        private int right() {
            return this.x + this.width;
        }

        private int bottom() {
            return this.y + this.height;
        }

        private boolean contains(final double mouseX, final double mouseY) {
            return mouseX >= this.x && mouseX < this.right() && mouseY >= this.y && mouseY < this.bottom();
        }
    }

    @Unique
    private record FctsLayout(FctsRect bounds, List<FctsTabButton> buttons) {
    }
}
