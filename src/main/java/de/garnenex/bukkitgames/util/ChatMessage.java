/*
 * Collects chat components in a JSON array. Each then() call starts a new component, and the
 * color, tooltip, link and command calls change that newest one. toJson wraps the array as the
 * extra list of a root object whose text is empty.
 */
package de.garnenex.bukkitgames.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bukkit.ChatColor;

/**
 * Builds a JSON chat message of text parts; color, tooltip, link and command apply to the
 * newest part.
 */
public final class ChatMessage {
	private final JsonArray parts = new JsonArray();
	/**
	 * The newest component. The constructor always sets it through then(), so the modifier methods
	 * never see null.
	 */
	private JsonObject part;

	public ChatMessage(String text) {
		then(text);
	}

	public final ChatMessage then(String text) {
		part = new JsonObject();
		part.addProperty("text", text);
		parts.add(part);
		return this;
	}

	public final ChatMessage color(ChatColor color) {
		// Colors use the lower-cased enum name, so DARK_RED becomes dark_red.
		part.addProperty("color", color.name().toLowerCase());
		return this;
	}

	public final ChatMessage tooltip(String... lines) {
		// The lines are joined with newlines, so tooltip("a", "b") shows two lines.
		return event("hoverEvent", "show_text", String.join("\n", lines));
	}

	public final ChatMessage link(String url) {
		return event("clickEvent", "open_url", url);
	}

	public final ChatMessage command(String command) {
		return event("clickEvent", "run_command", command);
	}

	private ChatMessage event(String key, String action, String value) {
		JsonObject event = new JsonObject();
		event.addProperty("action", action);
		event.addProperty("value", value);
		// link and command both use the clickEvent key, so calling both on one part keeps only the
		// later one, because Gson's add replaces an existing key.
		part.add(key, event);
		return this;
	}

	public final String toJson() {
		JsonObject message = new JsonObject();
		// The root text is empty, so only the parts show.
		message.addProperty("text", "");
		message.add("extra", parts);
		return message.toString();
	}
}
