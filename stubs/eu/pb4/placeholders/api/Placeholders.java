// Stand-in for Placeholder API's Placeholders. No placeholders are registered here, so the default parser leaves a
// text as it is.
package eu.pb4.placeholders.api;

import eu.pb4.placeholders.api.parsers.NodeParser;

public final class Placeholders {
    public static final NodeParser DEFAULT_PLACEHOLDER_PARSER = node -> node;
}
