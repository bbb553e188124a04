// Stand-in for Placeholder API's TagParser. Texts here are plain, so applying the tags removes them.
package eu.pb4.placeholders.api.parsers;

import eu.pb4.placeholders.api.node.TextNode;

public final class TagParser {
    public static final NodeParser QUICK_TEXT_WITH_STF = node -> TextNode.of(node.text().replaceAll("<[^>]*>", ""));
}
