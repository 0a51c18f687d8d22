/*
 * Draws a scanner viewfinder over the inflated scanner layout: a dimmed mask around a finder
 * rectangle, a thin frame, thick corner marks, a hint line under the box and a blinking laser line
 * across its middle. The constructor loads colours and sizes, then initView inflates the layout
 * and computes finderRect from the scan container's layout params. onDraw paints the mask and then
 * calls the draw helpers. Each helper sets colour and style on the one shared Paint before
 * drawing. Each onDraw schedules another redraw of the finder area after 100 ms, which steps the
 * laser through its alpha table.
 */
package com.fenmemex.qrcodescanner.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenmemex.R;
import com.fenmemex.qrcodescanner.utils.ScreenUtils;

public final class QrCodeFinderView extends RelativeLayout {

    /**
     * Alpha levels the laser steps through, one per redraw, rising from transparent to opaque and
     * back over eight frames. At the 100 ms redraw interval one blink lasts about 800 ms.
     */
    public static final int[] laserAlphas = new int[]{0x00, 0x40, 0x80, 0xC0, 0xFF, 0xC0, 0x80, 0x40};

    public Context context;
    public Paint paint;
    public Rect finderRect;
    /**
     * laserIndex is the position in laserAlphas that the next drawLaser call will use.
     */
    public int maskColor, frameColor, laserColor, textColor, frameStrokeWidth, cornerStrokeWidth, cornerLength, laserIndex;

    public QrCodeFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrCodeFinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        Resources res = getResources();
        maskColor = res.getColor(R.color.qr_code_finder_mask);
        frameColor = res.getColor(R.color.qr_code_finder_frame);
        laserColor = res.getColor(R.color.qr_code_finder_laser);
        textColor=res.getColor(R.color.qr_code_white);
        // These sizes are raw pixels and are not scaled by screen density: corner marks are 40 px
        // long and 8 px thick, and the frame is 1 px.
        frameStrokeWidth = 1;
        cornerStrokeWidth = 8;
        cornerLength = 40;
        laserIndex = 0;

        initView(context);
    }

    /**
     * Each corner is an L made of two filled bars lying inside rect. One bar is cornerLength wide
     * and cornerStrokeWidth tall along the horizontal edge; the other is cornerStrokeWidth wide
     * and cornerLength tall along the vertical edge.
     */
    public final void drawCorners(Canvas canvas, Rect rect) {
        // Draw the corner.
        paint.setColor(laserColor);
        // Forces the corners opaque whatever alpha the laser colour resource carries.
        paint.setAlpha(0xFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(cornerStrokeWidth);

        int left = rect.left, top = rect.top, right = rect.right, bottom = rect.bottom;
        // Top corners.
        canvas.drawRect(left, top, left + cornerLength, top + cornerStrokeWidth, paint);
        canvas.drawRect(left, top, left + cornerStrokeWidth, top + cornerLength, paint);
        canvas.drawRect(right - cornerLength, top, right, top + cornerStrokeWidth, paint);
        canvas.drawRect(right - cornerStrokeWidth, top, right, top + cornerLength, paint);
        // Bottom corners.
        canvas.drawRect(left, bottom - cornerLength, left + cornerStrokeWidth, bottom, paint);
        canvas.drawRect(left, bottom - cornerStrokeWidth, left + cornerLength, bottom, paint);
        canvas.drawRect(right - cornerLength, bottom - cornerStrokeWidth, right, bottom, paint);
        canvas.drawRect(right - cornerStrokeWidth, bottom - cornerLength, right, bottom, paint);
    }

    /**
     * Sides are filled rectangles frameStrokeWidth thick lying inside rect; with a 600 px box and
     * 40 px corners each side spans 520 px.
     */
    public final void drawFrame(Canvas canvas, Rect rect) {
        // Draw the frame.
        paint.setColor(frameColor);

        // Each side runs between the corner segments.
        // top line.
        canvas.drawRect(rect.left + cornerLength, rect.top, rect.right - cornerLength,
                rect.top + frameStrokeWidth, paint);
        // left line.
        canvas.drawRect(rect.left, rect.top + cornerLength, rect.left + frameStrokeWidth,
                rect.bottom - cornerLength, paint);
        // right line.
        canvas.drawRect(rect.right - frameStrokeWidth, rect.top + cornerLength, rect.right,
                rect.bottom - cornerLength, paint);
        // bottom line.
        canvas.drawRect(rect.left + cornerLength, rect.bottom - frameStrokeWidth,
                rect.right - cornerLength, rect.bottom, paint);
    }

    /**
     * Draw the laser in the display area.
     *
     * @param canvas Canvas object to be used to draw the viewfinder
     * @param rect   Rectangle to draw the viewfinder in
     */
    public final void drawLaser(Canvas canvas, Rect rect) {
        // Draw a blinking horizontal line across the middle.
        paint.setColor(laserColor);
        // setColor replaces the alpha with the colour's own, so the per-frame alpha has to be
        // applied after it.
        paint.setAlpha(laserAlphas[laserIndex]);
        // Advances modulo the table length, so after index 7 the next frame uses index 0.
        laserIndex = (laserIndex + 1) % laserAlphas.length;
        // The bar is three pixels tall, from middle - 1 to middle + 2, inset 2 px on the left and
        // 1 px on the right. For example, with top 200 and height 600, middle is 500 and the bar
        // covers y 499 to 502.
        int middle = rect.height() / 2 + rect.top;
        canvas.drawRect(rect.left + 2, middle - 1, rect.right - 1, middle + 2, paint);
    }

    /**
     * Draw the hint text below the scanning area.
     *
     * @param canvas Canvas object to be used to draw the viewfinder
     * @param rect   Rectangle to draw the viewfinder in
     */
    public final void drawHint(Canvas canvas, Rect rect) {
        paint.setColor(textColor);
        paint.setTextSize(getResources().getDimension(R.dimen.text_size_13sp));
        String hint = getResources().getString(R.string.qr_code_auto_scan_notification);
        Paint.FontMetrics mFontMetrics = paint.getFontMetrics();
        // Equals -(top + bottom) / 2, which centres the text vertically on the baseline point.
        // With top -40 and bottom 10 the offset is 15, so the text baseline sits at rect.bottom +
        // 55.
        float hintBaselineOffset = (-mFontMetrics.top + mFontMetrics.bottom) / 2 - mFontMetrics.bottom;
        float hintBaseline = rect.bottom + 40 + hintBaselineOffset;
        float density = context.getResources().getDisplayMetrics().density;
        // Estimates the text width as text size times character count and centres that on the
        // screen, then shifts right by 55 dp. Example: a 1080 px screen, 39 px text and 20
        // characters give a margin of 150, and at density 3 the text starts at 165 + 150 = 315 px.
        float margin = (ScreenUtils.getScreenWidth(context) - (paint.getTextSize() * hint.length())) / 2;
        canvas.drawText(hint, density * 55 + margin, hintBaseline, paint);

    }

    public final void initView(Context context) {
        // In the layout editor nothing is inflated and finderRect stays null, a case onDraw also
        // returns early on.
        if (isInEditMode()) {
            return;
        }
        // A RelativeLayout is a ViewGroup, and a ViewGroup skips onDraw unless this flag is
        // cleared.
        this.setWillNotDraw(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with this view as the root, so the scanner layout's views become its children.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.layout_qr_code_scanner, this);
        FrameLayout scanContainer = view.findViewById(R.id.qr_code_fl_scanner);
        finderRect = new Rect();
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) scanContainer.getLayoutParams();
        Rect rect = finderRect;
        // Centres the finder on the full screen width rather than this view's width, with its top
        // at the container's top margin. For example, screen 1080, width 600, topMargin 200 and
        // height 600 give the rect 240, 200, 840, 800. The container needs exact pixel sizes,
        // since MATCH_PARENT and WRAP_CONTENT are negative constants.
        rect.left = (ScreenUtils.getScreenWidth(context) - containerParams.width) / 2;
        rect.top = containerParams.topMargin;
        rect.right = rect.left + containerParams.width;
        rect.bottom = rect.top + containerParams.height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        Rect frame = finderRect;
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Four mask strips surround the finder without overlapping it: full width above, left and
        // right beside it, and full width below. The right and bottom strips start one pixel past
        // the rect's edge.
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        drawFrame(canvas, frame);
        drawCorners(canvas, frame);
        drawHint(canvas, frame);
        drawLaser(canvas, frame);
        // Request another update at the animation interval, but don't repaint the entire viewfinder mask.
        postInvalidateDelayed(100L, frame.left, frame.top, frame.right, frame.bottom);
    }
}
