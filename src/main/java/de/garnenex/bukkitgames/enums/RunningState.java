/*
 * Three stages within a running round, held as plain enum constants.
 */
package de.garnenex.bukkitgames.enums;

/**
 * The stage of a running round.
 */
public enum RunningState {
	NORMAL, FINAL, WINNER
}
