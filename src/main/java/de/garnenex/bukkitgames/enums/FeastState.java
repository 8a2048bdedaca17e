/*
 * Three feast states, held as enum constants and compared with ==.
 */
package de.garnenex.bukkitgames.enums;

/**
 * The feast: not yet, forced by a command, or built.
 */
public enum FeastState {
	NONE, FORCED, SPAWNED
}
