/*
 * Records which creative tabs fold behind an anchor tab and works out which of them to hide from a
 * sorted tab list. register checks each new group against earlier ones so that a tab is never
 * anchor and child at once, nor a child of two groups, and then clears the cached resolution.
 * visibleTabs resolves the registrations against the live tab registry on every call and stores
 * the result. groupForAnchor, groupForHiddenTab and isHidden only read that stored result, so they
 * report nothing until visibleTabs runs after the last register. All public methods synchronize on
 * the class.
 */
package com.example.folding_creative_tabs_support.impl;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class FoldedCreativeTabRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Insertion order is kept because resolve walks groups in registration order.
     */
    private static final Map<Identifier, Registration> REGISTRATIONS = new LinkedHashMap<>();
    /**
     * Reverse indexes used only by register for conflict checks; resolve never reads them.
     */
    private static final Map<ResourceKey<CreativeModeTab>, Identifier> CHILD_TO_GROUP = new HashMap<>();
    private static final Map<ResourceKey<CreativeModeTab>, Identifier> ANCHOR_TO_GROUP = new HashMap<>();
    /**
     * Holds every warning text already logged, so problems found on each visibleTabs call are
     * logged once per distinct message.
     */
    private static final Set<String> WARNED_RESOLUTION_MESSAGES = new HashSet<>();

    /**
     * Reset to EMPTY by register, so the lookups see no groups until the next resolve.
     */
    private static ResolvedState resolvedState = ResolvedState.EMPTY;

    private FoldedCreativeTabRegistry() {
    }

    public static synchronized void register(Identifier groupId, ResourceKey<CreativeModeTab> anchorTab, List<ResourceKey<CreativeModeTab>> childTabs) {
        Objects.requireNonNull(groupId, "groupId");
        Objects.requireNonNull(anchorTab, "anchorTab");
        Objects.requireNonNull(childTabs, "childTabs");

        // The first registration of an id wins, and a duplicate returns before any child is
        // checked or any index changes.
        if (REGISTRATIONS.containsKey(groupId)) {
            LOGGER.warn("Folded creative tab group {} is already registered; ignoring duplicate registration", groupId);
            return;
        }

        // A null child fails the whole call before any index is touched.
        childTabs.forEach(childTab -> Objects.requireNonNull(childTab, "childTabs contains null"));

        // A tab another group folds can't anchor, because its group would be hidden with it.
        Identifier foldingGroup = CHILD_TO_GROUP.get(anchorTab);
        if (foldingGroup != null) {
            LOGGER.warn("Creative tab {} is already folded by group {}; ignoring group {}", anchorTab.identifier(), foldingGroup, groupId);
            return;
        }

        // putIfAbsent both checks and claims the anchor, and the claim stays even if every child
        // is rejected below.
        Identifier existingAnchorGroup = ANCHOR_TO_GROUP.putIfAbsent(anchorTab, groupId);
        if (existingAnchorGroup != null) {
            LOGGER.warn("Creative tab {} is already used as anchor for folded group {}; ignoring group {}", anchorTab.identifier(), existingAnchorGroup, groupId);
            return;
        }

        List<ResourceKey<CreativeModeTab>> acceptedChildren = new ArrayList<>();
        Set<ResourceKey<CreativeModeTab>> uniqueChildren = new LinkedHashSet<>();
        for (ResourceKey<CreativeModeTab> childTab : childTabs) {
            // A child equal to the anchor is dropped silently.
            if (childTab.equals(anchorTab)) {
                continue;
            }

            if (!uniqueChildren.add(childTab)) {
                LOGGER.warn("Creative tab {} was registered twice inside folded group {}; keeping the first entry", childTab.identifier(), groupId);
                continue;
            }

            // Another group's anchor is not folded either, or that whole group would be hidden.
            Identifier anchoredGroup = ANCHOR_TO_GROUP.get(childTab);
            if (anchoredGroup != null) {
                LOGGER.warn("Creative tab {} is the anchor of folded group {}; ignoring it in group {}", childTab.identifier(), anchoredGroup, groupId);
                continue;
            }

            // Check and claim happen in one step; if group a already folds X and group b lists X,
            // then b keeps its other children and X stays with a.
            Identifier existingGroup = CHILD_TO_GROUP.putIfAbsent(childTab, groupId);
            if (existingGroup != null) {
                LOGGER.warn("Creative tab {} is already folded by group {}; ignoring it in group {}", childTab.identifier(), existingGroup, groupId);
                continue;
            }

            acceptedChildren.add(childTab);
        }

        // Stored even when no child was accepted; such a group resolves to nothing but still holds
        // its anchor.
        REGISTRATIONS.put(groupId, new Registration(groupId, anchorTab, List.copyOf(acceptedChildren)));
        resolvedState = ResolvedState.EMPTY;
    }

    public static synchronized List<CreativeModeTab> visibleTabs(List<CreativeModeTab> sortedTabs) {
        ResolvedState state = resolve(sortedTabs);
        if (state.hiddenTabs.isEmpty()) {
            // Returns the caller's own list when nothing is hidden; otherwise returns a new list
            // in the same order, e.g. [A, B, C] with A folding C gives [A, B].
            return sortedTabs;
        }

        List<CreativeModeTab> visibleTabs = new ArrayList<>(sortedTabs.size());
        for (CreativeModeTab tab : sortedTabs) {
            if (!state.hiddenTabs.contains(tab)) {
                visibleTabs.add(tab);
            }
        }
        return visibleTabs;
    }

    @Nullable
    public static synchronized ResolvedGroup groupForAnchor(CreativeModeTab anchorTab) {
        // Null when the tab anchors no resolved group.
        return resolvedState.groupsByAnchor.get(anchorTab);
    }

    @Nullable
    public static synchronized ResolvedGroup groupForHiddenTab(CreativeModeTab hiddenTab) {
        // Null when the tab is not a resolved child of any group.
        return resolvedState.groupsByHiddenTab.get(hiddenTab);
    }

    public static synchronized boolean isHidden(CreativeModeTab tab) {
        return resolvedState.hiddenTabs.contains(tab);
    }

    /**
     * Tabs are looked up by identifier in the NeoForge tab registry. A group resolves only if its
     * anchor exists, is in sortedTabs and has items, and at least one child passes the same three
     * tests. For example, if child B is missing and child C has no items, no children remain and
     * nothing is hidden.
     */
    private static ResolvedState resolve(List<CreativeModeTab> sortedTabs) {
        Map<CreativeModeTab, ResolvedGroup> groupsByAnchor = new HashMap<>();
        Map<CreativeModeTab, ResolvedGroup> groupsByHiddenTab = new HashMap<>();
        Set<CreativeModeTab> hiddenTabs = new HashSet<>();
        // A set copy makes the membership checks constant time.
        Set<CreativeModeTab> sortedSet = new HashSet<>(sortedTabs);

        for (Registration registration : REGISTRATIONS.values()) {
            CreativeModeTab anchor = CreativeModeTabRegistry.getTab(registration.anchorTab().identifier());
            if (anchor == null) {
                warnOnce("Missing folded creative tab anchor " + registration.anchorTab().identifier() + " for group " + registration.groupId());
                continue;
            }

            if (!sortedSet.contains(anchor)) {
                warnOnce("Folded creative tab anchor " + registration.anchorTab().identifier() + " is not in the sorted tab list for group " + registration.groupId());
                continue;
            }

            if (!anchor.hasAnyItems()) {
                warnOnce("Folded creative tab anchor " + registration.anchorTab().identifier() + " has no items for group " + registration.groupId());
                continue;
            }

            List<CreativeModeTab> children = new ArrayList<>();
            for (ResourceKey<CreativeModeTab> childKey : registration.childTabs()) {
                CreativeModeTab child = CreativeModeTabRegistry.getTab(childKey.identifier());
                if (child == null) {
                    warnOnce("Missing folded creative tab child " + childKey.identifier() + " for group " + registration.groupId());
                    continue;
                }

                if (!sortedSet.contains(child)) {
                    warnOnce("Folded creative tab child " + childKey.identifier() + " is not in the sorted tab list for group " + registration.groupId());
                    continue;
                }

                if (!child.hasAnyItems()) {
                    warnOnce("Folded creative tab child " + childKey.identifier() + " has no items for group " + registration.groupId());
                    continue;
                }

                children.add(child);
            }

            // Skipping here means an anchor with no usable children is not reported as a group.
            if (children.isEmpty()) {
                continue;
            }

            ResolvedGroup group = new ResolvedGroup(registration.groupId(), anchor, List.copyOf(children));
            groupsByAnchor.put(anchor, group);
            for (CreativeModeTab child : children) {
                hiddenTabs.add(child);
                groupsByHiddenTab.put(child, group);
            }
        }

        // The result is stored as the cache as well as returned, which is what the lookup methods
        // later read.
        resolvedState = new ResolvedState(
                Collections.unmodifiableMap(groupsByAnchor),
                Collections.unmodifiableMap(groupsByHiddenTab),
                Collections.unmodifiableSet(hiddenTabs));
        return resolvedState;
    }

    private static void warnOnce(String message) {
        // Deduplicates by exact text, and each message names the tab and group, so different
        // problems still log separately.
        if (WARNED_RESOLUTION_MESSAGES.add(message)) {
            LOGGER.warn(message);
        }
    }

    /**
     * Holds keys rather than tabs, because tabs are looked up only during resolve.
     */
    private record Registration(Identifier groupId, ResourceKey<CreativeModeTab> anchorTab, List<ResourceKey<CreativeModeTab>> childTabs) {
    }

    /**
     * Three views of the same resolved groups: by anchor, by hidden child, and the plain set of
     * hidden tabs.
     */
    private record ResolvedState(
            Map<CreativeModeTab, ResolvedGroup> groupsByAnchor,
            Map<CreativeModeTab, ResolvedGroup> groupsByHiddenTab,
            Set<CreativeModeTab> hiddenTabs) {
        private static final ResolvedState EMPTY = new ResolvedState(Map.of(), Map.of(), Set.of());
    }

    /**
     * Returned by the lookups; childTabs holds only the children that passed resolution, in
     * registration order.
     */
    public record ResolvedGroup(Identifier groupId, CreativeModeTab anchorTab, List<CreativeModeTab> childTabs) {
    }
}
