/*
 * Draws a circular progress ring around a centred drawable, on top of an ImageButton. Callers set
 * progress from 0 to 100 through setProgress or setProgressWithPatch, which turn it into a sweep
 * angle and request a redraw. onDraw then paints an optional grey arc for a saved portion, the
 * coloured arc, and the centre selector and state drawable. onSizeChanged derives the ring
 * rectangle from padding and stroke width, and the inner rectangle from that, so both hold real
 * sizes only after the first layout. destroy drops listeners and drawable callbacks when the view
 * is discarded.
 */
package com.tencent.appwallsdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.tencent.appwallsdk.logic.QQAppWallController;

public class CycleProgressView extends ImageButton {
	/**
	 * Arc sweep in degrees, 0 to 360, derived from progress at 3.6 degrees per percent.
	 */
	float mSweep = 0f;
	
	final String TAG = CycleProgressView.class.getSimpleName();
	
	RectF mPaintRect = new RectF(0,0,0,0);
	Rect mInnerRect = new Rect();
	Paint mInnerCyclePaint = null;
	Drawable mCenterBitmap = null;
	Drawable mCenterSelector = null;
	float mStrokeWidth = -1;
	int mProgressColor = -1;
	int mProgress = 0;
	/**
	 * Angle where every arc begins; Canvas.drawArc measures 0 at three o'clock going clockwise, so
	 * 270 starts the ring at twelve o'clock.
	 */
	int mStartAngle = 270;
	
	final int PROGRESS_MAX = 100;
	final int ANGLE_MAX = 360;
	
	boolean mShowProgress = true;
	
	/**
	 * Percentage drawn grey ahead of the coloured arc; 0 means no grey part is drawn.
	 */
	int mSaveProgress = 0;
	Paint mSavePaint=null;
	
	Paint mPaint;
	PaintFlagsDrawFilter mPaintFlagDrawFilter=null;
	
	public CycleProgressView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		mProgressColor = 0xFF06AAF6;

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setColor(mProgressColor);
		
		mSavePaint= new Paint();
		mSavePaint.setStyle(Paint.Style.STROKE);
		mSavePaint.setAntiAlias(true);
		mSavePaint.setColor(0xFF818F98);		
		
		// Must run after both stroke paints exist, since it writes the width into each of them.
		setStrokeWidth(4f);

		mInnerCyclePaint = new Paint();
		mInnerCyclePaint.setStyle(Paint.Style.STROKE);
		mInnerCyclePaint.setAntiAlias(true);
		mInnerCyclePaint.setColor(0xFFFFFF00);

		// The selector is looked up by resource name through the controller and is drawn over the
		// ring's inner area.
		setButtonSelector(QQAppWallController.getInstance().getDrawableId("qqappwall_selector_inner_icon_cyclebtn"));
		
		// Turns on bitmap filtering and anti-aliasing for when the centre drawables are scaled
		// into the inner rectangle.
		mPaintFlagDrawFilter=new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{

		super.onDraw(canvas);
		if (mShowProgress) 
		{
			if (mSaveProgress > 0)
			{				
			    // With a saved part, the coloured arc starts where the grey one ends. For example,
			    // saved 30 and progress 50 draw grey from 270° over 108° and coloured from 378°
			    // over 180°. So the coloured sweep is the full progress, not the difference.
			    canvas.drawArc(mPaintRect, mStartAngle +  mSaveProgress * 3.6f, mSweep, false, mPaint);
				canvas.drawArc(mPaintRect, mStartAngle, mSaveProgress * 3.6f,  false, mSavePaint);				
			}
			else
			    canvas.drawArc(mPaintRect, mStartAngle, mSweep, false, mPaint);
		}
		
		if (mCenterSelector != null)
		{
			// The filter stays set on the canvas, so the state drawable drawn next is filtered
			// too.
			canvas.setDrawFilter(mPaintFlagDrawFilter);
			
			mCenterSelector.setBounds(mInnerRect);
			mCenterSelector.draw(canvas);
		}
		
		if (mCenterBitmap != null)
		{
			mCenterBitmap.setBounds(mInnerRect);
			mCenterBitmap.draw(canvas);
		}
	}
	
	public void setStartAngle(int startAngle)
	{
		// Only one turn is removed: 450 becomes 90, while 800 becomes 440.
		if (startAngle > ANGLE_MAX)
		{
			mStartAngle = startAngle - ANGLE_MAX;
		}
		else 
		{
			mStartAngle = startAngle;
		}	
	}
	
	public void setProgressWithPatch(int progress, int savedProgress)
	{
		// Reset first, so a call with a savedProgress of 0 or less clears any grey arc left from
		// before.
		mSaveProgress = 0;
		
		if (savedProgress > 0)
		{
			mSaveProgress = savedProgress;
		}
		
		if (progress < 0)
		{
			progress = 0;
			mSweep = 0;
		}
		else if (progress >= PROGRESS_MAX)
		{
			// Values at or above 100 draw a full circle but are kept as given in mProgress, so 150
			// stays 150; only negatives are changed, to 0.
			mSweep = ANGLE_MAX;
		}
		else
		{
			mSweep = progress * 3.6f;
		}
		
		mProgress = progress;
		
		// postInvalidate rather than invalidate, so this may be called from a thread other than
		// the UI thread.
		this.postInvalidate();
	}
	
	/**
	 * set progress
	 * @param progress  [0, 100]
	 */
	public void setProgress(int progress) 
	{		
		setProgressWithPatch(progress, 0);
	}
	
	/**
	 * show progress
	 */
	public void showProgress(boolean isShow)
	{
		mShowProgress = isShow;
		this.postInvalidate();
	}
	
	/**
	 * setStrokeWidth
	 */
	public void setStrokeWidth(float width)
	{
		// The ring rectangle picks up a new width only on the next onSizeChanged, because
		// mPaintRect is computed there.
		mStrokeWidth = width;
		mPaint.setStrokeWidth(width);
		mSavePaint.setStrokeWidth(width);
	}

	/**
	 * setBottomProgressColor
	 */
	public void setButtomProgressColor(int color)
	{
		mProgressColor = color;
		mPaint.setColor(mProgressColor);
	}
		
	/**
	 * set button state drawable
	 */
	public void setButtonStateDrawable(int id)
	{
		try
		{
			mCenterBitmap = getResources().getDrawable(id);
			this.postInvalidate();
		}
		catch (final Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	
	public void setButtonSelector(int id)
	{
		try
		{
			mCenterSelector = getResources().getDrawable(id);
			// The callback lets the selector ask this view to redraw it; verifyDrawable must
			// accept it for that to work.
			mCenterSelector.setCallback(this);
			
			if (mCenterSelector.isStateful()) 
			{
				// Copies the button's current state into the selector so it starts out showing the
				// right image.
				mCenterSelector.setState(getDrawableState());
            }
			
			this.postInvalidate();
		}
		catch (final Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void drawableStateChanged() 
	{
	    super.drawableStateChanged();
	    
	    Drawable d = mCenterSelector;
	    
	    if ((d != null) && d.isStateful()) 
	    {
	        // Pushes the button's state, such as pressed or focused, into the selector so its
	        // image follows the button.
	        d.setState(getDrawableState());
	    }
	}
	
	@Override
    protected boolean verifyDrawable(Drawable who) 
	{
        // If the selector were not accepted here, its invalidation requests through the callback
        // would be ignored.
        return who == mCenterSelector || super.verifyDrawable(who);
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int left = getPaddingLeft();
		int right = getPaddingRight();
		int top = getPaddingTop();
		int bottom = getPaddingBottom();

		// keep the stroke and a 2px margin inside the padded area
		mPaintRect.set(left + mStrokeWidth / 2 + 2, top + mStrokeWidth / 2 + 2, w - right - mStrokeWidth / 2 - 2, h - bottom - mStrokeWidth / 2 - 2);
		
		// For a 100×100 view with no padding and stroke 4, the ring rectangle spans 4 to 96 on
		// each axis and the inner rectangle 5 to 95.
		calInnerCenterRect();
	}
	
	void calInnerCenterRect()
	{
		// 1 is for padding
		mInnerRect = new Rect((int) (mPaintRect.left + 1),
				(int) (mPaintRect.top + 1), (int) (mPaintRect.right - 1),
				(int) (mPaintRect.bottom - 1));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The sizes set by the super call are replaced; the final sizes come from the spec mode
		// and the ImageButton's drawable.
		final int measuredWidth = measureWidth(widthMeasureSpec);
		final int measuredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * 测量图片的高度 
	 */
	private int measureHeight(int measureSpec) 
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY){
			// We were told how big to be
		}
		else 
		{
			// For AT_MOST or UNSPECIFIED, the drawable's intrinsic height plus vertical padding is
			// returned even if it exceeds an AT_MOST limit. Without a drawable, the spec size is
			// returned as it is.
			if (getDrawable() != null)
			{
				specSize = getDrawable().getIntrinsicHeight() + getPaddingBottom()
						+ getPaddingTop();
			}
		}
		
		return specSize;
	}

	
	private int measureWidth(int measureSpec) 
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Same rule as measureHeight, using the intrinsic width and horizontal padding.
		if (specMode != MeasureSpec.EXACTLY){
			if (getDrawable() != null)
			{
				specSize = getDrawable().getIntrinsicWidth() + getPaddingRight()
						+ getPaddingLeft();
			}
		}
		return specSize;
	} 
	
	public void destroy()
	{
		setOnClickListener(null);
		setTag(null);
		
		mSavePaint=null;
		
		// Clearing the callbacks detaches the drawables from this view before the references are
		// dropped.
		if (mCenterSelector!=null)
		{
			mCenterSelector.setCallback(null);
			mCenterSelector=null;
		}
		
		if (mCenterBitmap!=null)
		{
			mCenterBitmap.setCallback(null);
			mCenterBitmap=null;
		}
		
		mInnerCyclePaint=null;
	}
}
