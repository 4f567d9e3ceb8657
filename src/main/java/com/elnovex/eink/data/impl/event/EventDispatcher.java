/*
 * Routes an event through an element's ancestors and then to the element itself. Each ancestor's
 * capture list runs from the root downward, then the target's bubble list runs, and the stop flag
 * is checked before every level. Instances keep separate capture and bubble HandlerLists that
 * elements expose through getEventHistory.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener2;
import com.elnovex.eink.data.impl.ElementBase;

public class EventDispatcher {
	private HandlerList captureList = null;
	private HandlerList bubbleList = null;
	
	public static void dispatch(ElementBase target,Event event){
		EventBase ev = (EventBase)event;
		if(ev==null)return;
		
		// The target is stored as the bubble handler before propagation, and ViewEvent reads it
		// back as its owner view.
		ev.setBubbleHandler(target);
		ev.setStopped(false);

		ElementBase[] ancestors = collectAncestors(target);
		// Ancestors are ordered root first, so capture handlers run from the outermost group down
		// to the direct parent.
		for(int i=0;i<ancestors.length;i++){
			if(ev.isStopped())return;
			ElementBase ancestor = ancestors[i];
			ev.setCaptureHandler(ancestor);
			fire(ancestor,ev,true);
		}
		
		// Only the target's bubble list runs here; ancestors' bubble lists are not visited.
		if(ev.isStopped())return;
		ev.setCaptureHandler(target);
		fire(target,ev,false);
	}
	
	private static void fire(ElementBase element,Event event,boolean capture){
		EventDispatcher ed = element.getEventHistory();
		if(ed == null)return;
	
		HandlerList handlerList = ed.getList(capture);
		if(handlerList == null)return;
		
		EventListener2[] listeners = handlerList.toArray();
		if(listeners == null)return;
		
		// An exception thrown by one listener is printed and the remaining listeners still run,
		// while ThreadDeath is rethrown so a thread being stopped is not held up.
		for(int i=0;i<listeners.length;i++){
			try{
				listeners[i].handleEvent(event);
			}
			catch(ThreadDeath td){
				throw td;
			}
			catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
	
	private static ElementBase[] collectAncestors(ElementBase element){
		ElementBase ancestor = element.getParentGroup();
		int length = 0;
	    // The first pass only counts ancestors; for example a parent and grandparent give length
	    // 2.
	    for (ElementBase cursor = ancestor; cursor != null; cursor = cursor.getParentGroup()) {
	        ++length;
	    }
	    
	    ElementBase[] result = new ElementBase[length];
	    // Filling from the end puts the direct parent last and the root at index 0; with no parent
	    // the array is empty.
	    for (int i = length - 1; i >= 0; --i) {
	        result[i] = ancestor;
	        ancestor = ancestor.getParentGroup();
	      }

	      return result;
		}
	
	public HandlerList getList(boolean capture){
		return capture?captureList:bubbleList;
	}
	
	public void addHandler(EventListener2 listener,boolean capture){
		if(capture){
			if(captureList == null)
				captureList = new HandlerList();
		}
		else{
			if(bubbleList == null)
				bubbleList = new HandlerList();
		}
		HandlerList handlerList = capture?captureList:bubbleList;

		// A listener already in the list, compared by identity, is not added again.
		if(!handlerList.contains(listener))
			handlerList.add(listener);
	}	
}
