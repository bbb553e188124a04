// Stand-in for Minecraft's Text (class_2561): a plain text; class_2562 builds one from Minecraft's JSON text format.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class class_2561 {
    private final String text;

    public class_2561(String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }

    public String method_54160() {
        return text;
    }

    public static final class class_2562 {
        /**
         * Ignores registries and keeps only text and extra, so translate keys and styles, which
         * Minecraft reads, give nothing here.
         */
        public static class_2561 method_10877(String json, class_7225.class_7874 registries) {
            return new class_2561(plain(JsonParser.parseString(json)));
        }

        private static String plain(JsonElement element) {
            if (element.isJsonPrimitive()) return element.getAsString();
            StringBuilder text = new StringBuilder();
            if (element.isJsonArray()) {
                element.getAsJsonArray().forEach(child -> text.append(plain(child)));
                return text.toString();
            }
            JsonObject component = element.getAsJsonObject();
            if (component.has("text")) text.append(component.get("text").getAsString());
            if (component.has("extra")) text.append(plain(component.get("extra")));
            return text.toString();
        }
    }
}
