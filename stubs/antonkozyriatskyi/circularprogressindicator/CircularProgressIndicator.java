// Stand-in for the antonkozyriatskyi CircularProgressIndicator library (not served by any registry): a ring showing current/max.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircularProgressIndicator extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private double mMaxProgress = 100;
    private double mCurrentProgress;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width, colours and text size are fixed here, and the attributes in attrs are
        // never read, whereas the library styles the ring from XML attributes such as its progress
        // colour and stroke width.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.LTGRAY);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
    }

    public void setMaxProgress(double maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(double currentProgress) {
        mCurrentProgress = currentProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        mBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(mBounds, mTrackPaint);
        if (mMaxProgress > 0) {
            double fraction = Math.max(0.0, Math.min(1.0, mCurrentProgress / mMaxProgress));
            float sweep = (float) (360.0 * fraction);
            canvas.drawArc(mBounds, -90f, sweep, false, mArcPaint);
        }
        float baseline = mBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        String text = String.valueOf((long) mCurrentProgress);
        canvas.drawText(text, mBounds.centerX(), baseline, mTextPaint);
    }
}
