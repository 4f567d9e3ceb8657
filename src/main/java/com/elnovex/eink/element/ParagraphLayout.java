/*
 * Lays out a text group's child elements into wrapped lines and positions each one, then reports
 * its width and height so an enclosing layout can place it like a single item. prepare resets the
 * line table, reads the wrap width from style and runs layoutLines. layoutLines accumulates item
 * lengths until the next item would overflow, records that line and places its items with the
 * horizontal and vertical alignment styles. Styles are looked up on this element and then up its
 * containers. draw adds an enter icon after the last item when the data node sits in a
 * Placeholder.
 */
package com.elnovex.eink.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.render.Element2;
import com.elnovex.eink.render.ElementContainer;
import com.elnovex.eink.render.Position;
import com.elnovex.eink.data.DataNode;
import com.elnovex.eink.data.NodeContainer;
import com.elnovex.eink.data.NodeList;
import com.elnovex.eink.data.impl.Placeholder;
import com.elnovex.eink.data.text.TextGroup;
import com.elnovex.eink.style.FloatEffect;
import com.elnovex.eink.style.FloatMeasure;
import com.elnovex.eink.style.FloatValue2;
import com.elnovex.eink.style.IntCountAttribute;
import com.elnovex.eink.style.IntIdentifier;
import com.elnovex.eink.style.IntMarker;
import com.elnovex.eink.style.IntValue2;
import com.elnovex.eink.style.IntegerHolder;
import com.elnovex.eink.style.RectFEffect;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.util.List;
import java.util.ListIterator;

public class ParagraphLayout extends DirtyTrackingRenderer implements Position 
{

    /**
     * Means that no line has been started; startLine increments from this value, so the first line
     * gets index 0.
     */
    private static final int NOT_ASSIGNED = -1;
    /**
     * Holds one record per line: the int is the child index where the line starts, the first float
     * is its top and the second float is its bottom (top plus adjusted height).
     */
    private ItemStore lines = new ArrayItemStore();
    private NodeList dataSource;
    /**
     * layoutLines sets this to the exclusive end child index of the laid-out items, not to the
     * number of lines; getLineCount reads the line count from lines.
     */
    private int lineCount = 0;
    /**
     * These offsets come from setPosition and are applied as a translation in computeMatrix.
     */
    private float originX = 0;
    private float originY = 0;
    private int currentLine = -1;
    /**
     * Wrap width, read from the FloatEffect style by updateAvailableWidth.
     */
    private float availableWidth;
    private float totalHeight = 0;
    private float maxLineWidth = 0;
    private Matrix transform;
    /**
     * Holds the last result of computeBounds; draw reads its width, so computeBounds must have run
     * before draw.
     */
    private RectF boundsCache;
    /**
     * Layout-time flags: firstLine chooses leading over trailing spacing in offsetByLeadingSpace,
     * and lastLine turns off justification in placeLineBreak.
     */
    private boolean firstLine = false;
    private boolean lastLine = false;

    ResourceManager resources = ResourceManager.getDefault();
    /**
     * Loaded per instance from the default resource manager; when it is null, no enter icon is
     * drawn.
     */
    Drawable enterIcon = resources.getDrawable("eben_enter");
    
    ParagraphLayout( DataNode obj )
    {
        super( obj );
    }

    /**
     * Places the icon after the last child's bounds mapped by this layout's matrix, or at the left
     * edge of the layout's own bounds when there are no children.
     */
    private Rect getEnterIconBounds()
    {    
        float right = 0;
        float top = 0;
        float left = 0;
        
        List<Element2> line = getChildList();
        if ( line != null && line.size() != 0 )
        {
            RectF lastElem = line.get( line.size() - 1 ).getBounds
                    ( true, false );
            RectF tmp = new RectF();
            computeMatrix().mapRect( tmp, lastElem );
            right = tmp.right;
            // The icon starts 3 units right of the anchor edge, and its top sits at the anchor's
            // vertical centre.
            left = right + 3;
            top = tmp.top + tmp.height() / 2;
        }
        else 
        {
            RectF bounds = computeBounds();
            RectF tmp = new RectF();
            computeMatrix().mapRect( tmp, bounds );
            right = tmp.left;
            top = tmp.top + tmp.height() / 2;
            left = right + 3;
        }
        
        if ( enterIcon == null )
        {
            return null;
        }
        else
        {
            // The scale is truncated to an int, so a paint scale of 1.5 draws the icon at its
            // intrinsic size, and a scale below 1 gives a zero-sized rectangle.
            int scale = (int )getPaint().getScale();
            return new Rect( ( int )left, ( int )top, ( int )left + enterIcon.getIntrinsicWidth() * scale, 
                    ( int )top + enterIcon.getIntrinsicHeight() * scale);
        }
    }
    
    private void resetLines()
    {
        currentLine = NOT_ASSIGNED;
        if ( lines != null ) 
        {
            lines.clear();
        }
    }

    private void layoutLines() 
    {
        float remainingSpace = getLeadingSpacing();
        firstLine = true;
        lastLine = false;
        ListIterator<Element2> i = children();
        int start = 0;
        int counter = -1;
        float currentLineHeight = 0;
        float maxWidth = 0;
        float top = 0;

        while ( i.hasNext() ) 
        {
            Element2 elem = i.next();
            // Children that are not Position items take up an index but no width; they stay inside
            // whatever line is open.
            if ( !( elem instanceof Position ) )
            {
                ++counter;
                continue;
            }
            Position t = ( Position )elem;
            float len = t.getLength();
            // If an item is wider than the whole line and the accumulated width is zero, layout
            // ends here, and that item and every later child get no position.
            if (exceeds(len, availableWidth) && remainingSpace == 0) 
            {
                // Item length exceeds page width. Abort.
                break;
            }
            if (exceeds(len + remainingSpace, availableWidth) 
                    && remainingSpace != 0)
            {
                // Start on a new line before adding the item.
                int count = counter;
                // The line is recorded before its items are placed because placeLineBreak reads
                // the line's start and top from the current record.
                startLine(start, top, adjustWidth(currentLineHeight));
                start = count + 1;
                placeLineBreak(start, remainingSpace);
                // This is cleared only after the first line's items are placed, so those items get
                // the leading spacing and every later line gets the trailing spacing.
                firstLine = false;
                top = top + adjustWidth(currentLineHeight);
                remainingSpace = getTrailingSpacing();
                currentLineHeight = 0;
            }
            // Each item's getY is taken as its height, and the tallest item sets the line height.
            currentLineHeight = Math.max(currentLineHeight, t.getY());
            remainingSpace += len;
            maxWidth = Math.max(maxWidth, remainingSpace);
            ++counter;
        }
        // The open line is always recorded and placed, even with no children; counter is advanced
        // to one past the last accepted child so it serves as the exclusive end.
        lastLine = true;
        startLine(start, top, adjustWidth(currentLineHeight));
        ++counter;
        placeLineBreak(counter, remainingSpace);
        totalHeight = top + adjustWidth(currentLineHeight);
        maxLineWidth = maxWidth;
        lineCount = counter;
    }

    /**
     * Returns the spacing placed at the start of the first line.
     */
    private float getLeadingSpacing()
    {
    	IntValue2 lineStyle = getLineStyle();
    	FloatValue2 spacingValue = getSpacingValue();
    	// Line styles 1, 3 and 4 use the spacing. The defaults are line style 1 and spacing 0, so
    	// with no styles found the result is 0.
    	switch ( lineStyle.getValue() )
    	{
	    	case 1:
	    	case 3:
	    	case 4:
	    		return spacingValue.getValue();
	    	default:
	    }
        return 0;
    }
    
    private float getTrailingSpacing()
    {
    	IntValue2 lineStyle = getLineStyle();
    	FloatValue2 spacingValue = getSpacingValue();
    	// Line styles 2, 3 and 4 add the spacing at the start of each line after the first.
    	switch ( lineStyle.getValue() )
    	{
	    	case 2:
	    	case 3:
	    	case 4:
	    		return spacingValue.getValue();
	    	default:
    	}
        return 0;
    }
    
    /**
     * This getter and the ones below return the style found by findStyle, or a fresh default when
     * none is found.
     */
    private IntValue2 getLineStyle()
    {
    	IntValue2 lineStyle = new IntValue2( 1 );
        IntValue2 test = findStyle(
        		IntValue2.class );
        return test == null ? lineStyle : test;
    }
    
    private FloatValue2 getSpacingValue()
    {
    	FloatValue2 spacingValue = new FloatValue2( 0 );
        FloatValue2 test = findStyle(
        		FloatValue2.class );
        return test == null ? spacingValue : test;
    }
    
    private IntMarker getItemStyle()
    {
    	IntMarker itemStyle = new IntMarker( 0 );
        IntMarker test = findStyle(
        		IntMarker.class );
        return test == null ? itemStyle : test;
    }
    
    private IntCountAttribute getLineSpacingStyle()
    {
        IntCountAttribute lineStyle = new IntCountAttribute
                                        ( 2 );
        IntCountAttribute test = findStyle
                                                ( IntCountAttribute.class );
        return test == null ? lineStyle : test;
    }

    /**
     * The default indent is 48 times the paint scale, falling back to 48 when the scale is zero.
     */
    private FloatMeasure getIndentMetric()
    {
        float temp = this.getPaint().getScale() * 48;
        if ( temp == 0 )
        {
            temp = (float) 48;
        }
        FloatMeasure indent = new FloatMeasure( temp );
        FloatMeasure test = findStyle
                                                ( FloatMeasure.class );
        return test == null ? indent : test;
    }
    
    private IntIdentifier getAlignStyle() 
    {
        IntIdentifier alignStyle = new IntIdentifier( 
                2 );
        IntIdentifier test = findStyle( IntIdentifier.class );
        return test == null ? alignStyle : test;
    }
    
    /**
     * Default 30; updateAvailableWidth uses the value as the wrap width.
     */
    private FloatEffect getLineHeightMetric() 
    {
        FloatEffect lineHeightMetric = new FloatEffect( 30 );
        FloatEffect test = findStyle( FloatEffect.class );
        return test == null ? lineHeightMetric : test;
    }

    /**
     * Computes the vertical offset of an element inside its line according 
     * to the align style.
     * 
     * @param current 
     * Represents the top of the allocated reserved height. 
     * @param baseline
     * Represents the bottom of the allocated reserved height.
     * @param elementHeight
     * The elements height need to be placed.
     * 
     * @return the vertical offset of the element.
     */
    private float alignLineOffset( float current, float baseline, float elementHeight )
    {
        // Example with top 0, baseline 48 and item height 30: style 2 (the default) gives 18,
        // which aligns the item to the bottom; style 1 gives 9, which centres it; style 0 gives 0,
        // which aligns it to the top.
        IntIdentifier finded = getAlignStyle();
        switch ( finded.getValue() )
        {
            case 2:
                current = baseline - elementHeight;
            break;
            case 1:
                current = current + ( baseline - current - elementHeight ) / 2;
            break;
            case 0:
            break;
            default:
                // Unknown values put the item at 0, the paragraph's top, whatever the line's top
                // is.
                current = 0;
            break;
        }
        return current;
    }

    /**
     * Places the items of the current line, from its recorded start up to counter (exclusive),
     * after turning the free width into a starting offset and a gap using the IntMarker style
     * (default 0, left aligned). Example with width 100 and 80 used: style 1 starts at 10, style 2
     * starts at 20, and style 3 on a line with two items that is not the last line gives a gap of
     * 20.
     */
    private void placeLineBreak(int counter, float remainingSpace) 
    {
        float space = availableWidth - remainingSpace;
        
        int start = lines.getIntValue(currentLine);
        float baseline = lines.getSecondFloat(currentLine);
        float current = lines.getFirstFloat(currentLine);
        IntMarker alignStyle = getItemStyle();
        // The item count includes non-Position children between start and counter.
        int items = counter - start;
        float gap;
        switch (  alignStyle.getValue() ) 
        {
            case 3:
                // Spread the free space between the items, except on the last line.
                if (!lastLine) 
                {
                    items--;
                    gap = space / items;
                    space = 0;
                    break;
                }
            case 0:
                space = 0;
                gap = 0;
                break;
            case 1:
                // Centres by putting half the free width before the first item, then falls through
                // to take no gap.
                space = space / 2;
            case 2:
                gap = 0;
                break;
            default:
                // Unknown styles start the line at -1.
                space = -1;
                gap = 0;
                break;
        }
        placeItems(start, counter, space, current, baseline, gap);
    }

    /**
     * Requires resetLines to have run first, so currentLine matches the index of the record just
     * added.
     */
    private void startLine( int start, float top, float height ) 
    {
        lines.add();
        currentLine++;
        lines.setIntValue(currentLine, start);
        lines.setFirstFloat(currentLine, top);
        lines.setSecondFloat(currentLine, top + height);
    }

    /**
     * Sets each Position child's x from the running offset plus line spacing and its y from the
     * vertical alignment, then advances by its length plus the gap.
     */
    private void placeItems( int lineBeginIndex, int lineEndIndex, float left, float top, 
                             float baseline, float spaceWidth )
    {
        for (int i = lineBeginIndex; i < lineEndIndex; i++) 
        {
            List<Element2> record = getChildList();
            if ( !( record.get( i ) instanceof Position ) )
            {
                continue;
            }
            Position p = ( Position )record.get( i );
            p.setPosition( offsetByLeadingSpace(left ), 
                           alignLineOffset( top, baseline, p.getY() ) );
            // Non-Position children are skipped without moving left forward.
            left = left + p.getLength() + spaceWidth;
        }
    }
    
    @Override
    public float getLength() 
    {
        return maxLineWidth;
    }

    /**
     * Applied to line heights. With spacing style 1 it returns height + height/2 × indent;
     * otherwise it raises the height to at least the indent. Example with the default style and
     * indent 48: a height of 30 becomes 48 and a height of 60 stays 60.
     */
    protected float adjustWidth(float cellWidth) 
    {
            IntCountAttribute spacingStyle = getLineSpacingStyle();
            FloatMeasure indentMetric = getIndentMetric();
            if (spacingStyle.getValue() 
                    == 1) 
            {
                cellWidth = cellWidth + ( cellWidth / ( 2 ) 
                                        * indentMetric.getValue() );
            }
            else if (cellWidth < indentMetric.getValue()) 
            {
                cellWidth = indentMetric.getValue();
            }
    	return cellWidth;
    }

    /**
     * Marks everything dirty so computeMatrix rebuilds the translation from the new origin.
     */
    @Override
    public void setPosition(float x, float y) 
    {
        originX = x;
        originY = y;
        markAllDirty();
    }
    
    /**
     * The icon is drawn only when the data node's container is a Placeholder and icon bounds can
     * be computed.
     */
    @Override
    public void draw(Canvas canvas) 
    {
        super.draw(canvas);
        
        DataNode parent = this.getDataNode().getContainer();
        if ( ( parent == null ) || !( parent instanceof Placeholder ) )
        {
            return;
        }
        Rect boundsr = getEnterIconBounds();
        if ( boundsr == null )
        {
            return;
        }
        
        IntegerHolder ih = (( Placeholder )parent ).get2( 
                IntegerHolder.class );
        // With an IntegerHolder of 2 and a RectFEffect style, the icon is skipped when its left
        // edge lies past the cached width plus the effect's left edge.
        if ( ( ih != null ) && ( ih.getValue() == 2 ) )
        {
            RectFEffect holder = findStyle( RectFEffect.class );
            if( ( holder != null )
                && ( boundsr.left >= ( boundsCache.width() + holder.getBounds().left ) ) )
            {
                return;
            }
        }
        // Draw the enter sign in plate at the end of the TextLine.
        drawEnterIcon( canvas, boundsr );
    }
    
    private void drawEnterIcon( Canvas canvas, Rect bounds )
    {
        enterIcon.setBounds( bounds );
        enterIcon.draw(canvas);
    }
    
    /**
     * @param x Element position in X direction
     * @return aimed coordinate
     */
    private float offsetByLeadingSpace( float x ) 
    {
        return x + ( firstLine ? getLeadingSpacing() : getTrailingSpacing() );
    }

    /**
     * Decide if the first param value bigger than the second.
     * @param a the measure value need to decide.
     * @param b the base measure value.
     * @return true if a > b.
     */
    private boolean exceeds(float a, float b) 
    {
        return a > b;
    }
    
    /**
     * Looks on this element first, then up the chain of containers; the walk stops at the first
     * container that holds the style or at a ContainerElement.
     */
    private <T> T findStyle(Class<T> clazz) 
    {
        // Returns null when no element on the chain holds the style.
        T t = get2(clazz);
        if (t != null)
            return t;

        ElementContainer container = getContainer();
        while (container != null) 
        {
            t = container.get2(clazz);
            if ((t != null) || (container instanceof ContainerElement))
                break;
            container = container.getContainer();
        }
        return t;
    }

    /**
     * Converts a child index into the index of that child's source among the data node's children,
     * or -1 when there are no children.
     */
    private int getLineIndex(int i) 
    {
        if ((getChildList() == null) || (getChildList().size() == 0))
            return -1;
        else 
            return dataSource.indexOf((
                    (AbstractElement)getChildList().get(i)).getSource());
    }

    @Override
    public float getY() 
    {
        return totalHeight;
    }

    /**
     * Uses the difference between the tops of this line and the next one; the last line uses its
     * own top and bottom.
     */
    public float getLineWidth(int index) 
    {
        // Before layout, or when nothing was laid out, one adjusted text height is returned.
        if ( ( index == NOT_ASSIGNED ) || ( lineCount == 0 ) ) 
        {
            return adjustWidth( getPaint().getTextHeight() );
        }
        if ( index == getLineCount() - 1 )
        {
            return lines.getSecondFloat( index ) - lines.getFirstFloat( index );
        }
        return lines.getFirstFloat( index + 1 ) - lines.getFirstFloat( index );
    }

    /**
     * Line records are cleared before layout so that startLine numbers lines from 0 again; layout
     * is skipped when the element is not valid.
     */
    @Override
    public void prepare() 
    {
        super.prepare();
        if ( !isValid() ) 
        {
            return;
        }
        resetLines();
        dataSource = getDataNode().getChildren();
        updateAvailableWidth();
        layoutAll();
        this.invalidate();
    }

    public NodeList getLineRange( int i ) 
    {
        // The range runs from the first child of line i to the first child of line i + 1
        // (exclusive); the last line ends after child lineCount - 1. Returns null when the start
        // cannot be mapped.
        int fromIndex = this.getLineIndex( ( lines.getIntValue( i ) ) );
    	if (fromIndex == -1)
                return null;

        int toIndex = i == lines.size() - 1 ? getLineIndex( lineCount - 1 ) + 1
                : getLineIndex( ( lines.getIntValue( ( i + 1 ) ) ) );
        
        return dataSource.subList( fromIndex, toIndex );
    }

    @Override
    public RectF computeBounds() 
    {
        // Recomputed only while the bounds dirty bit is set. A paragraph with at most one line
        // takes the full wrap width and one adjusted text height; otherwise it takes the widest
        // line and the total height.
        if ((flags & 0x1000000) != 0) 
        {
            boundsCache = super.computeBounds();
            if ( (lineCount == 0) || ( getLineCount() <= 1 ) )
            {
                boundsCache.set(
                        0, 
                        0, 
                        availableWidth, 
                        adjustWidth( getPaint().getTextHeight() ) );
            }
            else 
            {
                boundsCache.set( 0, 0, maxLineWidth, totalHeight );
            }
            // Clears only the bounds dirty bit.
            flags &= 0xfeffffff;
        }

        return boundsCache;
    }

    @Override
    protected Matrix computeMatrix() 
    {
        // The inherited matrix is copied so the origin translation does not alter it; the
        // translation is applied after the inherited transform.
        if ((flags & 0x8000000) != 0) 
        {
            Matrix matrix = super.computeMatrix();
            if (matrix != null)
                matrix = new Matrix(matrix);
            else
                matrix = new Matrix();
            matrix.postTranslate( originX, originY );
            transform = matrix;
            flags &= 0xf7ffffff;
        }
        return transform;
    }

    @Override
    public DataNode getSource() 
    {
        return getDataNode();
    }

    @Override
    public NodeContainer getNodeContainer() 
    {
        return getDataNode();
    }

    public TextGroup getDataNode() 
    {
        return (TextGroup) super.getNodeContainer();
    }

    public void layoutAll()
    {
        layoutLines();
    }

    public void updateAvailableWidth() 
    {
        availableWidth = getLineHeightMetric().getValue(); 
    }

    public int getLineCount() 
    {
        return lines.size();
    }
}
