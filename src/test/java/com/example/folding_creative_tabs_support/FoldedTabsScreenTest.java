/*
 * Drives the creative screen through init, frame drawing, clicks, releases and item tooltips. It
 * reads the results back from the painted image, the requested cursor, the selected tab and the
 * current page. The tabs and the one folded group are set up once for the whole class, and the
 * selected tab is a static of the screen, so it carries over from test to test. Each test opens
 * its own screen and first draws a frame with the cursor on the anchor, which opens the popup.
 * Icons are told apart by colour, one pixel per check.
 */
package com.example.folding_creative_tabs_support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.folding_creative_tabs_support.api.FoldedCreativeTabsApi;
import com.example.folding_creative_tabs_support.impl.FoldedCreativeTabRegistry;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The creative screen with the mixin applied by the stand-in loader. Ten plain tabs fill the first
 * page; the anchor, first on the second page, folds c1 and c2. In a 400 by 300 GUI the image sits
 * at (100, 80), the anchor tab at (100, 48), and the popup above it holds c1 at (86, 9) and c2 at
 * (114, 9), each 26 by 32 with its icon 16 by 16 at (+5, +8).
 */
class FoldedTabsScreenTest {
    /**
     * These are the ten plain tabs in creation order, which is the order the page test expects on
     * the first page.
     */
    private static final List<CreativeModeTab> PLAIN = new ArrayList<>();
    private static CreativeModeTab anchor;
    private static CreativeModeTab c1;
    private static CreativeModeTab c2;

    /**
     * The anchor and both children get distinct colours so showsIcon can tell them apart by one
     * pixel; the plain tabs share grey because none is looked up.
     */
    private static CreativeModeTab tab(String name, int color) {
        ItemStack icon = new ItemStack(name, color);
        CreativeModeTab tab = new CreativeModeTab(Component.literal(name), icon, List.of(icon));
        CreativeModeTabRegistry.add(new Identifier("test", name), tab);
        return tab;
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return new ResourceKey<>(new Identifier("test", name));
    }

    @BeforeAll
    static void addTabsAndFoldThem() {
        // Ten tabs exactly fill a page of ten, which puts the anchor in the first slot of the
        // second page.
        for (int i = 0; i < 10; i++) {
            PLAIN.add(tab("t" + i, 0xFF808080));
        }
        anchor = tab("anchor", 0xFFAAAA00);
        c1 = tab("c1", 0xFFAA0000);
        c2 = tab("c2", 0xFF0000AA);
        FoldedCreativeTabsApi.register(new Identifier("test", "group"), key("anchor"), key("c1"), key("c2"));
    }

    /** A screen opened in a 400 by 300 GUI, showing the anchor's page. */
    private static CreativeModeInventoryScreen openOnAnchorPage() {
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(new Inventory());
        screen.init(400, 300);
        screen.setCurrentPage(screen.getPages().get(1));
        return screen;
    }

    private static GuiGraphicsExtractor frame(CreativeModeInventoryScreen screen, int mouseX, int mouseY) {
        // Each frame gets a fresh image, so a check never sees pixels from an earlier frame; the
        // popup-closing check relies on this.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(400, 300);
        // The tests move the cursor only by drawing frames, so each frame also feeds the hover
        // state that opens and closes the popup.
        screen.extractRenderState(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    private static boolean showsIcon(GuiGraphicsExtractor graphics, int x, int y, CreativeModeTab tab) {
        // c1's icon spans x 91 to 106 and y 17 to 32, so the pixel at (99, 25) lies inside it.
        return graphics.image().getRGB(x, y) == tab.getIconItem().color();
    }

    private static MouseButtonEvent click(int x, int y, int button) {
        return new MouseButtonEvent(x, y, button);
    }

    @Test
    void initLeavesFoldedChildrenOffEveryPage() {
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(new Inventory());
        screen.init(400, 300);

        List<CreativeModeTab> expected = new ArrayList<>(PLAIN);
        expected.add(anchor);
        // Flattening the pages gives the ten plain tabs and then the anchor, so c1 and c2 are on
        // no page.
        assertEquals(expected, screen.getPages().stream().flatMap(page -> page.getVisibleTabs().stream()).toList());
    }

    @Test
    void popupOpensOnTheAnchorAndClosesOnceTheCursorHasLeftItFor250Ms() throws InterruptedException {
        CreativeModeInventoryScreen screen = openOnAnchorPage();

        // (110, 60) lies on the anchor tab, which spans x 100 to 125 and y 48 to 79.
        GuiGraphicsExtractor onAnchor = frame(screen, 110, 60);
        assertTrue(showsIcon(onAnchor, 99, 25, c1) && showsIcon(onAnchor, 127, 25, c2));
        assertSame(CursorTypes.POINTING_HAND, frame(screen, 99, 25).requestedCursor());

        // (300, 250) is off both the anchor and the popup, yet the popup still shows just after
        // the cursor leaves.
        assertTrue(showsIcon(frame(screen, 300, 250), 99, 25, c1));
        Thread.sleep(300);
        assertFalse(showsIcon(frame(screen, 300, 250), 99, 25, c1));
    }

    @Test
    void leftClickOnAPopupButtonSelectsTheHiddenChildOnTheAnchorsPage() {
        CreativeModeInventoryScreen screen = openOnAnchorPage();
        frame(screen, 110, 60);
        // Moving to the first page leaves the popup open, so the click below must also bring the
        // anchor's page back.
        screen.setCurrentPage(screen.getPages().get(0));

        // Button 1 is not the left button, so the click is not consumed and c2 is not selected.
        assertFalse(screen.mouseClicked(click(127, 25, 1), false));
        assertFalse(CreativeModeInventoryScreen.getSelectedTab() == c2);

        assertTrue(screen.mouseClicked(click(127, 25, 0), false));
        assertSame(c2, CreativeModeInventoryScreen.getSelectedTab());
        assertSame(screen.getPages().get(1), screen.getCurrentPage());
        // The screen's own mouseReleased always returns false, so this true comes from the
        // folded-tab handling; a release away from the popup falls through.
        assertTrue(screen.mouseReleased(click(127, 25, 0)));
        assertFalse(screen.mouseReleased(click(300, 250, 0)));
    }

    @Test
    void itemTooltipsUnderThePopupAreSuppressed() {
        CreativeModeInventoryScreen screen = openOnAnchorPage();
        ItemStack stack = new ItemStack("stone", 0xFF777777);
        frame(screen, 110, 60);

        // This position is over the popup, so the item tooltip is expected to be empty.
        frame(screen, 99, 25);
        assertEquals(List.of(), screen.getTooltipFromContainerItem(stack));
        frame(screen, 110, 60);
        assertEquals(List.of(Component.literal("stone")), screen.getTooltipFromContainerItem(stack));
    }

    @Test
    void aSelectedHiddenChildSurvivesReInit() {
        CreativeModeInventoryScreen screen = openOnAnchorPage();
        frame(screen, 110, 60);
        screen.mouseClicked(click(99, 25, 0), false);

        // The screen's init alone would select the first page's first tab here, because c1 is on
        // no page; the test expects c1 kept and the anchor's page shown.
        screen.init(400, 300);
        assertSame(c1, CreativeModeInventoryScreen.getSelectedTab());
        assertSame(screen.getPages().get(1), screen.getCurrentPage());
    }

    @Test
    void popupFlipsBelowTheAnchorWithoutRoomAboveAndReopensOverTheLastPopup() {
        // In a GUI 200 high the anchor tab sits at (100, -2): the popup goes below it, at y 34.
        CreativeModeInventoryScreen low = new CreativeModeInventoryScreen(new Inventory());
        // topPos is (200 - 140) / 2 = 30, which gives the anchor tab a y of 30 - 32 = -2.
        low.init(400, 200);
        low.setCurrentPage(low.getPages().get(1));
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(400, 200);
        low.extractRenderState(graphics, 110, 10, 0);
        // With the popup at y 34, c1's icon spans y 42 to 57, so (99, 53) lies inside it.
        assertTrue(showsIcon(graphics, 99, 53, c1));

        // A group registered while the popup is open clears the resolved groups, so the click
        // selects c1 but leaves no active group; once the tabs are resolved again the popup
        // reopens where it was, as c1 is a hidden child.
        CreativeModeInventoryScreen screen = openOnAnchorPage();
        frame(screen, 110, 60);
        // Neither late key has a tab, so this group only serves to clear what was resolved.
        FoldedCreativeTabsApi.register(new Identifier("test", "late"), key("late-anchor"), key("late-child"));
        assertTrue(screen.mouseClicked(click(99, 25, 0), false));
        FoldedCreativeTabRegistry.visibleTabs(CreativeModeTabRegistry.getSortedCreativeModeTabs());
        // The cursor is on c2's button, so c2 showing there means the popup reopened in its last
        // place.
        assertTrue(showsIcon(frame(screen, 127, 25), 127, 25, c2));
    }
}
