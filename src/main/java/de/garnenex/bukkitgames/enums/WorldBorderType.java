/*
 * Two border shapes; WorldBorder tests for CIRCULAR and treats any other value as square.
 */
package de.garnenex.bukkitgames.enums;

/**
 * The shape of the world border.
 */
public enum WorldBorderType {
	CIRCULAR, SQUARE
}
