/*
 * Draws an outline around a chosen seal with two icon buttons above it, and hit-tests taps against
 * the seal and the buttons. tapOnSignature finds the seal under a point through the static pool in
 * PDFSealVerifier. show stores that seal's page, index and rectangle, loads the icons on first
 * use, picks the button size and invalidates. onDraw then scales the canvas by PageView.scale and
 * draws the outline and icons. tapOnVerify and tapOnDelete test against the same rectangle and
 * size, so show must run before either is used.
 */
package com.quasadex.pdf.seal.verify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.R;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.IPDFViewListener;

public class SealVerifyView extends View{
    private Paint paint;

    public interface OnMenuClickListener {
        void onClickVerify(IPDFSignature ipdfSignatureTools);
        void onClickDelete(IPDFSignature ipdfSignatureTools);
    }

    private Activity mParantActivity;
    private View mBtnSealVerify = null;
    private View mBtnSealDelete = null;
    private boolean mIsVisible = false;
    private int mSealIndex;
    private int mSealPage;
    private Paint mPaint;
    private int mDrawableWidth;
    private int mDrawableHeight;
    private Drawable verify, delete;
    SealSignature sealSignature;
    private Bitmap mSignatureBitmap = null;
    private Canvas mSignatureBitmapCanvas = null;

    /**
     * Widget rectangle of the seal passed to show; while it is null, onDraw draws nothing.
     */
    RectF rec = null;


    private IPDFViewListener mMainListener = null;
    private OnMenuClickListener mListener = null;

    public void setListener(IPDFViewListener mainListener){
        mMainListener = mainListener;
    }

    public boolean isShowing() {
        return mIsVisible;
    }


    public SealVerifyView(Context context){
        super(context);
        mParantActivity = (Activity) context;
    }
    public SealSignature tapOnSignature(int page , PointF point){
        // The point must already be in the page's PDF coordinates, the units hitSealAnnot compares
        // against.
        sealSignature = PDFSealVerifier.mSealSignaturePool.hitSealAnnot(page ,point.x,point.y);
        Log.e("signature","ccccccc"+sealSignature);
        if(sealSignature==null){
            return null;
        }else{
            return sealSignature;
        }
    }

    public boolean tapOnVerify(PointF point){
        // The verify area spans from center minus mDrawableWidth to the center, in the band ending
        // 10 units above rec.top. For example, a rect from 100 to 300 is 200 wide, giving a 100×50
        // size, so x must lie in (100,200) and y in (top-60, top-10); the edges themselves miss.
        if (point.x>(rec.left+rec.right)/2-mDrawableWidth&&point.x<(rec.left+rec.right)/2&&
                point.y>rec.top-10-mDrawableHeight&&point.y<rec.top-10){
            return true;
        }else{
            return false;
        }
    }

    public boolean tapOnDelete(PointF point){
        // This mirrors tapOnVerify: the delete area runs from the horizontal center to center plus
        // mDrawableWidth.
        if (point.x>(rec.left+rec.right)/2&&point.x<(rec.left+rec.right)/2+mDrawableWidth&&
                point.y>rec.top-10-mDrawableHeight&&point.y<rec.top-10){
            return true;
        }else{
            return false;
        }
    }
    /**
     * The verify icon is only loaded in show, so this reports whether show has run at least once.
     */
    public boolean getVerify(){
        if (verify==null){
            return false;
        }else{
            return true;
        }
    }

    public void show(SealSignature seal) {
        int page = seal.getPage();
        int index = seal.getIndex();

        // 已经显示了，同一个章的话就不弹了
        if (true == mIsVisible && index == mSealIndex && page == mSealPage) {
            return;
        }
        if (verify == null) {
            verify = getContext().getResources().getDrawable(R.drawable.icon_verify);
        }
        if (delete == null) {
            delete = getContext().getResources().getDrawable(R.drawable.icon_recover);
        }
        mSealPage = page;
        mSealIndex = index;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(3);
        rec = seal.getWidgetRect();
        // Both buttons share the size they are drawn with in onDraw.
        float width = rec.right - rec.left;
        // A width of 300 or 40 gives fixed 80×40 buttons; a width of 120 gives 60×30.
        if (width > 200 || width < 50) {
            mDrawableWidth = 80;
            mDrawableHeight = 40;
        } else {
            mDrawableWidth = (int) (width / 2);
            mDrawableHeight = (int) (width / 4);
        }
        mIsVisible = true;
        invalidate();
    }
    private void reDraw(){
        // Holds the view's monitor while it recycles the bitmap's pixels and drops both
        // references.
        synchronized (SealVerifyView.this) {
            if (mSignatureBitmapCanvas != null) {
                mSignatureBitmapCanvas = null;
            }
            if (mSignatureBitmap != null && !mSignatureBitmap.isRecycled()) {
                mSignatureBitmap.recycle();
                mSignatureBitmap = null;
            }
            System.gc();
        }
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Redrawing after every layout keeps the overlay in step with size changes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("cccccsew1########", rec + "+++" + PageView.scale);
        if (rec!=null) {
            // rec is in page units, so scaling the canvas by the page scale lines up the outline
            // and buttons with the rendered page.
            canvas.scale(PageView.scale,PageView.scale);
            canvas.drawRect(rec, mPaint);
            float width = rec.right-rec.left;
            // 宽度超出范围时按钮使用固定尺寸，居中于签章上方
            if(width > 200 || width < 50){
                if (verify != null) {
                    // With rec from 0 to 400, verify spans 120 to 200 and delete 200 to 280, each
                    // 40 tall and ending 10 above the top.
                    verify.setBounds((int) (rec.left + rec.right-160 )/2, (int) (rec.top-10-40), (int) (rec.left + rec.right)/2, (int) rec.top - 10);
                    verify.draw(canvas);
                }
                if (delete != null) {
                    delete.setBounds((int) (rec.left + rec.right )/2, (int) (rec.top - 10 - 40), (int) (rec.left + rec.right+160)/2, (int) rec.top - 10);
                    delete.draw(canvas);
                }
            }else {
                if (verify != null) {
                    // Verify fills the left half of rec and delete the right half, each width/4
                    // tall and ending 10 above the top.
                    verify.setBounds((int) (rec.left), (int) (rec.top - 10 - width / 4), (int) (rec.left + rec.right) / 2, (int) rec.top - 10);
                    verify.draw(canvas);
                }
                if (delete != null) {
                    delete.setBounds((int) (rec.left + rec.right) / 2, (int) (rec.top - 10 - width / 4), (int) (rec.right), (int) rec.top - 10);
                    delete.draw(canvas);
                }
            }
        }
    }




}
