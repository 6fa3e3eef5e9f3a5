/*
 * Draws a circular timer inside a RelativeLayout. The outline circle is drawn in every mode.
 * Record mode adds a full progress ring. Play mode adds an arc from twelve o'clock sized by
 * playing time over recording time, plus a dot riding the ring at the arc's end. The paints are
 * built once at construction, and onSizeChanged derives the centre, radius and bounding rectangles
 * that onDraw reads. The mode and playing-time setters request a redraw, while the recording time
 * is only read on the next draw.
 */
package com.symezo.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.symezo.android.R;

public class AudioTimerView extends RelativeLayout {

    /**
     * Only play and record draw anything beyond the base circle, and play also turns that circle
     * white.
     */
    private static final int MODE_INIT = 0;
    private static final int MODE_RECORD = 1;
    private static final int MODE_PLAY = 2;

    /**
     * Starts in init mode, so only the outline circle is drawn until a mode setter is called.
     */
    private int mMode = MODE_INIT;

    private Paint mPaint;
    private Paint mProgressStrokePaint;
    private Paint mProgressFillPaint;
    private Paint mProgressPaint;

    private RectF mRectF;
    private RectF mProgressStrokeRectF;
    private RectF mProgressFillRectF;

    private float mCX;
    private float mCY;
    private float mRadius;
    private float mStrokeWidth;
    private float mDotRadius;
    private float mPadding;

    /**
     * Only the ratio of the two times matters, so both must use the same unit. The defaults of 100
     * and 0 give an empty arc.
     */
    private int mRecordingTime = 100;
    private int mPlayingTime = 0;

    public AudioTimerView(Context context) {
        super(context);
        init();
    }

    public AudioTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AudioTimerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // RelativeLayout is a ViewGroup, which skips onDraw by default; without this the timer
        // would never be painted.
        setWillNotDraw(false);

        mStrokeWidth = getResources().getDimension(R.dimen.audio_timer_stroke_width);
        mDotRadius = getResources().getDimension(R.dimen.audio_timer_point_radius);
        // Padding equals the dot radius so the dot, centred on the ring, stays inside the view
        // bounds instead of being clipped.
        mPadding = mDotRadius;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(getResources().getColor(R.color.play_timer_circle_color));

        mProgressStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressStrokePaint.setStyle(Paint.Style.STROKE);
        mProgressStrokePaint.setStrokeWidth(mStrokeWidth);
        mProgressStrokePaint.setColor(getResources().getColor(R.color.play_timer_progress_is_progress_color));

        mProgressFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This disc is drawn over the progress wedge and hides its interior, so only the stroked
        // outer arc of the wedge shows as progress.
        mProgressFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mProgressFillPaint.setColor(getResources().getColor(R.color.play_timer_progress_bg_color));

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(getResources().getColor(R.color.play_timer_progress_is_progress_color));
    }

    public void setInitMode() {
        setMode(MODE_INIT);
    }

    public void setRecordMode() {
        setMode(MODE_RECORD);
    }

    public void setPlayMode() {
        setMode(MODE_PLAY);
    }

    /**
     * Does not invalidate; the new total appears on the next draw, for example after
     * setPlayingTime or a mode change.
     */
    public void setRecordingTime(int recordingTime) {
        mRecordingTime = recordingTime;
    }

    public void setPlayingTime(int playingTime) {
        mPlayingTime = playingTime;
        // Each playing-time update repaints the view so the arc and dot follow the playback.
        invalidate();
        requestLayout();
    }

    private void setMode(int mode) {
        mMode = mode;

        // Play mode turns the base circle white so the coloured progress stands out; every other
        // mode restores the default circle colour.
        mPaint.setColor(getResources().getColor(mMode == MODE_PLAY ? android.R.color.white : R.color.play_timer_circle_color));

        invalidate();
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mCX = w / 2f;
        mCY = h / 2f;
        // Only the width is used, so the dot path matches the ring only for a square view.
        // Example: width 200 and dot radius 6 give centre x 100, radius 94, and mRectF spanning 6
        // to 194, whose centre line is also 94 from the middle.
        mRadius = mCX - mDotRadius;

        mRectF = new RectF(mPadding, mPadding, w - mPadding, h - mPadding);
        mProgressStrokeRectF = new RectF(mPadding, mPadding, w - mPadding, h - mPadding);
        // Inset by half the stroke width so the disc starts exactly at the inner edge of the
        // stroke drawn on mProgressStrokeRectF.
        mProgressFillRectF = new RectF(mPadding + mStrokeWidth / 2f,
                mPadding + mStrokeWidth / 2f,
                w - (mPadding + mStrokeWidth / 2f),
                h - (mPadding + mStrokeWidth / 2f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //circle
        canvas.drawOval(mRectF, mPaint);

        if (mMode == MODE_PLAY) {
            //filled progress
            float sweepAngle = 360f / mRecordingTime * mPlayingTime;
            // The sweep is the fraction playingTime/recordingTime of a full turn, starting at -90°
            // (top) and going clockwise. For example, 25 of 100 gives 90°, ending at three
            // o'clock. The 360f literal makes the division floating point, so the fraction is not
            // truncated.
            canvas.drawArc(mProgressStrokeRectF, -90f, sweepAngle, true, mProgressStrokePaint);
            // Drawn after the wedge so it covers the wedge's inner area and radial edges.
            canvas.drawArc(mProgressFillRectF, 0, 360, true, mProgressFillPaint);

            //dot
            float dcX = (float) (mCX + Math.cos(Math.toRadians(sweepAngle - 90f)) * mRadius);
            // Uses the same angle shifted by -90°, so a sweep of 0 puts the dot at the top. With a
            // sweep of 90°, cos 0 = 1 and sin 0 = 0 put it at (cx + r, cy).
            float dcY = (float) (mCY + Math.sin(Math.toRadians(sweepAngle - 90f)) * mRadius);
            canvas.drawCircle(dcX, dcY, mDotRadius, mProgressPaint);
        } else if (mMode == MODE_RECORD) {
            //full progress ring
            canvas.drawArc(mProgressStrokeRectF, 0, 360, true, mProgressStrokePaint);
            // Record mode shows the whole ring regardless of the times, with no dot.
            canvas.drawArc(mProgressFillRectF, 0, 360, true, mProgressFillPaint);
        }
    }
}
