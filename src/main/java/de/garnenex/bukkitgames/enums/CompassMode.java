/*
 * Three compass targets; their declared order gives their ordinal values.
 */
package de.garnenex.bukkitgames.enums;

/**
 * What a tribute's compass points at.
 */
public enum CompassMode {
	PLAYER, CORNUCOPIA, FEAST
}
