package com.elnovex.eink.data.impl;

import com.elnovex.dom.Value;
import com.elnovex.eink.data.TextContent;

/**
 * Default implementation of {@link com.elnovex.eink.data.TextContent}.
 */
public class TextElement extends ElementBase implements TextContent {
    /**
     * Value held alongside the text; neither accessor reads or writes it.
     */
    public Value value;

    private String text;

    /**
     * @see com.elnovex.eink.data.TextContent#getText()
     */
    public String getText() {
        return text;
    }

    /**
     * @see com.elnovex.eink.data.TextContent#setText(java.lang.String)
     */
    public void setText(String newText) {
        text = newText;
    }
}
