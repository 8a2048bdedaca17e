/*
 * The three round states, declared in the order a round passes through them.
 */
package de.garnenex.bukkitgames.enums;

/**
 * The state of the round.
 */
public enum GameState {
	PREGAME, INVINCIBILITY, RUNNING
}
