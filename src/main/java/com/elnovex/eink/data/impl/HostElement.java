/*
 * Container element that forwards list edits, value updates and listener setup to its first
 * GroupElement child, found afresh on every call. It also hands out increasing integer ids from a
 * private counter and serves as its own lookup container.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.NodeList;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each list change is passed on to the first GroupElement child. When there is no such child, the
 * change is dropped without any error.
 */
public abstract class HostElement extends LeafGroup implements LookupContainer {
	/**
	 * Starts at zero, so nextId returns 1, 2, 3 and so on; increments are atomic across threads.
	 */
	private AtomicInteger idCounter = new AtomicInteger();
	
	@Override
	public NodeContainer getContent() {
		return findHost();
	}
	
	public HostElement self(){
		return this;
	}
	
	@Override
	void insertElements(int index, NodeList elements) {
		GroupElement host = findHost();
		if (host != null)
			host.insertElements(index, elements);
	}
	
	
	/**
	 * 刷新子元素
	 */
	@Override
	void refreshElements(NodeList elements) {
		GroupElement host = findHost();
		if (host != null)
			host.refreshElements(elements);
	}
	
	@Override
	void removeElements(NodeList elements) {
		GroupElement host = findHost();
		if (host != null)
			host.removeElements(elements);
	}
	
	
	@Override
	void addElements(NodeList elements) {
		GroupElement host = findHost();
		if (host != null)
			host.addElements(elements);
	}
	
	
	@Override
	void syncElements(NodeList more, NodeList less) {
		GroupElement host = findHost();
		if (host != null)
			host.syncElements(more, less);
	}
	
	@Override
	public void setValues(NodeList element, Object[] values) {
		GroupElement host = findHost();
		if (host != null)
			host.setValues(element, values);
	}

	@Override
	void setAttribute(GroupElement.ChangeListener listener) {
		// The listener is recorded on this element first and then passed to the host, so both keep
		// it; without a host only this element gets it.
		super.setAttribute(listener);

		GroupElement host = findHost();
		if (host != null)
			host.setAttribute(listener);
	}
	
	
	@Override
	public LookupContainer getLookup() {
		// Returns this same instance, which is also what self yields.
		return self();
	}

	/**
	 * Scans children in list order on every call, so adding or removing GroupElement children
	 * changes the host that later calls reach; returns null when none exists.
	 */
	public GroupElement findHost() {
		for (DataNode ele : this.children) {
			if (ele instanceof GroupElement)
				return (GroupElement) ele;
		}
		return null;
	}
	
	int nextId() {
		// Each call advances the shared counter, so two calls never yield the same id.
		return idCounter.incrementAndGet();
	}
}
