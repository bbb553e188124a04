// Stand-in for Placeholder API's TextNode: a text still to be parsed.
package eu.pb4.placeholders.api.node;

public record TextNode(String text) {
    public static TextNode of(String text) {
        return new TextNode(text);
    }
}
