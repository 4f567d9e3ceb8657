/*
 * Node carrying a single string, read with getText and replaced with setText.
 */
package com.elnovex.eink.data;

public interface TextNode extends DataNode {
    String getText();

    void setText(String text);
}
