/*
 * Builds undoable edits: each factory method returns an anonymous Command whose redo applies a
 * group or value change and whose undo reverses it, using only the arguments captured when the
 * command was made. Every redo and undo skips its work when the editor or node is null. Removing a
 * list is composed of single-node removal commands collected in a CompositeCommand.
 */
package com.elnovex.eink.command;

import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.GroupEditor;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.impl.ArrayElementList;
import com.elnovex.eink.util.history.UndoHistory.Command;
import com.elnovex.eink.util.history.UndoHistory.CompositeCommand;

public class CommandFactory {

    /**
     * Undo takes the nodes out through removeAll rather than by position, so index is only used on
     * redo.
     */
    public static Command insertAtCommand(final GroupEditor editor, final int index, final NodeList nodes) {
        return new Command() {

            @Override
            public void redo() {
                if (null != editor) {
                    editor.insertRangeAt(index, nodes);
                }
            }

            @Override
            public void undo() {
                if (null != editor) {
                    editor.removeAll(nodes);
                }
            }
        };
    }

    public static Command insertNodeCommand(GroupEditor editor, DataNode node) {
        return insertAllCommand(editor, new ArrayElementList(node));
    }

    public static Command insertAllCommand(final GroupEditor editor, final NodeList nodes) {
        return new Command() {

            @Override
            public void redo() {
                if (null != editor) {
                    editor.addAll(nodes);
                }
            }

            @Override
            public void undo() {
                if (null != editor) {
                    editor.removeAll(nodes);
                }
            }
        };
    }

    /**
     * oldValue is not read from the node; the caller must pass the value in place before the
     * change, since undo simply hands it back to add2.
     */
    public static Command setValueCommand(final DataNode node, final Object oldValue, final Object newValue) {
        return new Command() {

            @Override
            public void redo() {
                if (null != node) {
                    node.add2(newValue);
                }
            }

            @Override
            public void undo() {
                if (null != node) {
                    node.add2(oldValue);
                }
            }
        };
    }

    public static Command removeNodeCommand(final GroupEditor editor, final DataNode node) {
        // The position is captured once, when the command is built; undo reinserts there, so the
        // group should look as it did before the removal. indexOf is called directly, so editor
        // must be non-null here.
        final int index = editor.indexOf(node);
        return new Command() {

            @Override
            public void redo() {
                if (null != editor) {
                    editor.remove(node);
                }
            }

            @Override
            public void undo() {
                if (null != editor) {
                    editor.insertAt(index, node);
                }
            }
        };
    }

    public static Command removeAllCommand(GroupEditor editor, NodeList nodes) {
        CompositeCommand compositeCommand = new CompositeCommand();
        // Visits nodes last to first, adding child commands in that order; every index is taken
        // from the group before any removal has run.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            DataNode node = nodes.getNode(i);
            Command command = removeNodeCommand(editor, node);
            compositeCommand.add(command);
        }
        return compositeCommand;
    }
}
