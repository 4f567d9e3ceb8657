/*
 * Draws a PathNode either through a stroke renderer built from its strokes or as its plain path,
 * caching the outline and padded bounds behind dirty bits. getPath builds the renderer and
 * outline. drawContent uses the stroke renderer only after getPath has created one, and otherwise
 * draws the plain path.
 */
package com.elnovex.eink.element;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.PathNode;
import com.elnovex.eink.style.ExtendedTextPaint;
import com.elnovex.eink.style.FloatSpacing;

public class StrokeNode extends AbstractElement
{

    private Path outline;

    private RectF bounds;

    private StrokesRenderer renderer;
    
    StrokeNode()
    {
    }
    
    StrokeNode( DataNode source )
    {
        super( source );
    }
    
    /**
     * Width multiplier from the FloatSpacing style, 1 when absent.
     */
    private float getStrokeScale()
    {
        FloatSpacing scale = get2( FloatSpacing.class );
        return scale == null ? 1f : scale.getValue();
    }
    
    public PathNode getPathNode()
    {
        return ( PathNode )super.getSource();
    }
    
    /**
     * The shared factory's width and color are set before getRenderer, so the new renderer draws
     * at this paint's scale and color and replaces the one made by getPath.
     */
    @Override
    protected void drawContent(Canvas canvas, ExtendedTextPaint paint) 
    {
        PathNode node = getPathNode();
        if (node == null) 
        {
            return;
        }

        Strokes strokes = node.getStrokes();
        if (renderer != null && strokes != null)
        {
            float scale = getStrokeScale();
            StrokesFactory factory = StrokesFactory.getInstance();
            factory.setWidth(scale * paint.getScale());
            factory.setColor(paint.getColor());
            renderer = factory.getRenderer(strokes);
            renderer.draw(canvas, paint);
        }
        else if (node.getPath() != null)
        {
            canvas.drawPath( node.getPath(), paint );
        }
    }
    
    @Override
    public void setSource( DataNode node )
    {
        super.setSource( node );
    }
    
    // The color is not stored on stroke elements.
    @Override
    public void setColor( Integer color )
    {
    }
    
    @Override
    public Path getPath()
    {
        // Rebuilt only while the path dirty bit is set. With strokes, the outline width uses the
        // global paint scale rather than a given paint's scale.
        if ( ( this.flags & 0x2000000 ) != 0 )
        {
            PathNode node = getPathNode();
            if ( node == null )
            {
                return null;
            }
            
            Strokes strokes = node.getStrokes();
            Path path;
            if ( strokes != null )
            {
                StrokesFactory factory = StrokesFactory.getInstance();
                factory.setWidth(getStrokeScale() * ExtendedTextPaint.globalScale);
                renderer = factory.getRenderer(strokes);
                path = renderer.getOutline();
            }
            else
            {
                path = node.getPath();
            }
            outline = path;
            flags &= 0xfdffffff;
        }
        return outline;
    }
    
    @Override
    public RectF computeBounds()
    {
        // A null path returns null and leaves the dirty bit set, so the next call tries again.
        // Non-empty bounds grow by 2 units on every side, so a 10 by 4 path yields 14 by 8.
        if ( ( this.flags & 0x1000000 ) != 0 )
        {
            Path path = getPath();
            if ( path == null )
            {
                return null;
            }
            RectF bound = new RectF();
            if ( path != null )
                path.computeBounds( bound, true );
            if ( !bound.isEmpty() )
                bound.inset( -2f, -2f );
            this.bounds = bound;
            flags &= 0xfeffffff;
        }
        return this.bounds;
    }
    
    @Override
    public DataNode getSource()
    {
        return this.getPathNode();
    }
}
