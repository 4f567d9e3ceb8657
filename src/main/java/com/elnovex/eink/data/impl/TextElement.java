/*
 * Text node that stores its string and a public Value field; setText only assigns, firing no
 * events and skipping the changing check that attribute edits make.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.dom.Value;
import com.elnovex.eink.data.TextNode;

/**
 * Default implementation of {@link com.elnovex.eink.data.TextNode}.
 */
public class TextElement extends ElementBase implements TextNode {
    public Value value;

    private String text;

    /**
     * @see com.elnovex.eink.data.TextNode#getText()
     */
    public String getText() {
        return text;
    }

    /**
     * @see com.elnovex.eink.data.TextNode#setText(java.lang.String)
     */
    public void setText(String newText) {
        text = newText;
    }
}
