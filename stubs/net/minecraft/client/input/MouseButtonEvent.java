package net.minecraft.client.input;

/** Stand-in for the host's (Minecraft's) mouse button event: where, and which button (0 is left). */
public record MouseButtonEvent(double x, double y, int button) {
}
