package com.elnovex.eink.data.text;

import com.elnovex.eink.data.DataNode;

/**
 * A text label is a data node that holds a text.
 */
public interface TextNode extends DataNode {
    /**
     * Sets the text content of this label.
     * 
     * @param newText
     */
    public void setText(String newText);

    /**
     * Gets the text content of this label.
     * 
     * @return Text
     */
    public String getText();
}
