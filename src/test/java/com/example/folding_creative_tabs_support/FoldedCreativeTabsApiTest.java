/*
 * Checks the public registration API against the registry's view of folded tabs, using tabs that
 * the test makes and adds to the host's tab registry. Each test registers groups by anchor and
 * child keys. It then asserts which tabs visibleTabs keeps from a given list, which children a
 * group lists for its anchor, and which anchor a hidden child maps back to. Tabs and groups go in
 * through static calls that every test shares, and the tests run in no fixed order, so each test
 * uses its own names.
 */
package com.example.folding_creative_tabs_support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.folding_creative_tabs_support.api.FoldedCreativeTabsApi;
import com.example.folding_creative_tabs_support.impl.FoldedCreativeTabRegistry;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.junit.jupiter.api.Test;

class FoldedCreativeTabsApiTest {
    private static Identifier id(String name) {
        // Every tab and group here lives in the test namespace, so a key built from a name matches
        // the tab added under that name.
        return new Identifier("test", name);
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return new ResourceKey<>(id(name));
    }

    /** Adds a tab named after its key to the host's registry; an empty tab has no items. */
    private static CreativeModeTab tab(String name, boolean withItems) {
        ItemStack icon = new ItemStack(name, 0xFF00AA00);
        // With withItems false the item list is empty and hasAnyItems is false; this is how the
        // tests make an empty anchor or child.
        CreativeModeTab tab = new CreativeModeTab(Component.literal(name), icon, withItems ? List.of(icon) : List.of());
        CreativeModeTabRegistry.add(id(name), tab);
        return tab;
    }

    private static List<CreativeModeTab> tabs(String... names) {
        // Tabs are made in argument order, so index i of the result is the i-th name, and this
        // list is what each test passes to visibleTabs.
        return Arrays.stream(names).map(name -> tab(name, true)).toList();
    }

    @Test
    void modIsConstructedAndItsMetadataNamesItAndItsMixinConfig() throws Exception {
        // The test passes this step if construction with a fresh bus and container throws nothing.
        new ExampleMod(BusBuilder.builder().build(), new ModContainer());
        assertEquals(ExampleMod.MODID, ExampleMod.class.getAnnotation(Mod.class).value());
        try (InputStream toml = getClass().getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            String text = new String(toml.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("modId = \"" + ExampleMod.MODID + "\""));
            // The config line must follow the header after a single newline, so other line endings
            // or spacing fail this check.
            assertTrue(text.contains("[[mixins]]\nconfig = \"" + ExampleMod.MODID + ".mixins.json\""));
        }
        assertTrue(getClass().getResource("/" + ExampleMod.MODID + ".mixins.json") != null);
    }

    @Test
    void bothRegisterFormsFoldTheirChildrenBehindTheAnchor() {
        // Indices: a1 0, c1 1, c2 2, a2 3, c3 4, other 5.
        List<CreativeModeTab> all = tabs("a1", "c1", "c2", "a2", "c3", "other");
        FoldedCreativeTabsApi.register(id("varargs"), key("a1"), key("c1"), key("c2"));
        FoldedCreativeTabsApi.register(id("list"), key("a2"), List.of(key("c3")));

        // Children 1, 2 and 4 are removed and the rest keep their order.
        assertEquals(List.of(all.get(0), all.get(3), all.get(5)), FoldedCreativeTabRegistry.visibleTabs(all));
        assertEquals(List.of(all.get(1), all.get(2)), FoldedCreativeTabRegistry.groupForAnchor(all.get(0)).childTabs());
        // c3 is hidden, so it maps back to the group anchored by a2.
        assertSame(all.get(3), FoldedCreativeTabRegistry.groupForHiddenTab(all.get(4)).anchorTab());
    }

    @Test
    void nullArgumentsAndNullChildrenThrow() {
        // Each call has exactly one null: the group id, the anchor, the child list, and then one
        // child inside the list.
        assertThrows(NullPointerException.class, () -> FoldedCreativeTabsApi.register(null, key("n1"), key("n2")));
        assertThrows(NullPointerException.class, () -> FoldedCreativeTabsApi.register(id("n"), null, key("n2")));
        // The cast selects the list form of register.
        assertThrows(NullPointerException.class, () -> FoldedCreativeTabsApi.register(id("n"), key("n1"), (List<ResourceKey<CreativeModeTab>>) null));
        // Arrays.asList is used because List.of rejects a null element itself and would throw
        // before register is reached.
        assertThrows(NullPointerException.class, () -> FoldedCreativeTabsApi.register(id("n"), key("n1"), Arrays.asList(key("n2"), null)));
    }

    @Test
    void duplicateGroupsReusedAnchorsSelfChildrenAndRefoldedChildrenAreDropped() {
        // Indices: d-anchor 0, d-child 1, d-shared 2, d-other 3, d-other-child 4, d-reused-child
        // 5.
        List<CreativeModeTab> all = tabs("d-anchor", "d-child", "d-shared", "d-other", "d-other-child", "d-reused-child");
        // The anchor listed as its own child and the repeated d-child should leave only d-child
        // and d-shared, in first-seen order.
        FoldedCreativeTabsApi.register(id("d"), key("d-anchor"), key("d-anchor"), key("d-child"), key("d-child"), key("d-shared"));
        // The same group id again, and the same anchor under another id: both are ignored whole.
        FoldedCreativeTabsApi.register(id("d"), key("d-other"), key("d-other-child"));
        FoldedCreativeTabsApi.register(id("d-reused"), key("d-anchor"), key("d-reused-child"));
        // Only the child that the first group folded already is dropped from this group.
        FoldedCreativeTabsApi.register(id("d-second"), key("d-other"), key("d-shared"), key("d-other-child"));

        // d-reused-child stays visible because its group was ignored, and d-other is visible as
        // the anchor of d-second.
        assertEquals(List.of(all.get(0), all.get(3), all.get(5)), FoldedCreativeTabRegistry.visibleTabs(all));
        assertEquals(List.of(all.get(1), all.get(2)), FoldedCreativeTabRegistry.groupForAnchor(all.get(0)).childTabs());
        assertEquals(List.of(all.get(4)), FoldedCreativeTabRegistry.groupForAnchor(all.get(3)).childTabs());
    }

    @Test
    void aTabIsNeverBothAnAnchorAndAChild() {
        // Indices: x-anchor 0, x-child 1, y-anchor 2, y-child 3, z-anchor 4, z-child 5.
        List<CreativeModeTab> all = tabs("x-anchor", "x-child", "y-anchor", "y-child", "z-anchor", "z-child");
        FoldedCreativeTabsApi.register(id("x"), key("x-anchor"), key("x-child"));
        // The first group's anchor is dropped from this group, and the second group's child can't anchor another.
        FoldedCreativeTabsApi.register(id("y"), key("y-anchor"), key("x-anchor"), key("y-child"));
        FoldedCreativeTabsApi.register(id("z"), key("y-child"), key("z-child"));

        // x-child and y-child are hidden. z-anchor is in no group, and z-child stays because its
        // group was dropped with its anchor.
        assertEquals(List.of(all.get(0), all.get(2), all.get(4), all.get(5)), FoldedCreativeTabRegistry.visibleTabs(all));
        assertEquals(List.of(all.get(1)), FoldedCreativeTabRegistry.groupForAnchor(all.get(0)).childTabs());
    }

    @Test
    void visibleTabsDropsMissingAbsentAndEmptyAnchorsAndChildren() {
        List<CreativeModeTab> plain = tabs("v1", "v2");
        // No group touches v1 or v2, and the test expects the same list object back, not a copy.
        assertSame(plain, FoldedCreativeTabRegistry.visibleTabs(plain));

        // These two are in the host registry but left out of the list passed to visibleTabs.
        tab("v-absent", true);
        tab("v-absent-child", true);
        // Indices: va 0, vb 1, vc 2, v-empty-anchor 3, v-anchor 4, v-empty-child 5, v-kept 6,
        // v-lonely 7.
        List<CreativeModeTab> all = List.of(tab("va", true), tab("vb", true), tab("vc", true), tab("v-empty-anchor", false),
                tab("v-anchor", true), tab("v-empty-child", false), tab("v-kept", true), tab("v-lonely", true));
        // No tab exists under this anchor key, so va stays visible.
        FoldedCreativeTabsApi.register(id("v-missing-anchor"), key("v-not-a-tab"), key("va"));
        // The anchor exists but is not in the list, so vb stays.
        FoldedCreativeTabsApi.register(id("v-absent-anchor"), key("v-absent"), key("vb"));
        // An anchor with no items folds nothing, so both vc and the anchor stay.
        FoldedCreativeTabsApi.register(id("v-empty-anchor"), key("v-empty-anchor"), key("vc"));
        // Of the four children, only v-kept is a listed tab with items, so it alone is hidden.
        FoldedCreativeTabsApi.register(id("v-children"), key("v-anchor"), key("v-no-child"), key("v-absent-child"), key("v-empty-child"), key("v-kept"));
        // The only child has no tab, so there should be no group for v-lonely at all.
        FoldedCreativeTabsApi.register(id("v-lonely"), key("v-lonely"), key("v-not-a-tab-either"));

        List<CreativeModeTab> visible = FoldedCreativeTabRegistry.visibleTabs(all);
        // This matches on toString, which gives the display name, so the expected list is every
        // tab except v-kept, in order.
        assertEquals(all.stream().filter(tab -> !tab.toString().equals("v-kept")).toList(), visible);
        assertEquals(List.of(all.get(6)), FoldedCreativeTabRegistry.groupForAnchor(all.get(4)).childTabs());
        assertNull(FoldedCreativeTabRegistry.groupForAnchor(all.get(7)));
    }
}
