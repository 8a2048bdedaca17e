/*
 * Three kinds of access; the start-up statistics count the kits of each kind.
 */
package de.garnenex.bukkitgames.enums;

/**
 * How a kit is unlocked.
 */
public enum KitAccessType {
	FREE, BUY, PERMISSION
}
