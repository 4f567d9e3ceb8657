/*
 * Converts between DataNode trees and DOM Elements through a ConverterRegistry. On write, a node
 * or attribute object is turned into an element or attribute value by the converter found for that
 * object. On read, an element or attribute is turned back by the converter registered under its
 * numeric name. appendElement recurses down node containers, and parseElement recurses down
 * element children, passing one kind of child to ParagraphBuilder. Subclasses supply the archive
 * I/O and call these helpers.
 */
package com.elnovex.eink.builder.io;

import android.util.SparseArray;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.builder.DocumentCodec;
import com.elnovex.eink.builder.codec.Converter;
import com.elnovex.eink.builder.codec.ConverterRegistry;
import com.elnovex.eink.builder.codec.ParagraphBuilder;
import com.elnovex.eink.data.DataFactory;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.impl.ElementBase;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Convert document between document structure and ink data structure.
 */
public abstract class AbstractInkBuilder implements DocumentCodec {

    /**
     * Shared with subclasses: writing looks converters up by object, reading by element or
     * attribute id.
     */
    protected final ConverterRegistry registry;

    /**
     * Receives margins from setMargins and is handed layout children found under parsed
     * containers.
     */
    private ParagraphBuilder layout = new ParagraphBuilder();

    public AbstractInkBuilder(ConverterRegistry registry) {
        this.registry = registry;
    }

    /**
     * Create customized element according to ink data object.
     * 
     * @param doc
     *            document, which create element to.
     * @param node
     *            ink data object.
     * 
     * @return DOM element. null if creating fails.
     */
    private Element createElement(Document doc, DataNode node) {
        // A null result here makes appendElement skip this node and its whole subtree.
        Converter builder = registry.getByObject(node);
        if (builder == null) {
            return null;
        } else {
            return applyAttributes(builder.toElement(doc, node), node);
        }
    }

    /**
     * Read ink data object from the element.
     * 
     * @param elem
     *            element.
     * @return Ink data object.
     */
    private DataNode readElement(Element elem) {
        Converter builder = registry.getById(elem.getName());
        if (builder == null) {
            return null;
        } else {
            // The converter builds the node from the element alone, given null as its first
            // argument; attributes are then added by readAttributes.
            return readAttributes(builder.fromElement(null, elem), elem);
        }
    }

    /**
     * Create element attributes.
     */
    protected Element applyAttributes(Element elem, DataNode node) {
        // Null inputs are returned unchanged, so a failed toElement passes straight through.
        if (elem == null || node == null) {
            return elem;
        }
        // Each object in the node's array that has a converter becomes one attribute keyed by that
        // converter's tag; objects with no converter are left out.
        Object[] attrs = node.getArray(Object.class);
        if (attrs != null) {
            for (Object o : attrs) {
                Converter builder = registry.getByObject(o);
                if (builder != null) {
                    elem.setAttribute(builder.getTag(), builder.toValue(o));
                }
            }
        }
        return elem;
    }

    /**
     * Converter document to ink data object.
     * 
     * @param elem
     *            element
     * @return ink data object.
     */
    protected DataNode parseElement(Element elem) {
        // The instanceof test also rejects null, so a missing child or root gives null.
        if (!(elem instanceof Element)) {
            return null;
        }
        DataNode parent = readElement(elem);
        // Only containers receive children; element children of any other node are ignored.
        if (parent != null && parent instanceof NodeContainer) {
            List<DataNode> children = new ArrayList<DataNode>();
            int count = elem.size();
            for (int i = 0; i < count; i++) {
                Element tmp = elem.get(i);
                // A child named 2176 does not become a node: it is passed with the parent to
                // layout.reload. All other children are parsed recursively and added in element
                // order in a single call after the loop.
                if (tmp.getName() == 2176) {
                    // parent attributes
                    layout.reload(parent, tmp);
                } else {
                    DataNode node = parseElement(tmp);
                    if (node != null) {
                        children.add(node);
                    }
                }
            }
            DataFactory.addAllChildren((NodeContainer) parent, children);
        }
        return parent;
    }

    /**
     * Read attribute. 转换属性
     */
    protected DataNode readAttributes(DataNode node, Element elem) {
        // Null node or element returns the node as is, so readElement can pass a failed
        // fromElement result through.
        if (node == null || !(elem instanceof Element)) {
            return node;
        }
        SparseArray<Value> attrs = elem.getAttributes();
        // Attributes whose id has no converter are skipped; every other value is converted and
        // added to the node with add2.
        for (int i = 0; i < attrs.size(); i++) {
            Converter builder = registry.getById(attrs.keyAt(i));
            if (builder != null) {
                node.add2(builder.fromValue(attrs.valueAt(i)));
            }
        }
        return node;
    }

    // left, top, right, bottom

    public void setMargins(int l, int t, int r, int b) {
        layout.setBounds(l, t, r, b);
    }

    /**
     * The element is added to its parent before its children are visited, so children nest under
     * it. A node with no converter is skipped with its subtree, and non-containers stop the
     * recursion.
     */
    protected void appendElement(Document doc, Element parent, DataNode node) {
        Element elem = createElement(doc, node);
        if (elem == null) {
            return;
        }
        parent.add(elem);
        if (!(node instanceof NodeContainer)) {
            return;
        }

        ListIterator<DataNode> iterator = ((NodeContainer) node).iterator();
        while (iterator.hasNext()) {
            // Each child must be an ElementBase; any other DataNode fails with ClassCastException.
            appendElement(doc, elem, (ElementBase) iterator.next());
        }
    }

    public <T> void registerConverter(Class<T> nodeClass, Converter converter) {
        registry.register(nodeClass, converter);
    }
}
