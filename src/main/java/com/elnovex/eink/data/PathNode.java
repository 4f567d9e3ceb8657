/*
 * Node backed by an Android Path that also exposes its pen Strokes.
 */
package com.elnovex.eink.data;

import android.graphics.Path;

import com.elnovex.epen.Strokes;

public interface PathNode extends DataNode {
    Path getPath();

    Strokes getStrokes();

    void setPath(Path path);
}
