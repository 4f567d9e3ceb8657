/*
 * Keeps a capped undo/redo history of commands in two deques, with the newest command at the tail.
 * push or execute records a command and discards the redo branch. undo2 and redo2 move the newest
 * command to the other deque and call its undo or redo. A full deque first drops its oldest entry.
 */
package com.elnovex.eink.util.history;

import java.util.ArrayDeque;

public final class BoundedUndoHistory implements UndoHistory {

	private final int capacity;
	private ArrayDeque<Command> redoStack;
	private ArrayDeque<Command> undoStack;

	/**
	 * Set to the polled command on every call, so it becomes null when there was nothing to undo.
	 */
	private Command lastUndone;
	private Command lastRedone;

	public BoundedUndoHistory(int capacity) {
		if (0 >= capacity)
			throw new IllegalArgumentException();

		this.capacity = capacity;
		this.redoStack = new ArrayDeque<Command>();
		this.undoStack = new ArrayDeque<Command>();
	}

	public void undo2() {
		Command command = undoStack.pollLast();
		lastUndone = command;
		if (null != command) {
			if (redoStack.size() >= capacity)
				redoStack.pollFirst();
			redoStack.addLast(command);
			command.undo();
		}
	}

	public void push(Command command) {
		// With capacity 2 holding [A, B], pushing C drops A and leaves [B, C].
		if (undoStack.size() >= capacity)
			undoStack.pollFirst();
		undoStack.addLast(command);
		redoStack.clear();
	}

	public void redo2() {
		Command command = redoStack.pollLast();
		lastRedone = command;
		if (null != command) {
			if (undoStack.size() >= capacity)
				undoStack.pollFirst();
			undoStack.addLast(command);
			command.redo();
		}
	}

	public void execute(Command command) {
		// The command is recorded before redo applies it, so a redo that throws still leaves it in
		// the history.
		push(command);
		command.redo();
	}

	public boolean canUndo() {
		return undoStack.size() > 0;
	}

	public boolean canRedo() {
		return redoStack.size() > 0;
	}

	public void clear() {
		redoStack.clear();
		undoStack.clear();
	}
}
