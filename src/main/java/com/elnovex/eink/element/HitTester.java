/*
 * Finds the data nodes under a point, inside a rectangle or overlapping a region by walking the
 * host's element tree. Screen input is first mapped into document space with the host's document
 * transform. Point queries walk each composite's children from last to first and descend into
 * simple elements. Area queries walk children in order and compare their bounds after mapping them
 * through the element matrix and the host's view transform. Region tests build a region per node
 * from the host's path and keep it in a cache until clearRegionCache empties it.
 */
package com.elnovex.eink.element;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.eink.render.Element2;
import com.elnovex.eink.render.ElementFinder;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.impl.ArrayElementList;
import com.elnovex.eink.data.text.ContainerBase2;
import com.elnovex.eink.data.text.TextGroup;
import com.elnovex.eink.data.text.TextNode;
import com.elnovex.eink.util.ElementCloner;
import com.elnovex.eink.util.GeometryUtils;
import com.elnovex.utils.latest.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * A hit test utility class for scene tree.
 *
 */
public class HitTester implements ElementFinder
{

    /**
     * Regions built by isInRegion, keyed by data node only; the matrix and bounds used to build an
     * entry are not part of the key.
     */
    private HashMap<DataNode, Region> regionCache = new HashMap<DataNode,Region>();
    /**
     * Accepts only TextNode instances.
     */
    private SelectFilter textFilter = new SelectFilter() 
    {
        @Override
        public boolean onSelect(DataNode node) 
        {
            return node instanceof TextNode;
        }
    };
    /**
     * Accepts only TextGroup instances.
     */
    private SelectFilter shapeFilter = new SelectFilter() 
    {
        @Override
        public boolean onSelect(DataNode node) 
        {
            return node instanceof TextGroup;
        }
    };
    /**
     * Accepts only ContainerBase2 instances.
     */
    private SelectFilter groupFilter = new SelectFilter()
    {
        @Override
        public boolean onSelect(DataNode node)
        {
            return node instanceof ContainerBase2;
        } };
    /**
     * Supplies transforms, paths, bounds and the element lookup; it is set to null by dispose,
     * after which any method that consults it cannot be used.
     */
    private InkRendererImpl host;

    public HitTester(InkRendererImpl contentDisplay)
    {
        this.host = contentDisplay;
    }

    /**
     * Maps the point through the host's document transform into a new PointF, leaving the argument
     * unchanged.
     */
    private PointF toDocPoint(PointF screen)
    {
        // Convert screen coordinate into document coordinate.
        Matrix m = new Matrix();
        host.getDocTransform(m);
        PointF dst0 = new PointF();
        GeometryUtils.mapPoint(screen.x, screen.y, m, dst0);
        return dst0;
    }

    private RectF toDocRect(RectF rect)
    {
        // Convert screen coordinate into document coordinate.
        Matrix m = new Matrix();
        host.getDocTransform(m);
        RectF rt = new RectF();
        GeometryUtils.mapRect(rect, m, rt);
        return rt;
    }

    /**
     * Takes the element's bounds and maps them through its full chain matrix from getMatrix, which
     * already ends with the document transform, and then through the host's view transform. A null
     * bounds result gives an empty rectangle rather than null.
     */
    private RectF getViewBounds(Element2 e)
    {
        RectF bound = e.getBounds(true, true);
        // Get element's matrix.
        Matrix elemMatrix = getMatrix(e, false);
        // Get view transform.
        Matrix viewMatrix = new Matrix();
        host.getViewTransform(viewMatrix);
        // Combine the matrix.
        elemMatrix.postConcat(viewMatrix);
        // rect with viewMatrix.
        RectF rt = new RectF();
        if(bound != null)
        {
            rt.set(bound);
        }
        if(elemMatrix != null)
        {
            elemMatrix.mapRect(rt);
        }
        
        return rt;
    }

    /**
     * Starts from the rounded bounds and, when the node's transformed path covers at least 2 by 2
     * units, narrows the region to that path clipped to those bounds.
     */
    private Region buildRegion(DataNode node, Rect bounds, Matrix matrix)
    {
        Region elementRegion = new Region();
        elementRegion.set(bounds);
        
        Path path = host.pathOf(node);
        if (matrix != null)
            path.transform(matrix);

        RectF rf = new RectF();
        path.computeBounds(rf, true);
        // Thinner paths, such as a horizontal line with zero height, keep the plain bounding
        // rectangle so they can still be hit.
        if (rf.width() >= 2 && rf.height() >= 2)
            elementRegion.setPath(path, elementRegion);
        return elementRegion;
    }

    /**
     * Returns the first node, topmost child first, whose element contains the point and passes the
     * filter, descending into simple elements that the filter rejects; returns null when nothing
     * matches.
     */
    private DataNode hitTestNode(CompositeElement e, PointF point, SelectFilter filter)
    {
        // Moves to the end so the backward walk visits the last child first.
        ListIterator<Element2> iterator = e.children();
        while (iterator.hasNext())
          iterator.next();
        
        DataNode hit = null;
        while (iterator.hasPrevious())
        {
            AbstractElement it = (AbstractElement) iterator.previous();
            if (it == null) continue;
            DataNode node = it.getSource();
            if (!containsPoint(it, point)) continue;
            
            // A matching node is returned at once without looking at its children.
            if ( filter != null && filter.onSelect(node))
            {
                return node;
            }
            else if (ElementCloner.isSimpleElement(node))
            {
                // A hit inside a nested element ends the search; a miss continues with the earlier
                // siblings.
                if ((hit = hitTestNode((CompositeElement) it, point, filter)) != null)
                    break;
            }
        }
        
        return hit;
    }
    
    /**
     * Appends matching nodes to coll in child order. Simple elements whose bounds intersect are
     * added when the filter accepts them and otherwise searched recursively; other elements are
     * added when intersectsEnough holds and the filter is null or accepts them.
     */
    private void collectInRect(CompositeElement e, RectF rect, ArrayList<DataNode> coll, 
                               SelectFilter filter, boolean includeOverlap)
    {
        ListIterator<Element2> iterator = e.children();
        while(iterator.hasNext())
        {
            AbstractElement it = (AbstractElement)iterator.next();
            DataNode node = it.getSource();
            RectF bound = getViewBounds(it);
            if(bound == null)  continue;
            // With a null filter a simple element is never added itself; only its descendants can
            // be collected.
            if (ElementCloner.isSimpleElement(node))
            {
                if (RectF.intersects(bound, rect))
                {
                    if (filter != null && filter.onSelect(node))
                    {
                        coll.add(node);
                    }
                    else
                    {
                        collectInRect((CompositeElement)it, rect, coll, filter, includeOverlap);
                    }
                }
            }
            else if (intersectsEnough(bound, rect, includeOverlap))
            {
                if(filter == null || filter.onSelect(node))
                {
                    coll.add(node);
                }
            }
        }
        
    }

    /**
     * With includeOverlap the intersection must cover more than half of the element's own area.
     * Example: for 10 by 10 bounds, a 5 by 10 overlap gives 100 > 100, which is false, and a 6 by
     * 10 overlap gives 120 > 100, which is true.
     */
    private boolean intersectsEnough(RectF bound, RectF rect, boolean includeOverlap)
    {
        boolean retval = RectF.intersects(bound, rect);
        if (includeOverlap)
        {
            RectF temp = new RectF();
            if (temp.setIntersect(bound, rect))
            {
                retval = temp.width() * temp.height() * 2 > bound.width() * bound.height();
            }
        }

        return retval;
    }
    
    /**
     * Maps the point into the element's local space with the inverse of its full chain matrix and
     * tests it against the local bounds; null bounds never contain a point.
     */
    private boolean containsPoint(Element2 e, PointF pointF)
    {
        RectF bounds = e.getBounds(true, true);
        Matrix elemMatrix = getMatrix(e, false);

        Matrix mInv = new Matrix();        
        // When the matrix cannot be inverted, invert returns false and mInv stays the identity, so
        // the point is tested unmapped.
        elemMatrix.invert(mInv);

        PointF pointInElem = new PointF();
        GeometryUtils.mapPoint(pointF.x, pointF.y, mInv, pointInElem);
     
        return bounds == null ? false : bounds.contains(pointInElem.x, pointInElem.y);

    }
    
    /**
     * Concatenates the matrices from this element, or from its container when skipCurrent is set,
     * up to the root, then appends the host's document transform. The result is never null.
     */
    @Override
    public Matrix getMatrix(Element2 element, boolean skipCurrent ) 
    {
        Matrix matrix = new Matrix();
        if (skipCurrent)
            element = element.getContainer(); 

        while (element != null) 
        {
            AbstractElement el = (AbstractElement) element;
            Matrix m = el.computeMatrix();
            if (m != null)
            {
                if (matrix == null)
                    matrix = new Matrix(m);
                else
                    matrix.postConcat(m);
            }
            element = element.getContainer();
        } 

        Matrix m = new Matrix();
        host.getDocTransform( m );
        
        matrix.postConcat(m);
        return matrix;
    }
    
    /**
     * Walks data containers instead of elements and skips nodes that have no element. Unlike
     * getMatrix, it does not append the document transform.
     */
    @Override
    public Matrix getMatrixFor(DataNode node, boolean skipCurrent ) 
    {
        Matrix matrix = new Matrix();
        if (skipCurrent)
            node = node.getContainer(); 
        
        while (node != null) 
        {
            AbstractElement element = (AbstractElement)host.findElement(node);
            if (element != null)
            {
                Matrix m = element.computeMatrix();
                if (m != null)
                {
                    if (matrix == null)
                        matrix = new Matrix(m);
                    else
                        matrix.postConcat(m);
                }
            }
            node = node.getContainer();
        } 
        return matrix;
    }
    
    /**
     * Hit test with a point in the view, returns the data node at this point.
     * @param point The point.
     * @return The data node at the point.
     */
    @Override
    public DataNode hitTest(PointF point, SelectFilter filter)
    {
        PointF unscaledPoint = toDocPoint(point);
        return hitTestNode(host.getPageRenderer(), unscaledPoint, filter);
    }

    /**
     * Hit test with a point in the view, returns the data node at this point.
     *
     * @param point
     * The point.
     * @return The data node at the point.
     */
    @Override
    public DataNode hitTestAt(DataNode parent, PointF point, SelectFilter filter)
    {
        // Returns null when parent has no element or that element is not a composite.
        PointF unscaledPoint = toDocPoint(point);
        Element2 start = host.findElement(parent);
        return (start != null && start instanceof CompositeElement) 
                ? hitTestNode((CompositeElement) start, unscaledPoint, filter) 
                : null;
    }

    /**
     * Selects element whose bounds is intersecting with the area.
     */
    @Override
    public NodeList findInArea( RectF area, SelectFilter filter )
    {
        // Uses plain intersection, so any overlap selects an element.
        RectF unscaledRect = toDocRect(new RectF(area));
        ArrayList<DataNode> coll = new ArrayList<DataNode>();
        collectInRect(host.getPageRenderer(), unscaledRect, coll, filter, false);
        return new ArrayElementList(coll);
    }

    /**
     * Selects element whose bounds is intersecting with the selection area with
     * at least 50% overlapped area.
     */
    @Override
    public NodeList findAllInArea( RectF area, SelectFilter filter )
    {
        RectF unscaledRect = toDocRect(new RectF(area));
        ArrayList<DataNode> coll = new ArrayList<DataNode>();
        // Passes true to require more than half of each element's area to overlap.
        collectInRect(host.getPageRenderer(), unscaledRect, coll, filter, true);
        return new ArrayElementList(coll);
    }
    
    /**
     * Must be called when node paths or matrices change, since cached regions are otherwise reused
     * as built.
     */
    public void clearRegionCache()
    {
        regionCache.clear();
    }
    
    /**
     * Despite the name, it returns true only when the document-space area fully contains the
     * element's view bounds.
     */
    @Override
    public boolean intersects( DataNode source, RectF area )
    {
        if (source == null) 
            return false;

        RectF bounds = getViewBounds(host.findElement(source));
        if (bounds == null || area == null)
            return false;
        
        return toDocRect(new RectF(area)).contains(bounds);
    }
    
    /**
     * Tests whether the node's outline, mapped by matrix, overlaps region. It rejects early on
     * rounded bounds and otherwise intersects a cached per-node region.
     */
    @Override
    public boolean isInRegion( DataNode source, Region region, Matrix matrix ) 
    {
        if (source == null)
            return false;
        
        RectF relativeBounds = host.boundsOf(source, false);
        if (relativeBounds == null || region == null)
            return false;

        RectF absoluteBounds = new RectF(relativeBounds);
        if (matrix != null) 
        {
            GeometryUtils.mapRect(relativeBounds, matrix, absoluteBounds);
        }
        
        Rect bounds = new Rect();
        // Rounds outward so fractional edges stay inside the integer rectangle.
        absoluteBounds.roundOut(bounds);

        Log.print("intersect" , "Selection isNodeIntersecting() node's bound = "+
                bounds.toString());

        // Cheap bounding test; a region that misses the bounds cannot overlap the path.
        if (region.quickReject(bounds))
            return false;

        Region nodeRegion; 
        // The first call per node fixes its region; later calls reuse it regardless of the matrix
        // passed in.
        if (!regionCache.containsKey(source))
        {
            nodeRegion = buildRegion(source, bounds, matrix);
            regionCache.put(source, nodeRegion);
        }
        else
        {
            nodeRegion = regionCache.get(source);
        }
        Log.print("intersect" , "Selection isNodeIntersecting() node's Region = "+
                nodeRegion.toString());
        // op returns true when the intersection is not empty.
        return new Region().op(nodeRegion, region, Region.Op.INTERSECT);
    }

    /**
     * Drops the host reference; the finder must not be used afterwards.
     */
    @Override
    public void dispose()
    {
        host = null;
    }
}
