/*
 * Defines the contract for a history of reversible commands. It also supplies a no-op EMPTY
 * history that never reports anything to undo or redo, and a composite that groups several
 * commands into one step.
 */
package com.elnovex.eink.util.history;

import java.util.ListIterator;

public interface UndoHistory {

	public static interface Command {

		void undo();

		void redo();
	}

	public void undo2();

	public void redo2();

	public boolean canUndo();

	public boolean canRedo();
	
	public void clear();

	static final UndoHistory EMPTY = new UndoHistory() {

		@Override
		public void undo2() {
		}

		@Override
		public void redo2() {
		}

		@Override
		public boolean canUndo() {
			return false;
		}

		@Override
		public boolean canRedo() {
			return false;
		}

		@Override
		public void clear() {
		}
	};

	public static class CompositeCommand implements Command {

		protected final java.util.Vector<Command> commands = new java.util.Vector<Command>();

		public void add(Command command) {
			commands.add(command);
		}

		@Override
		public void redo() {
			for (Command command : commands) {
				command.redo();
			}
		}

		@Override
		public void undo() {
			// Starting the iterator at size walks backwards, so the last added command is undone
			// first, the reverse of redo's order.
			ListIterator<Command> iter = commands.listIterator(commands.size());
			while (iter.hasPrevious()) {
				iter.previous().undo();
			}
		}
	}
}
