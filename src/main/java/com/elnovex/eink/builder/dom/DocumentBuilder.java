/*
 * Makes an empty Document with no elements, images or text.
 */
package com.elnovex.eink.builder.dom;

import com.elnovex.dom.Document;

public class DocumentBuilder {
	public static Document newDocument() {
		return new Document();
	}
}
