// Stand-in for the Minecraft server type net.minecraft.server.v1_10_R1.IChatBaseComponent (only the members the plug-in calls): JSON chat.
package net.minecraft.server.v1_10_R1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A class holding the raw JSON here, whereas in the server this is an interface of parsed parts
 * with style and siblings, and its toString prints a debug form, not this flattened text.
 */
public class IChatBaseComponent {
    private final JsonElement json;

    IChatBaseComponent(JsonElement json) { this.json = json; }

    public static class ChatSerializer {
        public static IChatBaseComponent a(String json) { return new IChatBaseComponent(JsonParser.parseString(json)); }
    }

    /** The plain text, then " (hover: ...)" and " (click: ACTION VALUE)" for each part that has them. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(), extras = new StringBuilder();
        walk(json, text, extras);
        return text.append(extras).toString();
    }

    private static void walk(JsonElement e, StringBuilder text, StringBuilder extras) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(c -> walk(c, text, extras));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("text")) text.append(o.get("text").getAsString());
            if (o.has("hoverEvent")) {
                StringBuilder hover = new StringBuilder();
                walk(o.getAsJsonObject("hoverEvent").get("value"), hover, new StringBuilder());
                extras.append(" (hover: ").append(hover.toString().replace("\n", " / ")).append(')');
            }
            if (o.has("clickEvent")) {
                JsonObject c = o.getAsJsonObject("clickEvent");
                extras.append(" (click: ").append(c.get("action").getAsString()).append(' ').append(c.get("value").getAsString()).append(')');
            }
            if (o.has("extra")) walk(o.get("extra"), text, extras);
        } else if (!e.isJsonNull()) {
            text.append(e.getAsString());
        }
    }
}
