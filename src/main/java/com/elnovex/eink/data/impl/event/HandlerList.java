package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.event.EventListener2;

/**
 * Singly linked list of listeners with an array snapshot that is cached until the next add.
 */
public class HandlerList {
	protected int count = 0;
	protected Node head = null;
	protected EventListener2[] cache = null;

	public HandlerList() {}

	public void add(EventListener2 listener) {
		// New listeners go at the head, so toArray lists the most recently added listener first.
		head = new Node(listener, head);
		cache = null;
		count++;
	}

	public EventListener2[] toArray() {
		// An empty list gives null instead of an empty array, which the dispatcher checks for.
		if (head == null) return null;

		// The cached array is returned as is until add clears it, so callers get the same array
		// object between adds.
		if (cache != null) return cache;

		cache = new EventListener2[count];
		Node node = head;
		for (int k=0; k<count; k++) {
			cache[k] = node.handler;
			node = node.next;
		}
		return cache;
	}
	
	public boolean contains(EventListener2 listener){
		Node n = head;
		while(n!=null){
			if(listener == n.handler)return true;
			n = n.next;
		}
		return false;
	}

	private static class Node {
		EventListener2 handler;
		Node next;
		public Node(EventListener2 handle, Node next) {
			this.handler = handle;
			this.next = next;
		}
	}
}
