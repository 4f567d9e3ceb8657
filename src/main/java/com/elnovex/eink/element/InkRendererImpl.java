/*
 * Draws a LookupContainer document onto Android canvases and bitmaps through a tree of Element2
 * renderers rooted at a ShapeNode page renderer, and keeps a map from data nodes to their
 * renderers. A listener on the document applies structural changes to the matching composite
 * renderer. It then gathers the bounds of the affected nodes, mapped through the root element
 * matrix and then the view transform, into a dirty rectangle for the cache or the invalidate
 * listener. The view transform drives on-screen drawing and hit testing. The export transform and
 * export text paint are used for a single renderBitmap call after setRotation. setDocument must
 * run before drawing, and when caching is on the cache calls back into drawContent.
 */
package com.elnovex.eink.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.cache.Cache;
import com.elnovex.cache.impl.CacheFactory;
import com.elnovex.eink.render.DocumentLayer;
import com.elnovex.eink.render.Element2;
import com.elnovex.eink.render.ElementFinder;
import com.elnovex.eink.render.InvalidateListener;
import com.elnovex.eink.render.Layout;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.LookupContainer;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.PositionedNode;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener2;
import com.elnovex.eink.data.event.Link;
import com.elnovex.eink.data.event.Observable;
import com.elnovex.eink.data.event.Segment;
import com.elnovex.eink.data.event.Shape;
import com.elnovex.eink.data.impl.PointElement;
import com.elnovex.eink.data.impl.event.ViewEvent;
import com.elnovex.eink.data.text.ContainerBase2;
import com.elnovex.eink.data.text.TextGroup;
import com.elnovex.eink.style.ExtendedTextPaint;
import com.elnovex.util.NotImplementedException;
import com.elnovex.utils.latest.Log;

import java.util.HashMap;

public class InkRendererImpl
    implements
        DocumentLayer
{

    /**
     * 主文档
     */
    protected LookupContainer document;

    // 数据结点到 renderer 的映射表.
    private HashMap<DataNode, Element2> renderers = new HashMap<DataNode, Element2>();
    /**
     * Created by rebuildRenderer and null until a document is set; setElementsColor, setColorOf
     * and drawContent need it to be set.
     */
    private ShapeNode pageRenderer;

    /**
     * Text paint used for normal drawing; reset hands whichever paint this field holds to the page
     * renderer.
     */
    private ExtendedTextPaint viewCache = new ExtendedTextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Swapped into viewCache for one export render while scalePending is set.
     */
    private ExtendedTextPaint exportCache = new ExtendedTextPaint(Paint.ANTI_ALIAS_FLAG);
    private Matrix viewTransform = new Matrix();
    private Matrix inverseViewTransform = new Matrix();
    /**
     * Set by setExportTransform and read only by renderBitmap while an export is pending.
     */
    private Matrix exportTransform = new Matrix();
    /**
     * Scratch fields for renderBitmap: the transform chosen for this render and the view paint
     * saved during a swap.
     */
    private Matrix tempTransform = new Matrix();
    private ExtendedTextPaint tempCache;

    /**
     * Set by setSize and used by invalidateArea(null) to build the full-view rectangle.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Set by setRotation and cleared at the end of the next renderBitmap.
     */
    private boolean scalePending = false;
    /**
     * The export paint's scale from before setRotation changed it; renderBitmap puts it back after
     * the export render.
     */
    private float exportScale = 1f;

    /**
     * Created lazily by getRoot; setViewTransform clears its region cache.
     */
    private ElementFinder matrixHelper;
    private InvalidateListener invalidateListener;
    private Cache cache;

    /**
     * Each event builds a fresh rect. Types other than 1, 2, 4 and 5 leave it empty, so they cause
     * no invalidation.
     */
    private EventListener2 eventListener = new EventListener2() {
        @Override
        public void handleEvent(Event event) {
            RectF rect = new RectF();
            switch (event.getType()) {
            case 2:
                applyChangeEvent((Shape) event, rect);
                break;

            case 1:
                unionTransformedBounds((Link) event, rect);
                break;

            case 4:
                unionEventBounds((Segment) event, rect);
                break;

            case 5:
                unionSelectionBounds((Link) event, rect);
                break;
            default:
                break;
            }
            Log.print("refresh", "Start-- InkRenderer handleEvent event.getType = "
                    + (int) event.getType() + ", rect = " + rect.toString());
            if (!rect.isEmpty()) {
                invalidateArea(rect);
            }
        }
    };

    /**
     * The record must be a ViewEvent, or the cast throws. Returns null when the owner view has no
     * renderer or its renderer is not a CompositeElement.
     */
    private CompositeElement findComposite(Shape record) {
        Element2 owner = findElement(((ViewEvent) record).getOwnerView());
        if (owner instanceof CompositeElement) {
            return (CompositeElement) owner;
        }
        return null;
    }

    /**
     * Overwrites dirty with the mapped bounds rather than adding to them. Null bounds give an
     * empty rect at the origin.
     */
    private void unionMappedBounds(RectF dirty, Element2 renderer) {
        Matrix root = getRoot().getMatrix(renderer, false);
        RectF bounds = renderer.getBounds(true, true);
        RectF rect = new RectF();
        if (bounds != null) {
            rect.set(bounds);
        }
        // A null root leaves the bounds unmapped before the view transform is applied.
        if(root != null){
            root.mapRect(rect);
        }
        viewTransform.mapRect(rect);
        dirty.set(rect);
    }

    /**
     * Unions the view-space bounds of each listed node, as boundsOf gives them; nodes that have no
     * renderer are skipped.
     */
    private void unionItemBounds(RectF dirty, NodeList list) {
        if (dirty == null || list == null) {
            return;
        }
        int count = list.size();
        for (int i = 0; i < count; i++) {
            Element2 renderer = findElement(list.getNode(i));
            if (renderer == null) {
                continue;
            }
            RectF bounds = boundsOf(list.getNode(i), true);
            if (bounds != null) {
                dirty.union(bounds);
            }
        }
    }

    /**
     * Null targets leave dirty unchanged.
     */
    private void unionSelectionBounds(Link event, RectF dirty) {
        NodeList targets = event.getTargets();
        if (targets == null) {
            return;
        }
        unionObjectsAndRedraw(dirty, targets);
    }

    /**
     * When the start node is a PointElement, the event's points supply the area; otherwise only
     * the start node's own bounds are added.
     */
    private void unionEventBounds(Segment event, RectF dirty) {
        DataNode source = event.getStart();
        if (source instanceof PointElement) {
            unionItemBounds(dirty, event.getPoints());
        } else {
            RectF bounds = boundsOf(source, true);
            if (bounds != null) {
                dirty.union(bounds);
            }
        }
    }

    /**
     * Shape types 1 to 5 each map to one operation on the owner view's composite. A missing
     * composite or an unknown type returns with dirty untouched. Types 3 and 4 read the bounds of
     * the points before the composite changes, so the area they covered is included.
     */
    private void applyChangeEvent(Shape record, RectF dirty) {
        NodeList inserts = record.getLabels();
        NodeList points = record.getPoints();
        DataNode source = record.getHead();
        CompositeElement composite = findComposite(record);
        switch (record.getShapeType()) {
        case 1:
            if (composite != null) {
                composite.addChildren(inserts);
            } else {
                return;
            }
            break;
        case 2:
        {
            DataNode target = record.getTail();
            if (composite != null) {
                composite.insertChildren(target, inserts);
            } else {
                return;
            }
            break;
        }
        // Removal returns here, so the final union over inserted labels is skipped; there is
        // nothing inserted to measure.
        case 3:
            if (composite != null) {
                unionRenderBounds(source, composite, points, dirty);
                composite.removeChildren(points);
                reset();
            }
            return;
        case 4:
            if (composite != null) {
                unionRenderBounds(source, composite, points, dirty);
                composite.replaceChildren(points, inserts);
            } else {
                return;
            }
            break;
        case 5:
            if (composite != null) {
                composite.insertChildrenAt(inserts, record.getChildMap());
            } else {
                return;
            }
            break;
        default:
            return;
        }
        // reset runs first, so the bounds read next come from the page renderer after it has been
        // prepared again.
        reset();
        unionRenderBounds(source, composite, inserts, dirty);
    }

    /**
     * A source that is not a PositionedNode dirties its whole renderer, or that renderer's
     * container when the source is a TextGroup. A PositionedNode source dirties only the listed
     * items.
     */
    private void unionRenderBounds(DataNode source, Element2 renderer,
            NodeList items, RectF dirty) {
        if(!(source instanceof PositionedNode)){
            Element2 renderer0 = source instanceof TextGroup
                                ? renderer.getContainer()
                                : renderer;
            unionMappedBounds(dirty, renderer0);
        }else{
            unionItemBounds(dirty, items);
        }
    }

    private void unionObjectsAndRedraw(RectF rect, NodeList itemList) {
        if (rect == null || itemList == null) {
            return;
        }
        // 重新绑定各结点的 renderer, 并把结点 (或其所在容器) 的区域并入 rect.
        reset();
        int count = itemList.size();
        for (int i = 0; i < count; i++) {
            DataNode source = itemList.getNode(i);
            Element2 renderer = findElement(source);
            if (renderer != null) {
                ((AbstractElement) renderer).bind(source);
                // Fall back to the node itself when it has no container or when its container is a
                // PointElement.
                DataNode source0 = source.getContainer();
                if (source0 == null || source0 instanceof PointElement) {
                    source0 = source;
                }
                RectF bb = boundsOf(source0, true);
                if (bb != null) {
                    rect.union(bb);
                }
            }
        }
    }

    /**
     * The source must have a renderer, and that renderer must be an AbstractElement: bind is
     * called on the result of findElement with no null check.
     */
    private void unionTransformedBounds(Link event, RectF dirty) {
        DataNode source = event.getSource();
        if (source == null) {
            return;
        }
        Element2 renderer2 = findElement(source);
        AbstractElement renderer = (AbstractElement) renderer2;
        renderer.bind(source);
        reset();
        DataNode source0 = source.getContainer();
        if (source0 == null || source0 instanceof PointElement) {
            source0 = source;
        }
        RectF rect = boundsOf(source0, true);
        if (rect != null) {
            dirty.union(rect);
        }
    }

    /**
     * An existing cache is cleared and reused. Either way this object becomes its transform
     * source, and it draws through drawContent and passes invalidations to the listener when one
     * is set.
     */
    private void initCache() {
        if (cache == null) {
            cache = CacheFactory.getInstance(0);
        } else {
            cache.clear();
        }
        cache.setTransform(this);
        cache.setCallback(new Cache.Callback() {
            @Override
            public void onDraw(Canvas canvas) {
                InkRendererImpl.this.drawContent(canvas);
            }

            @Override
            public void onInvalidate(RectF rect) {
                if (InkRendererImpl.this.invalidateListener != null){
                    invalidateListener.onInvalidate(rect);
                }
            }
        });
    }

    /**
     * The view-mapped rectangle is stretched to fill width by height. For example, a mapped span
     * from x 100 to 300 with width 100 gives a scale of 0.5, so x 100 draws at 0 and x 300 at 100.
     * When no page renderer exists, a blank bitmap is returned.
     */
    @Override
    public Bitmap renderBitmap(Rect rect, int width, int height) {
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        // 按视图变换映射矩形.
        Matrix matrix = new Matrix();
        getViewTransform(matrix);
        RectF bounds = new RectF(rect);
        matrix.mapRect(bounds);
        // Writes the mapped, rounded result back into the caller's rect.
        bounds.round(rect);

        int docLeft = rect.left;
        int docRight = rect.right;
        int docTop = rect.top;
        int docBottom = rect.bottom;

        // Rounding can collapse a very small rect to zero width or height; returning here keeps
        // the scale division below from dividing by zero.
        if (docRight <= docLeft || docBottom <= docTop) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.translate(-docLeft, -docTop);
        canvas.scale((float) width / (docRight - docLeft), (float) height
                / (docBottom - docTop), docLeft, docTop);

        // While an export is pending, this render uses the export transform and drawContent picks
        // up the export paint through viewCache.
        if (scalePending) {
            tempTransform.set(exportTransform);
            tempCache = viewCache;
            viewCache = exportCache;
        } else {
            tempTransform.set(viewTransform);
        }

        if (pageRenderer != null) {
            canvas.save();
            canvas.concat(tempTransform);
            drawContent(canvas);
            canvas.restore();
        }

        // Puts back the export paint's earlier scale and the view paint. The page renderer still
        // holds the export paint that reset gave it during drawing, so it is handed the view paint
        // again.
        if (scalePending) {
            scalePending = false;
            exportCache.setScale(exportScale);
            viewCache = tempCache;
            if (pageRenderer != null) {
                pageRenderer.setPaint(viewCache);
            }
        }

        return bitmap;
    }

    /**
     * Returns a new Path in view coordinates and leaves the renderer's own path untouched. Returns
     * null when the node has no renderer or no path.
     */
    @Override
    public Path pathOf(DataNode source) {
        Element2 renderer = this.renderers.get(source);
        if (renderer == null) {
            return null;
        }
        Matrix matrix = getRoot().getMatrix(renderer, false);
        Path path = renderer.getPath();
        Path res = new Path();
        // With no root matrix the path is only mapped by the view transform.
        if (path == null) {
            return null;
        }
        if (matrix == null) {
            path.transform(viewTransform, res);
            return res;
        }
        if (path == null) {
            return null;
        }
        path.transform(matrix, res);
        res.transform(viewTransform);
        return res;
    }

    /**
     * Returns null only when the node has no renderer. Null renderer bounds give an empty rect at
     * the origin, and the result is always a new rect in view coordinates.
     */
    @Override
    public RectF boundsOf(DataNode source, boolean vicinity) {
        Element2 renderer = this.renderers.get(source);
        if(renderer == null){
            return null;
        }
        Matrix matrix = getRoot().getMatrix(renderer, false);
        RectF bounds = renderer.getBounds(true, true);
        RectF rect = new RectF();
        if (bounds != null) {
            rect.set(bounds);
        }
        if(matrix != null){
            matrix.mapRect(rect);
        }
        if(viewTransform != null){
            viewTransform.mapRect(rect);
        }
        return rect;
    }

    /**
     * The paragraph's renderer must implement Layout, or the cast throws.
     */
    @Override
    public Layout createLayout(ContainerBase2 paragraph) {
        Element2 renderer = findElement(paragraph);
        if (renderer == null) {
            return null;
        }
        return (Layout) renderer;
    }

    /**
     * Runs before each draw and after structural changes, so the page renderer always uses the
     * current value of viewCache.
     */
    @Override
    public void reset() {
        if (pageRenderer != null) {
            pageRenderer.setPaint(viewCache);
            pageRenderer.prepare();
        }
    }

    /**
     * Divides the requested scale by the view transform's x-axis scale, hypot(scaleX, skewY),
     * which stays the same under rotation. A zoom of 2 turned 90 degrees has scaleX 0 and skewY 2,
     * so a request of 1 sets the paint scale to 0.5.
     */
    @Override
    public void setScale(float scale) {
        Matrix view = viewTransform;
        float[] mag = new float[9];
        view.getValues(mag);
        viewCache.setScale(scale / (float) Math.hypot(mag[Matrix.MSCALE_X], mag[Matrix.MSKEW_Y]));
    }

    /**
     * The size is always stored, but the cache is set up only when it exists and a window bound
     * has been given through invalidate(Rect). The cache's maximum size is the longer side of that
     * bound; a 1200 by 1600 bound gives 1600.
     */
    @Override
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (cache != null && !windowBound.isEmpty()) {
            int h = windowBound.height();
            int w = windowBound.width();
            int maxSize = h > w ? h : w;
            cache.setMaxSize(maxSize);
            Log.print("test", "InkRendererImpl setCacheSize(): width = " + width + " ,height = "
                    + height + " ,windowBound = " + windowBound.toString() + " ,maxSize = "
                    + maxSize);
            cache.setCanvasSize(width, height);
        }
    }

    /**
     * Uses the cache when there is one, otherwise draws directly under the view transform; with
     * neither, nothing is drawn.
     */
    @Override
    public void drawTo(Canvas canvas) {
        if (cache != null) {
            cache.draw(canvas);
        } else if (pageRenderer != null) {
            canvas.save();
            canvas.concat(viewTransform);
            drawContent(canvas);
            canvas.restore();
        }
    }

    /**
     * Only sets the cache viewport to the rect rounded outward; it has no effect while caching is
     * off.
     */
    @Override
    public void invalidateRect(Rect rect) {
        RectF bounds = new RectF(rect);
        Rect viewRect = new Rect();
        bounds.roundOut(viewRect);
        if (cache != null) {
            cache.setViewport(viewRect);
        }
    }

    /**
     * Null means the whole view: the view rectangle is mapped through the inverse view transform.
     * With a zoom of 2 and an 800 by 600 view, this gives 0,0 to 400,300. Without a cache, an
     * invalidate listener must have been added.
     */
    @Override
    public void invalidateArea(RectF bounds) {
        if(bounds == null){
            bounds = new RectF(0, 0, viewWidth, viewHeight);
            getDocTransform(inverseViewTransform);
            inverseViewTransform.mapRect(bounds);
        }
        if (cache != null){
            cache.invalidate(bounds);
        } else{
            invalidateListener.onInvalidate(bounds);
        }
    }

    @Override
    public void addInvalidateListener(InvalidateListener listener) {
        this.invalidateListener = listener;
    }

    /**
     * Passes straight to the page renderer, so a document must be set first.
     */
    @Override
    public void setElementsColor(DataNode startNode, NodeList nodelist, Integer fore) {
        pageRenderer.setElementsColor(startNode, nodelist, fore);
    }
    
    @Override
    public void setColorOf(NodeList nodelist, Integer fore) {
        pageRenderer.setColorOf(nodelist, fore);
    }

    /**
     * Setting the same document again does nothing. The document must be Observable for the
     * listener cast, and the cache is started only while cacheEnabled is true.
     */
    public void setDocument(LookupContainer doc) {
        if (doc != this.document) {
            this.document = doc;
            rebuildRenderer();

            if (doc != null) {
                ((Observable) doc).addListener(eventListener, true);
            }
            if (cacheEnabled) {
                initCache();
            }
        }
    }
    
    /**
     * Turning editing off disposes the cache and turning it on creates or clears one. setDocument
     * reads the flag later.
     */
    @Override
    public void setEditable(boolean editable){
        cacheEnabled = editable;
        if(!editable){
            if(cache != null){
                cache.dispose();
            }
            cache = null;
        }else{
            initCache();
        }
    }

    @Override
    public Bitmap renderRegion(Rect region) {
        return renderBitmap(region, region.width(), region.height());
    }

    @Override
    public Element2 findElement(DataNode source) {
        return renderers.get(source);
    }

    /**
     * The HitTester is created on first use and kept until this object is discarded.
     */
    @Override
    public ElementFinder getRoot() {
        if (matrixHelper == null) {
            matrixHelper = new HitTester(this);
        }
        return matrixHelper;
    }

    /**
     * Works out the export paint scale from the export transform in the same way setScale does,
     * and saves the previous scale. The change takes effect at the next renderBitmap.
     */
    @Override
    public void setRotation(float scale) {
        Matrix matrix = exportTransform;
        float[] mag = new float[9];
        matrix.getValues(mag);
        exportScale = exportCache.getScale();
        exportCache.setScale(scale / (float) Math.hypot(mag[Matrix.MSCALE_X], mag[Matrix.MSKEW_Y]));
        scalePending = true;
    }

    /**
     * Needs a document to be set; content that is not a PositionedNode is left where it is.
     */
    @Override
    public void setOffset(int x, int y) {
        NodeContainer doc = document.getContent();
        if(doc instanceof PositionedNode){
            ((PositionedNode) doc).setPosition(x, y);
        }
    }

    ShapeNode getPageRenderer() {
        return pageRenderer;
    }
    
    public Element2 createRenderer(DataNode source) {
        return NodeFactory.createNode(source);
    }

    /**
     * invalidate(Rect) stores the caller's Rect object itself, so later changes to that object
     * reach setSize.
     */
    private Rect windowBound = new Rect();
    /**
     * True by default, so setDocument creates a cache unless setEditable(false) ran first.
     */
    private boolean cacheEnabled = true;
    @Override
    public void invalidate(Rect windowRect) {
        windowBound  = windowRect;
    }

    /**
     * 为当前文档创建根 renderer, 并建立结点到 renderer 的映射.
     */
    protected void rebuildRenderer() {
        if (document != null) {
            Element2 renderer = createRenderer(document);
            renderers.put(document, renderer);
            this.pageRenderer = (ShapeNode)renderer;
            // The map is handed over before loadChildren runs, so the page renderer holds it while
            // it loads children.
            pageRenderer.setElementMap(renderers);
            pageRenderer.loadChildren();
        }
    }
    
    /**
     * Leaves the renderer map and page renderer as they are; only the document reference and the
     * cache are dropped.
     */
    @Override
    public void dispose() {
        document = null;
        if(cache != null){
            cache.dispose();
            cache = null;
        }
    }

    /**
     * Also caches the inverse in inverseViewTransform. If the view transform cannot be inverted,
     * Matrix.invert leaves that field unchanged.
     */
    @Override
    public void getDocTransform(Matrix matrix) {
        viewTransform.invert(inverseViewTransform);
        matrix.set(inverseViewTransform);
    }

    @Override
    public void getObjectTransform(Matrix matrix) {
        throw new NotImplementedException();
    }

    @Override
    public void getViewTransform(Matrix matrix) {
        matrix.set(viewTransform);
    }

    /**
     * The offset is added in view space. A zero offset skips the redraw; any other offset
     * invalidates the whole view.
     */
    @Override
    public void move(float dx, float dy) {
        Log.v("InkView", "InkRenderImpl.........move...offsetX = " + dx + ", offsetY = " + dy);
        if(dx != 0 || dy != 0){
            viewTransform.postTranslate(dx, dy);
            setViewTransform(viewTransform);
            Log.v("InkView", "InkRenderImpl.........move...onInvalidate");
            invalidateArea(null);
        }
    }
    
    /**
     * Turns the view about the pivot (px, py) in view coordinates; zero degrees does nothing.
     */
    @Override
    public void rotate(float degrees, float px, float py) {
        if(degrees != 0){
            viewTransform.postRotate(degrees, px, py);
            setViewTransform(viewTransform);
            invalidateArea(null);
        }
    }
    
    @Override
    public void scale(float sx, float sy) {
        scale(sx, sy, true);
    }
    
    /**
     * preScale applies the scale before the existing transform, in document coordinates. With
     * concat false, nothing happens.
     */
    @Override
    public void scale(float sx, float sy, boolean concat) {
        if(concat){
            viewTransform.preScale(sx, sy);
            setViewTransform(viewTransform);
            invalidateArea(null);
        }
    }
    
    @Override
    public void setExportTransform(Matrix matrix) {
        exportTransform.set(matrix);
        Log.print("refresh", "setExportTransform() viewTransform = "
                + matrix.toString());
    }

    @Override
    public void setObjectTransform(Matrix matrix) {
    }

    /**
     * move, rotate and scale pass viewTransform itself, which makes this a self-copy whose real
     * effect is clearing the hit tester's regions, computed under the old transform.
     */
    @Override
    public void setViewTransform(Matrix matrix) {
        viewTransform.set(matrix);
        if(matrixHelper != null){
            ((HitTester) matrixHelper).clearRegionCache();
        }
        Log.print("refresh", "setViewTransform() viewTransform = "
                + matrix.toString());
    }

    /**
     * Needs the page renderer to be set. reset runs first so drawing uses whatever paint viewCache
     * holds at this moment.
     */
    private void drawContent(Canvas canvas) {
        reset();
        this.pageRenderer.draw(canvas);
    }

}
