/*
 * Holds a fixed name and a public list of voter names, which Voting edits directly.
 */
package de.garnenex.bukkitgames.game;

import java.util.ArrayList;

/**
 * A world that can be voted for, with the names of the players who voted for it.
 */
public final class VotingOption {
	private String name;
	public ArrayList<String> votes = new ArrayList<String>();

	public VotingOption(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}
}
