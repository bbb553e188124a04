// Stand-in for Placeholder API's ParserContext.
package eu.pb4.placeholders.api;

public final class ParserContext {
    public static ParserContext of() {
        return new ParserContext();
    }
}
