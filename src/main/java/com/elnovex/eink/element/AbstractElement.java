/*
 * Base class for drawable elements. It builds an attribute bag from a data node's style and lazily
 * caches bounds, the transform matrix, the outline path and the paint behind dirty bits in flags.
 * Subclasses supply computeBounds and drawContent. draw checks visibility and readiness, runs
 * prepare, reads the bounds, concatenates the matrix and draws only when the bounds pass
 * quickReject. Setters raise dirty bits, and the getters recompute and clear them on next use.
 * invalidate maps a dirty rect through the matrix and hands it to the container unless a listener
 * vetoes it.
 */
package com.elnovex.eink.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.render.Element2;
import com.elnovex.eink.render.ElementContainer;
import com.elnovex.eink.render.InvalidateListener;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.style.ExtendedTextPaint;
import com.elnovex.eink.style.IntPaintEffect;
import com.elnovex.eink.style.MatrixStyle;
import com.elnovex.eink.style.PaintEffect;
import com.elnovex.eink.util.ObjectBag;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractElement implements Element2 {
    
    /**
     * Bit set of dirty markers shared with subclasses; the base never clears FLAG_DIRTY_BOUNDS, so
     * each computeBounds override must clear it itself.
     */
    protected int flags;
    
    protected static final int FLAG_DIRTY_BOUNDS = 0x1000000;
    
    protected static final int FLAG_DIRTY_MATRIX = 0x8000000;
    
    protected static final int FLAG_DIRTY_PATH = 0x2000000;
    
    protected static final int FLAG_DIRTY_PAINT = 0x4000000;
    
    protected static final int FLAGS_DIRTY_ALL = FLAG_DIRTY_BOUNDS | FLAG_DIRTY_MATRIX
            | FLAG_DIRTY_PATH | FLAG_DIRTY_PAINT;
    
    private static final int ZORDER_VOLATILE = 1;
    
    /**
     * Only this mode lets draw go ahead; if setZIndex stores any other value, isReady returns
     * false and the element skips drawing.
     */
    private int mode = ZORDER_VOLATILE;
    
    private InvalidateListener listener;
    
    /**
     * Stays null until a non-null source is set, yet add2, addAll, getArray and get2 all read it
     * directly.
     */
    protected ObjectBag attributes = null;
    
    private ExtendedTextPaint paint;
    
    /**
     * The paint actually used for drawing and measuring: either paint itself or a copy with
     * effects applied, rebuilt whenever FLAG_DIRTY_PAINT is set.
     */
    private ExtendedTextPaint cachedPaint;
    
    private Path path;
    
    private Matrix matrix;
    
    protected CompositeElement container;
    
    private DataNode source;

    /**
     * Leaves source and attributes null while marking every cache dirty.
     */
    AbstractElement() {
        markAllDirty();
    }

    AbstractElement(DataNode source) {
        setSource(source);
    }

    private void clearPaintDirty() {
        flags &= ~FLAG_DIRTY_PAINT;
    }
    
    private void setMatrix(Matrix m) {
        // The container is told only when the matrix really changes, by reference or by
        // Matrix.equals, so recomputing an equal matrix does not mark it dirty.
        if (m != matrix && (m == null || !m.equals(matrix))) {
            matrix = m;
            if (container != null) {
                container.markDirty();
            }
        }
    }
    
    /**
     * Copies the non-null entries into a new array; a null or all-null input gives an empty array.
     */
    private Object[] nonNull(Object[] array) {
        List list = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    list.add(array[i]);
                }
            }
        }
        return list.toArray(new Object[0]);
    }
    
    @Override
	public RectF getBounds(boolean auxiliary, boolean transform) {
        RectF local = computeBounds();
        if (local == null) {
            return null;
        }

        RectF r = new RectF(local);
        // With transform false, the copy is mapped into parent space through the element matrix;
        // with true, the plain local bounds are returned. Copying first keeps callers from
        // altering the cached bounds.
        if (!transform) {
            Matrix m = computeMatrix();
            if (m != null) {
                m.mapRect(r);
            }
        }

        return r;
    }

    @Override
	public void draw(Canvas canvas) {
        if (!isVisible() || !isReady()) {
            return;
        }

        // prepare runs before computeBounds so that subclasses which measure in prepare have their
        // sizes ready when the bounds are rebuilt.
        prepare();

        RectF local = computeBounds();
        if (local == null) {
            return;
        }

        Matrix m = computeMatrix();
        boolean pre = m != null;
        if (pre) {
            // save and restore pair around concat so that the matrix applies only to this
            // element's drawing.
            canvas.save();
            canvas.concat(m);
        }

        // The bounds are tested after concat, so quickReject compares them in element space
        // against the transformed clip; BW treats the edges as not antialiased.
        if (!canvas.quickReject(local, Canvas.EdgeType.BW)) { 
            drawContent(canvas, getPaint());
        }

        if (pre) {
            canvas.restore();
        }
    }

    protected abstract void drawContent(Canvas canvas, ExtendedTextPaint paint);

	public void invalidate(RectF dirty) {
        if (dirty == null) {
            // With no rect given, the whole local bounds are used; the copy keeps the mapRect
            // below from writing into the cached bounds.
            RectF local = computeBounds();
            dirty = local != null ? new RectF(local) : null;
        }
        
        // A listener that handles the invalidation keeps it from reaching the container
        boolean vetoed = listener != null ? listener.onInvalidate(dirty) : false;
        if (!vetoed && (dirty != null) && (container != null)) {
            Matrix m = computeMatrix();
            // mapRect rewrites dirty in place into container space, so a rect passed in by the
            // caller is changed too.
            if (m != null) {
                m.mapRect(dirty);
            }
            container.onChildInvalidate(this, dirty);
        }
    }
    
    public void setSource(DataNode source) {
        this.source = source;
        // A null source keeps the previous attributes bag; every cache is marked dirty either way.
        if (this.source != null) {
            attributes = new ObjectBag(this.source.getStyle());
        }
        markAllDirty();
    }
    
    @Override
	public void add2(Object object) {
        attributes.add(object);
        markAllDirty();
    }
    
    @Override
	public void addAll(Object[] objects) {
        if (objects == null) {
            return;
        }        
        Object[] nonNull = nonNull(objects);
        // Nothing is added when no entry is non-null; in that case only the dirty flags change.
        if (nonNull != null && nonNull.length > 0) {
            attributes.addAll(objects);
        }
        markAllDirty();
    }
    
    protected boolean setPaint(ExtendedTextPaint paint) {
        // Paints are compared by reference, so changing fields of the same paint object does not
        // mark the paint dirty; the caller must call markPaintDirty.
        if (paint != this.paint) {
            this.paint = paint;
            markPaintDirty();
            return true;
        }
        return false;
    }
    
    @Override
	public <T> T[] getArray(Class<T> type) {
        return attributes.toArray(type);
    }
    
    @Override
	public void setZIndex(int mode) {
        this.mode = mode;
    }

    @Override
	public <T> T get2(Class<T> type) {
        return attributes.getInstance(type);
    }
    
    protected void bind(DataNode source) {
        // Unlike setSource alone, this also tells the container through markDirty.
        setSource(source);
        markDirty();
    }
    
    protected boolean applyEffects(ExtendedTextPaint paint) {
        PaintEffect[] effects = getArray(PaintEffect.class);
        boolean altered = false;
        if (effects != null) {
            // Every effect is applied, even after one reports a change; the result is true if any
            // effect returned true.
            for (int i = 0; i < effects.length; i++) {
                boolean nested = effects[i].apply(paint);
                if (nested || altered) {
                    altered = true;
                }
            }
        }
        return altered;
    }

    public void prepare() {}

    @Override
	public Path getPath() {
        // The rectangle path is rebuilt inside the reused Path object; null bounds leave the path
        // null.
        if ((flags & FLAG_DIRTY_PATH) != 0) {
            RectF rect = computeBounds();
            if (rect != null) {
                if (path == null) {
                    path = new Path();
                } else {
                    path.rewind();
                }
                path.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);
            } else {
                path = null;
            }
            flags &= ~FLAG_DIRTY_PATH;
        }
        return path;
    }

    @Override
	public ElementContainer getContainer() {
        return container;
    }

    @Override
    public void update() {
        invalidate(null);
    }
    
    protected abstract RectF computeBounds();
    
    @Override
	public void dispose() {
        // setSource(null) marks every cache dirty but keeps attributes, so get2 and getArray still
        // work afterwards.
        setSource(null);
        listener = null;
        container = null;
    }
    
    protected Matrix computeMatrix() {
        if ((flags & FLAG_DIRTY_MATRIX) != 0) {
            Matrix m = null;
            // Style matrices are combined with preConcat, so later ones act on points first. For
            // example, scale 2 followed by translate 10 maps (1,0) to (11,0) and then to (22,0). A
            // single style's matrix is used by reference; copies are made only when combining.
            MatrixStyle[] ms = getArray(MatrixStyle.class);
            if (ms != null) {
                for (int i = 0; i < ms.length; i++) {
                    Matrix matrix = ms[i].getMatrix();
                    if (m == null) {
                        m = matrix;
                    } else {
                        m = new Matrix(m);
                        m.preConcat(matrix);
                    }
                }
            }
            setMatrix(m);
            flags &= ~FLAG_DIRTY_MATRIX;
        }
        return matrix;
    }

    protected ExtendedTextPaint getPaint() {
        if ((flags & FLAG_DIRTY_PAINT) != 0) {
            // Effects go onto a copy. If none changed it and a base paint exists, the copy is
            // dropped and the base paint itself is returned. Without a base paint, a fresh default
            // paint is used even when unchanged.
            cachedPaint = paint == null ? new ExtendedTextPaint() : new ExtendedTextPaint(paint);
            if (!applyEffects(cachedPaint) && paint != null) {
                cachedPaint = paint;
            }
            clearPaintDirty();
        }
        return cachedPaint;
    }

    public DataNode getSource() {
        return source;
    }
    
    protected void markDirty() {
        if (container != null) {
            container.markDirty();
        }
        // Only path and bounds are marked here; the matrix and paint caches stay valid.
        flags |= FLAG_DIRTY_PATH | FLAG_DIRTY_BOUNDS;
    }

    protected boolean isVisible() {
        IntPaintEffect paintEffect = get2(IntPaintEffect.class);
        // An IntPaintEffect with value 0 hides the element; when none is present, the element is
        // visible.
        return (paintEffect == null || paintEffect.getValue() != 0);
    }
            
    protected boolean isReady() {
        return mode == ZORDER_VOLATILE;
    }
    
    protected void markAllDirty() {
        flags |= FLAGS_DIRTY_ALL;
    }
    
    protected void markMatrixDirty() {
        flags |= FLAG_DIRTY_MATRIX;
    }
    
    protected void markPaintDirty() {
        flags |= FLAG_DIRTY_PAINT;
    }
    
}
