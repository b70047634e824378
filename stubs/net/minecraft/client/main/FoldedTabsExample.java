package net.minecraft.client.main;

import com.example.folding_creative_tabs_support.ExampleMod;
import com.example.folding_creative_tabs_support.api.FoldedCreativeTabsApi;
import com.example.folding_creative_tabs_support.impl.FoldedCreativeTabRegistry;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

/**
 * README example, doing the host's part in the stand-in host: adds creative tabs, constructs the
 * mod as the loader would, registers a folded group as a dependent mod would, then opens the
 * creative screen, puts the cursor on the anchor, clicks the first popup button and saves the last
 * frame as a PNG at the path it is given. Run it through the stand-in loader (see README).
 */
public final class FoldedTabsExample {
    private static final int GUI_WIDTH = 400;
    private static final int GUI_HEIGHT = 300;

    public static void main(String[] args) throws IOException {
        String[] names = {"Blocks", "Stone", "Wood", "Glass", "Tools", "Food"};
        int[] colors = {0xFF8B5A2B, 0xFF7F7F7F, 0xFFB8945F, 0xFF9FD8F0, 0xFF3070C0, 0xFFD04030};
        for (int i = 0; i < names.length; i++) {
            ItemStack icon = new ItemStack(names[i], colors[i]);
            CreativeModeTabRegistry.add(id(names[i]), new CreativeModeTab(Component.literal(names[i]), icon, List.of(icon)));
        }

        new ExampleMod(BusBuilder.builder().build(), new ModContainer());
        FoldedCreativeTabsApi.register(id("blocks"), key("Blocks"), key("Stone"), key("Wood"), key("Glass"));

        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(new Inventory());
        screen.init(GUI_WIDTH, GUI_HEIGHT);
        CreativeModeTab anchor = CreativeModeTabRegistry.getTab(id("Blocks"));
        Point onAnchor = find(frame(screen, 0, 0).image(), anchor);
        System.out.println("Tabs on the page: " + screen.getCurrentPage().getVisibleTabs());
        System.out.println("Selected tab: " + CreativeModeInventoryScreen.getSelectedTab());

        BufferedImage popup = frame(screen, onAnchor.x, onAnchor.y).image();
        List<String> buttons = new ArrayList<>();
        Point first = null;
        for (CreativeModeTab child : FoldedCreativeTabRegistry.groupForAnchor(anchor).childTabs()) {
            Point button = find(popup, child);
            buttons.add(child + " at (" + button.x + ", " + button.y + ")");
            first = first == null ? button : first;
        }
        System.out.println("Cursor on " + anchor + " at (" + onAnchor.x + ", " + onAnchor.y + "); popup buttons: " + buttons);

        screen.mouseClicked(new MouseButtonEvent(first.x, first.y, 0), false);
        screen.mouseReleased(new MouseButtonEvent(first.x, first.y, 0));
        System.out.println("Clicked the first popup button; selected tab: " + CreativeModeInventoryScreen.getSelectedTab()
                + "; tabs on the page: " + screen.getCurrentPage().getVisibleTabs());

        File png = new File(args[0]);
        ImageIO.write(frame(screen, first.x, first.y).image(), "png", png);
        System.out.println("Saved the last frame to " + png);
    }

    private static Identifier id(String name) {
        return new Identifier("example", name.toLowerCase());
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return new ResourceKey<>(id(name));
    }

    private static GuiGraphicsExtractor frame(CreativeModeInventoryScreen screen, int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        screen.extractRenderState(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    /** Where the frame shows the tab's icon: its top left pixel. */
    private static Point find(BufferedImage image, CreativeModeTab tab) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) == tab.getIconItem().color()) {
                    return new Point(x, y);
                }
            }
        }
        throw new IllegalStateException(tab + " is not shown");
    }
}
