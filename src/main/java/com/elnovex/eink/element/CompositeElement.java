/*
 * Holds a list of child render elements built from the nodes of a source node container, and keeps
 * that list in step with the container. loadChildren builds children through NodeFactory, and
 * nested composites get this element's elementMap through setElementMap before their own
 * loadChildren runs, so one map from data node to element serves the subtree. The add, insert,
 * replace and remove methods change both the child list and that map, then call markDirty, so the
 * next prepare pushes the current paint to every child and prepares it again. Drawing, the
 * combined path and the union bounds all walk the children in list order.
 */
package com.elnovex.eink.element;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.render.Element2;
import com.elnovex.eink.render.ElementContainer;
import com.elnovex.eink.style.ExtendedTextPaint;
import com.elnovex.eink.util.CopyOnWriteList;
import com.elnovex.eink.util.ElementCloner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 复合节点，表示其为多个子节点的容器。
 */
public class CompositeElement extends AbstractElement implements ElementContainer {
	/**
	 * Reused Path holding the children's paths added together, rebuilt by getPath.
	 */
	private Path pathCache;
	/**
	 * Receives the value passed to setColor.
	 */
	private Integer layer;
	/**
	 * Reused rect holding the union of child bounds, rebuilt by computeBounds.
	 */
	private RectF bounds;
	
	/** 是否已对子元素完成 prepare */
	protected boolean dirty;
	/**
	 * Map from data node to element, shared with nested composites. setElementMap must run before
	 * loadChildren or any child edit, since those put into it directly.
	 */
	private HashMap<DataNode, Element2> elementMap;
	/**
	 * Children in drawing order; drawContent, getPath and computeBounds walk it front to back.
	 */
	private CopyOnWriteList<Element2> children;

	CompositeElement() {
		super();
		children = new CopyOnWriteList<Element2>();
	}
	
	/**
	 * The source should be a NodeContainer, because getNodeContainer and getSource cast it to one.
	 */
	CompositeElement(DataNode source) {
		super(source);

		children = new CopyOnWriteList<Element2>();
	}
	
	/**
	 * Returns the live list held in the field, so indexOf in insertChildren sees the current
	 * contents.
	 */
	List<Element2> getChildList() {
		return children;
	}
	
	/**
	 * Scans forward from the iterator's current position and returns the first child whose source
	 * equals the node, or null. Each child must be an AbstractElement with a non-null source, or
	 * the cast or the equals call throws.
	 */
	protected AbstractElement findChildElement(DataNode source, ListIterator<Element2> iterator) {
		while (iterator.hasNext()) {
			AbstractElement child = (AbstractElement) iterator.next();
			if (child.getSource().equals(source)) {
				return child;
			}
		}
		
		return null;
	}
	
	/**
	 * 在容器及其子容器中递归查找数据节点对应的元素
	 */
	protected Element2 findElement(DataNode node, ElementContainer container) {
		if (node == null) {
			return null;
		}
		// The container itself matches when its own node container is the node; the cast means
		// container must be a CompositeElement.
		if (node.equals(((CompositeElement) container).getNodeContainer())) {
			return container;
		}
		// Depth-first search: a direct child that matches wins before any descent, and the first
		// hit in list order is returned.
		ListIterator<Element2> iterator = container.children();
		while (iterator.hasNext()) {
			Element2 element = iterator.next();
			if (element == null) {
				continue;
			}
			DataNode source = ((AbstractElement) element).getSource();
			if (node.equals(source)) {
				return element;
			}
			// Only children whose source passes isSimpleElement are searched recursively, and they
			// are cast to ElementContainer.
			if (ElementCloner.isSimpleElement(source)) {
				Element2 found = findElement(node, (ElementContainer) element);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
	
	/**
	 * For each node the scan restarts at the first child, keeping the first match; nodes with no
	 * element are skipped, so the result can be shorter than nodeList.
	 */
	private List<Element2> collectExisting(NodeList nodeList) {
		List<Element2> existing = new ArrayList<Element2>(nodeList.size());
		for (int i = 0; i < nodeList.size(); i++) {
	         ListIterator<Element2> iterator = children();
	         AbstractElement element = findChildElement(nodeList.getNode(i), iterator);
	         if (element != null) {
	        	 existing.add(element);
	         }
		}
		return existing;
	}
	
	/**
	 * Builds one element per node, registers it in elementMap and sets its container to this;
	 * nested composites share the map and load their own children right away. The returned list is
	 * in nodeList order and is not yet in the child list.
	 */
	private List<Element2> createChildren(NodeList nodeList) {
		List<Element2> added = new ArrayList<Element2>(nodeList.size());
		for (int i = 0; i < nodeList.size(); i++) {
			Element2 newElement = NodeFactory.createNode(nodeList.getNode(i));
			added.add(newElement);
			elementMap.put(nodeList.getNode(i), newElement);
			((AbstractElement)newElement).container = this;
			
			if (newElement instanceof CompositeElement) {
				CompositeElement compositeElement = (CompositeElement) newElement;
				compositeElement.setElementMap(this.elementMap);
				compositeElement.loadChildren();
			}
			
			
		}
		return added;
	}
	
	@Override
	protected void drawContent(Canvas canvas, ExtendedTextPaint paint) {

        if (children.size() == 0) {
            return;
        }
		// Later children paint over earlier ones.
		ListIterator<Element2> iterator = children.listIterator();
		while (iterator.hasNext()) {
			Element2 element = iterator.next();
			element.draw(canvas);
		}
	}

	@Override
	public DataNode getSource() {
		// Same object as the base source, seen as a NodeContainer.
		return (DataNode)getNodeContainer();
	}

	public void onChildInvalidate(Element2 element, RectF dirty) {
		// A child's dirty rectangle is passed on to this element's invalidate unchanged.
		invalidate(dirty);

	}

	@Override
	protected void markDirty() {
		super.markDirty();
		// Clearing dirty forces the next prepare to push the paint to every child and prepare each
		// again.
		dirty = false;
	}

	/**
	 * New elements go right after the child whose source is element; e.g. an anchor at index 2
	 * puts the first new element at 3. If no child matches, indexOf gives -1 and they go in at
	 * index 0.
	 */
	protected void insertChildren(DataNode element, NodeList nodeList) {
		AbstractElement child = findChildElement(element, children());
		int index = getChildList().indexOf(child);
		List<Element2> newChildren = createChildren(nodeList);
		children.addAll(index+1, newChildren);
		markDirty();
	}
	
	/**
	 * Finds the container's element anywhere under this one, then each node's element beneath it;
	 * nodes not found are skipped. The found container element is cast to ElementContainer.
	 */
	protected void setElementsColor(DataNode container, NodeList nodeList, Integer color) {
		Element2 element = findElement(container, this);
		
		if (element == null)
			return;
		
		for (int i = 0; i < nodeList.size(); i++) {
			Element2 child = findElement(nodeList.getNode(i), (ElementContainer) element);
			if (child == null)
				continue;
			
			child.setColor(color);
			child.update();
		}
	}
	
	/**
	 * Rebuilds the child list from the nodes of getNodeContainer, skipping nodes for which
	 * NodeFactory returns null.
	 */
	void loadChildren() {
		children.clear();
		markDirty();
		if (getNodeContainer() == null) return;
		
		List<Element2> added = new ArrayList<Element2>();
		Iterator<DataNode> iterator = getNodeContainer().iterator();
		for (; iterator.hasNext();) {
			DataNode next = iterator.next();
			Element2 newElement = NodeFactory.createNode(next);
			if (newElement != null) {
				added.add(newElement);
				elementMap.put(next, newElement);
				// Nested loading happens only for nodes passing isSimpleElement, and the new
				// element is then cast to CompositeElement.
				if (ElementCloner.isSimpleElement(next)) {
					CompositeElement compositeElement = (CompositeElement) newElement;
					compositeElement.setElementMap(this.elementMap);
					compositeElement.loadChildren();
				}
				
			}
		}
		
		if (added.size() > 0) {
			// addAllChildren also sets each new element's container to this.
			addAllChildren(added);
		}
	}

    /**
     * Appends elements for the nodes at the end of the child list.
     */
    protected void addChildren(NodeList nodeList) {
    	List<Element2> added = createChildren(nodeList);
		children.addAll(added);
		markDirty();
	}
    
    /**
     * A child whose source equals oldNodes at index j is replaced by a new element built from
     * newNodes at the same j, at the same position; the map entry moves to the new node and the
     * old child is disposed. The two lists are matched by index, so newNodes needs an entry for
     * every matched j.
     */
    protected void replaceChildren(NodeList oldNodes, NodeList newNodes) {
    	int size = oldNodes.size();
    	int childrenSize = children.size();
    	for (int i = 0; i < childrenSize; i++) {
    		AbstractElement child = (AbstractElement)children.get(i);
    		
    		DataNode childSource = child.getSource();
    		for (int j = 0; j < size; j++) {
        		if (childSource.equals(oldNodes.getNode(j))) {
        			Element2 newNode = NodeFactory.createNode(newNodes.getNode(j));
        			((AbstractElement)newNode).container = this;
        			elementMap.put(newNodes.getNode(j), newNode);
        			elementMap.remove(oldNodes.getNode(j));
        			// Removing and then adding at i keeps the size unchanged, so the loop bound
        			// childrenSize stays valid.
        			children.remove(i);
        			children.add(i, newNode);
        			child.dispose();
        			break;
        		}
        	}
		}
    	markDirty();
    }

    /**
     * Reads elements straight from the shared elementMap, so it reaches elements at any depth
     * without walking the tree; nodes with no element are skipped.
     */
    protected void setColorOf(NodeList nodeList, Integer color) {
        if(nodeList == null || nodeList.size() == 0) return;
        for(int i=0;i<nodeList.size();i++){
            DataNode node = nodeList.getNode(i);
            Element2 foundElement = elementMap.get(node);
            if(foundElement!=null && foundElement!=null){
                foundElement.setColor(color);
                foundElement.update();
                
            }
        }
        
    }
    
    /**
     * map gives a target child index for each node. Keys are sorted ascending so each insert lands
     * where intended after the earlier ones; e.g. keys 1 and 3 insert at 1 first, then at 3
     * counting that new element. Nodes not named in map are still built and registered but never
     * added to the list.
     */
    protected void insertChildrenAt(NodeList nodeList, HashMap<Integer, DataNode> map) {
    	List<Element2> added = createChildren(nodeList);
    	
    	Object[] keys = map.keySet().toArray();
    	Arrays.sort(keys);
    	
    	for (Object object : keys) {
			for (int i = 0; i < nodeList.size(); i++) {
				if (nodeList.getNode(i).equals(map.get(object))) {
					children.add((Integer)object, added.get(i));
				}
			}
		}
    	
    	markDirty();
	}

	@Override
	public void setColor(Integer layer) {
		// Stores the value only; the children are not recoloured.
		this.layer = layer;
	}

	/**
	 * Sets each element's container before all of them are appended in one addAll call.
	 */
	protected void addAllChildren(Collection<? extends Element2> collection) {
		Iterator<? extends Element2> iterator = collection.iterator();
		while (iterator.hasNext()) {
			((AbstractElement)iterator.next()).container = this;
		}
		children.addAll(collection);
	}

	/** @hide */
	public void setElementMap(HashMap<DataNode, Element2> elementMap) {
		// The map is shared by reference, so entries written here are seen by the parent and by
		// sibling composites.
		this.elementMap = elementMap;
	}



	@Override
	protected boolean setPaint(ExtendedTextPaint paint) {
		// A changed paint clears dirty so the children get it at the next prepare; an unchanged
		// paint leaves their state alone.
		boolean diff = super.setPaint(paint);
		if (diff) {
			this.dirty = false;
			return true;
		}
		return false;
	}
	
	/**
	 * 子节点必须和本节点在一个层级上面
	 */
	protected void removeChildren(NodeList nodeList) {
		// Matching direct children are gathered first; map entries are removed for every node,
		// including nodes with no direct child element.
		List<Element2> existing = collectExisting(nodeList);
		for (int i = 0; i < nodeList.size(); i++) {
			elementMap.remove(nodeList.getNode(i));
		}
		children.removeAll(existing);
		Iterator<Element2> iterator = existing.iterator();
		while (iterator.hasNext()) {
			iterator.next().dispose();
		}
		markDirty();
	}

	@Override
	public void prepare() {
		// Runs once per dirty cycle: each child takes this element's paint and prepares itself,
		// then dirty stays true until markDirty or a paint change clears it.
		if (!dirty) {
			
			ExtendedTextPaint paint = getPaint();
			Iterator<Element2> iterator = children.iterator();
			while (iterator.hasNext()) {
				AbstractElement child = (AbstractElement) iterator.next();
				child.setPaint(paint);
				child.prepare();
			}
			this.dirty = true;
		}
	}
	
	@Override
	public Path getPath() {
		// While bit 0x2000000 of flags is set, the path is rebuilt from the children's non-null
		// paths in list order and the bit is cleared. Otherwise the cached Path is returned, which
		// is null if it was never built.
		if ((flags & 0x2000000) != 0) {
			if (pathCache == null) {
				pathCache = new Path();
			} else {
				pathCache.reset();
			}
			
			ListIterator<Element2> iterator = children.listIterator();
			while (iterator.hasNext()) {
				AbstractElement element = (AbstractElement) iterator.next();
					Path path = element.getPath();
					if (path != null) {
						pathCache.addPath(path);
					}
			}

			flags &= ~0x2000000;
		}
		return pathCache;
	}

	@Override
	public RectF computeBounds() {
		// While bit 0x1000000 of flags is set, the rect is rebuilt as the union of each child's
		// getBounds(true, false), skipping nulls, and the bit is cleared. An empty container gives
		// an empty rect.
		if ((flags & 0x1000000) != 0) {
			if (bounds == null) {
				bounds = new RectF();
			} else {
				bounds.setEmpty();
			}
			
			ListIterator<Element2> iterator = children.listIterator();
			while (iterator.hasNext()) {
				RectF childBounds = ((AbstractElement)iterator.next()).getBounds(true, false);
				if (childBounds != null) {
					bounds.union(childBounds);
				}
			}
			
			flags &= ~0x1000000;
		}
		return bounds;
	}

	@Override
	public ListIterator<Element2> children() {
		// Each call returns a new iterator that starts at the first child.
		return children.listIterator();
	}
	
	public NodeContainer getNodeContainer() {
		// Throws ClassCastException if the source is not a NodeContainer.
		NodeContainer result =(NodeContainer) super.getSource();
		return result;
	}
}
