/*
 * Node holding a Path and pen Strokes, both replaceable, that can also be turned into a byte
 * array.
 */
package com.elnovex.eink.data;

import android.graphics.Path;

import com.elnovex.epen.Strokes;

public interface StrokesNode extends DataNode {

    Path getPath();

    Strokes getStrokes();

    void setPath(Path path);

    void setStrokes(Strokes strokes);

    byte[] toBytes();
}
