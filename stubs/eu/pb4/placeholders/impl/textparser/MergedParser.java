// Stand-in for Placeholder API's MergedParser: its parsers applied in order, giving a game text.
package eu.pb4.placeholders.impl.textparser;

import eu.pb4.placeholders.api.ParserContext;
import eu.pb4.placeholders.api.node.TextNode;
import eu.pb4.placeholders.api.parsers.NodeParser;
import net.minecraft.class_2561;

public record MergedParser(NodeParser[] parsers) {
    /**
     * The context is ignored here, unlike Placeholder API, which uses it to render the text.
     */
    public class_2561 parseText(TextNode node, ParserContext context) {
        for (NodeParser parser : parsers) node = parser.parseNode(node);
        return new class_2561(node.text());
    }
}
