/*
 * An ability record with public final fields, plus a static word wrapper that Kit uses for its
 * lore lines.
 */
package de.garnenex.bukkitgames.game;

import java.util.ArrayList;
import java.util.List;

/**
 * An ability: its id, its name and the text shown in the kit menus.
 */
public final class ItemLore {
	public final Integer id;
	public final String name;
	public final String text;

	public ItemLore(Integer id, String name, String text) {
		this.id = id;
		this.name = name;
		this.text = text;
	}

	/**
	 * Splits the text at spaces into lines of about 30 characters, each starting with the prefix.
	 */
	public static List<String> wrapText(String prefix, String text) {
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			// A line is flushed before a word when its length plus the word's length reaches 30,
			// e.g. 25 + 6 = 31; an empty line always takes the word, so an overlong word forms a
			// line of its own.
			if (line.length() > 0 && line.length() + word.length() >= 30) {
				lines.add(prefix + line);
				line.setLength(0);
			}
			line.append(line.length() > 0 ? " " : "").append(word);
		}
		if (line.length() > 0) {
			lines.add(prefix + line);
		}
		return lines;
	}
}
