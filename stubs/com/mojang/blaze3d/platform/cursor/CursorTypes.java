package com.mojang.blaze3d.platform.cursor;

/** Stand-in for the host's (Minecraft's) cursor shapes that a screen may ask for. */
public enum CursorTypes {
    POINTING_HAND
}
