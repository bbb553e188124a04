// Stand-in for Placeholder API's NodeParser: one step of parsing a text.
package eu.pb4.placeholders.api.parsers;

import eu.pb4.placeholders.api.node.TextNode;

@FunctionalInterface
public interface NodeParser {
    TextNode parseNode(TextNode node);
}
