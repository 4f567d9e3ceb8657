/*
 * Text node whose setText signals listeners only when the text actually changes.
 */
package com.elnovex.eink.data.impl;

/**
 * Default implementation of {@link com.elnovex.eink.data.text.TextNode}.
 */
public class TextLabel extends ElementBase implements com.elnovex.eink.data.text.TextNode {
    protected String text;

    /**
     * @see com.elnovex.eink.data.text.TextNode#getText()
     */
    public String getText() {
        return text;
    }

    /**
     * @see com.elnovex.eink.data.text.TextNode#setText(java.lang.String)
     */
    public void setText(String newText) {
        // A null newText throws NullPointerException here.
        if (newText.equals(text)) {
            return;
        }

        text = newText;
        // Adds no attributes but fires the before and after events; when the node is changing, it
        // throws after the text is already set.
        addAll(null);
    }
}
