/*
 * A pen-drawing layout that draws its strokes scaled by PageView.wscale and can turn them into a
 * bitmap cropped to the inked area. Most stroke settings and data calls pass straight through to
 * PennableLayout. checkTransparentSignatureBitmap exports the whole canvas, asks the native
 * GetImageBounds for the ink bounds, clamps them, crops to them, and keeps them in mTrimRect.
 * getBitmapLoc reads that rectangle for the centre of the signature. clearBitmap resets the
 * strokes, the rectangle and the bitmap together. On devices that are neither TK nor phones, a
 * stylus press brings the view to the front and reports the start of a stroke to the listener.
 */
package com.quasadex.pdf.seal.written.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.artifex.mupdf.PageView;
import com.elnovex.eink.api.PennableLayout;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.widget.ExportData;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFView;

public class SignaturePadP extends PennableLayout {
    private Rect mTrimRect;//裁减矩形
    private static final String ACTION_PEN_SELECT = "com.elnovex.SWITCHPENFINISH";
    static {

        // Loads the native library behind GetImageBounds when the class is first initialised, so
        // it is present before any instance can crop.
        System.loadLibrary("image-rect");
    }
    /**
     * Null until setListener is called, but onTouchEvent calls it for a stylus down on the non-TK,
     * non-phone path, so it must be set before such input arrives.
     */
    Scrawl.HandwritingEventListener listener=null;
    public Scrawl.HandwritingEventListener getListener() {
        return listener;
    }

    public void setListener(Scrawl.HandwritingEventListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the latest full export; each crop recycles and replaces it, and clearBitmap recycles
     * it and sets it to null.
     */
    Bitmap mSignatureBitmap;
    public SignaturePadP(Context context) {
        super(context);		
    }
    public SignaturePadP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SignaturePadP(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }
    @Override
    public void setStrokeColor(int c) {
        super.setStrokeColor(c);
    }
    @Override
    public void setStrokeWidth(float w) {
        super.setStrokeWidth(w);
    }
    @Override
    public int getStrokeColor() {
        return super.getStrokeColor();
    }
    @Override
    public float getStrokeWidth() {
        return super.getStrokeWidth();
    }
    @Override
    public void clear() {
        super.clear();
    }
    @Override
    public void setSideKeyEnable(boolean val) {
        super.setSideKeyEnable(val);
    }	
    @Override
    public Object[] getData() {
        // Returns the canvas graphics node data rather than calling a same-named super method.
        return super.getCanvasGraphicsNodeData();
    }
    @Override
    public void add(Object data) {
        super.append(data);
    }
    @Override
    public void setTransform(Matrix matrix){
        super.setTransform(matrix);
    }
    @Override
    public Rect computeBounds(Rect result) {
        return super.computeBounds(result);
    }
    @Override
    public ExportData[] exportData(RectF viewport) {
        return super.exportData(viewport);
    }
    @Override
    public Object[] select(RectF viewport, SelectMode mode) {
        // Turns the SelectMode into its int mode and hands it to the int overload.
        return select(viewport, mode.mode);
    }
    public PointF getBitmapLoc(){
        // If no crop has run since the last clear, the stroke bounds from computeBounds are used
        // and cached here.
        if(mTrimRect == null)mTrimRect = computeBounds(new Rect());

        // A rectangle with no width means nothing is drawn, so there is no location.
        if (mTrimRect.left == mTrimRect.right) return null;
        // The sums are halved in int before becoming floats, e.g. left 10, right 51 gives x 30,
        // not 30.5.
        return new PointF((mTrimRect.right+mTrimRect.left)/2,(mTrimRect.top+mTrimRect.bottom)/2);
    }
    @Override
    protected void onDraw(Canvas canvas){
        // The transform is rebuilt on every draw, so strokes follow the current page zoom, and any
        // matrix set through setTransform lasts only until the next draw.
        Matrix matrix = new Matrix();
        matrix.setScale(PageView.wscale, PageView.wscale);
        setTransform(matrix);
        super.onDraw(canvas);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //如果是pdfapplication中的TK设备，则能画笔画
        if (!PDFView.isTK){
            // On phones every touch is declined, so the pad draws nothing there.
            if (PDFApplication.isPhone){
                return false;
            }else {
                //使笔和手指不同跑道走，手指只能滑动
                int action=event.getActionMasked();
                // Only a stylus first-pointer press raises the view and notifies the listener;
                // finger events go on to super unchanged.
                if (action==MotionEvent.ACTION_DOWN && event.getToolType(0)== MotionEvent.TOOL_TYPE_STYLUS){
                    bringToFront();
                    listener.onStrokeStart(event);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 清除签名笔迹、位图
     */
    public void clearBitmap(){
        clear();
        // Clearing the rectangle makes getBitmapLoc measure the strokes again instead of reusing
        // the old crop.
        mTrimRect = null;
        if(mSignatureBitmap != null){
            mSignatureBitmap.recycle();
            mSignatureBitmap = null;
        }
        dispose();
    }

    /**
     * 获取位图裁剪后的位图
     * @return 位图
     */
    public Bitmap checkTransparentSignatureBitmap() {
        if (mSignatureBitmap != null) {
            // The previous export is freed before a new one is made, so only one full-size copy is
            // held.
            mSignatureBitmap.recycle();
            mSignatureBitmap = null;
        }
        mSignatureBitmap = exportBitmap();
        Log.e("mSignatureBitmap",mSignatureBitmap.getWidth()+"+"+mSignatureBitmap.getHeight());
        mTrimRect = new Rect();
        // The native bounds come back as left, top, right, bottom and are clamped to the exported
        // bitmap's own edges before cropping.
        int[] rect = GetImageBounds(mSignatureBitmap);
        if(mTrimRect != null) {
            int l=rect[0]<0?0:rect[0];
            mTrimRect.left = l;
            int r=rect[2]>mSignatureBitmap.getWidth()?mSignatureBitmap.getWidth():rect[2];
            mTrimRect.right = r;
            int t=rect[1]<0?0:rect[1];
            mTrimRect.top = t;
            int b=rect[3]>mSignatureBitmap.getHeight()?mSignatureBitmap.getHeight():rect[3];
            mTrimRect.bottom = b;
            Log.e("createBitmap::::::","++"+l+"++"+t+"++"+r+"++"+b+"++"+ PageView.wscale);
            int width = (mTrimRect.right-mTrimRect.left);
            Bitmap bitmap;
            // Null comes back only when both sides are under 5 px; a thin stroke of 3 by 100 still
            // crops to 3 by 100.
            if (width<5&&(mTrimRect.bottom-mTrimRect.top)<5){
                return null;
            }else {
                bitmap = Bitmap.createBitmap(mSignatureBitmap,l,t,width,(mTrimRect.bottom-mTrimRect.top));
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Implemented by the image-rect library loaded in the static block.
     */
    protected  native int[] GetImageBounds(Bitmap img);
}
