/*
 * Paints a gauge: 45 short arc segments in white, an outer thin arc labelled LOW and MAX, and a
 * filled inner circle. RemindTask animates a level on top of this, colouring segments green
 * through red up to the current angle, drawing a tick on the inner circle and, when set, a text in
 * the level's colour. The task runs on a shared thread pool, raises its angle bufRadian one degree
 * every 20 ms and calls postInvalidate each step. Each draw repaints everything from scratch and
 * asks the current task to draw its layer. drawRemindContent replaces the task, restarting the
 * animation from zero.
 */
package com.telvetec.wisleapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telvetec.wisleapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RingEstimateView extends LinearLayout {
    private final Context mContext;
    private Canvas mCanvas;
    private int ringWidth;
    private int radius;
    private int spaceOutsideRadian;
    private int spaceInsideRadian;
    /**
     * Each segment spans 3 degrees followed by a 3 degree gap, so segment starts are 6 degrees
     * apart. Angles follow Canvas: degrees clockwise from the positive x axis.
     */
    private float ringRadian = 3f;
    private final float startRadian = 136.5f;
    /**
     * From 136.5 up to but not including 405 in steps of 6, the starts run 136.5, 142.5 … 400.5,
     * which gives 45 segments numbered 0 to 44.
     */
    private final float endRadian = 405f;
    private RemindTask task;
    private int centerX;
    private int centerY;
    /**
     * The pool is static and shared by every instance. With a cached pool, tasks from several
     * views or calls run at the same time instead of one after another.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors
            .newCachedThreadPool();

    public RingEstimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWillNotDraw(false);  //重写onDraw方法,需要调用这个方法来清除flag
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas is kept so that the helpers and RemindTask draw on it; it is only valid
        // during this draw call.
        mCanvas = canvas;
        ringWidth = dip2px(mContext, 20);   //圆环宽度
        // getWidth() / 8 is passed in as a dp value, so a width of 800 at density 2 gives 100 dp,
        // which is 200 px.
        radius = dip2px(mContext, getWidth() / 8);   //半径
        spaceOutsideRadian = dip2px(mContext, 15);   //外层距离圆环的间距
        // radius is in px, so it goes back to dp first. With radius 200 at density 2 this gives
        // (50 - 15) * 2 = 70 px, leaving an inner circle of radius 130.
        spaceInsideRadian = dip2px(mContext, px2dip(mContext, radius) / 2 - 15);   //内层距离圆环的间距
        centerX = getWidth() / 2;   //设置圆心X
        centerY = getHeight() / 2;   //设置圆心Y
        drawAngleRingForNumber();
        drawOutAndInCircle();
        // The first draw starts an empty task at level 0. Its pointDrawRadian is 0, so it never
        // steps, and it draws only the tick at 138 degrees, with no text.
        if (task == null) {
            task = new RemindTask("", 0);
            task.executeOnExecutor(FULL_TASK_EXECUTOR, 0);
        }
        // Each frame draws the newest task's layer at its current bufRadian, and the animation
        // advances only through the task's postInvalidate calls.
        task.drawRemind();
        // super.draw runs after the custom painting, so the view's background and children are
        // drawn over the gauge.
        super.draw(canvas);
    }


    /**
     * @description 开始绘制圆环，绘制到时间条件后改变颜色drawRemind()
     */
    private void drawAngleRingForNumber() {
        Paint paint = createPaint(mContext.getResources().getColor(R.color.colorAccent), ringWidth);
        paint.setAntiAlias(true);
        MultipleColor mc = new MultipleColor();
        // Arguments are top, bottom, left, right: a square with sides of 2 * radius, centred on
        // the view.
        RectF rectf = createRectF(centerY - radius, centerY - radius + radius * 2, centerX - radius, centerX - radius + radius * 2);
        // Every segment is painted white here; drawOutCircleToColor later paints the reached
        // segments over them.
        for (float i = startRadian; i < endRadian; i = i + ringRadian * 2) {
            paint.setColor(mc.getWhiteColor());
            mCanvas.drawArc(rectf, i, ringRadian, false, paint);
        }
    }


    /**
     * @description 绘制内外范围圆圈
     */
    private void drawOutAndInCircle() {
        // The outer arc sits past the segment ring by the outside gap plus the ring width.
        int totalradius = radius + spaceOutsideRadian + ringWidth;   //总半径
        RectF rectf = createRectF(centerY - totalradius, centerY - totalradius + totalradius * 2, centerX - totalradius, centerX - totalradius + totalradius * 2);
        Paint paint = createPaint(mContext.getResources().getColor(R.color.colorAccent), 4);
        paint.setAlpha(150);
        // Starting at 140 and sweeping 260 degrees ends at 400, which is 40 degrees; the arc is
        // symmetric about 270 degrees, straight up, and leaves a gap at the bottom.
        mCanvas.drawArc(rectf, 140, 260, false, paint);
        // The arc ends lie 50 degrees either side of straight down. Here x is the horizontal
        // offset and y the downward offset of those ends from the centre, and each short line runs
        // 20 px outward from one end.
        float x = (float) Math.sin(50.0 / 180 * Math.PI) * totalradius;
        float y = (float) Math.cos(50.0 / 180 * Math.PI) * totalradius;
        mCanvas.drawLine(this.centerX - x, this.centerY + y - 1, this.centerX - x - 20, this.centerY + y, paint);
        mCanvas.drawLine(this.centerX + x, this.centerY + y - 1, this.centerX + x + 20, this.centerY + y, paint);
        paint.setTextSize(19);
        paint.setStrokeWidth(2);
        // The paint is still in stroke style, so the labels are drawn as outlined text at fixed
        // pixel offsets from the arc ends.
        mCanvas.drawText("LOW", this.centerX - x - 63, this.centerY + y + 5, paint);
        mCanvas.drawText("MAX", this.centerX + x + 25, this.centerY + y + 5, paint);
        int intradius = radius - spaceInsideRadian;  //内层圆圈半径
        Paint paint2 = createPaint(mContext.getResources().getColor(R.color.colorAccent), 5);
        paint2.setStyle(Paint.Style.FILL);
        mCanvas.drawCircle(this.centerX, this.centerY, intradius, paint2);
    }

    /**
     * The earlier task is not stopped and keeps posting invalidates, but draw uses only the new
     * one, whose bufRadian starts at 0. For value 50, the task takes 132 one-degree steps, about
     * 2.6 s.
     */
    public void drawRemindContent(String line, int value) {
        task = new RemindTask(line, value);
        task.executeOnExecutor(FULL_TASK_EXECUTOR, 0);
    }

    private RectF createRectF(float top, float bottom, float left, float right) {
        RectF rectF = new RectF();
        rectF.top = top;
        rectF.bottom = bottom;
        rectF.left = left;
        rectF.right = right;
        return rectF;
    }

    /**
     * Every paint starts in stroke style; callers that fill switch to Paint.Style.FILL themselves.
     */
    private Paint createPaint(int color, int width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * This takes a resource id, so it is an overload beside View.setBackground(Drawable), not an
     * override of it.
     */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * @description 获取四组不同颜色角度值
     */
    class MultipleColor {
        private List<Integer> colors;
        private int currentIndex = 0;

        public MultipleColor() {
            colors = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                colors.add(Color.rgb(0, 255, 0));
            }
            for (int i = 0; i <= 255; i += 12) {   //渐变色2
                colors.add(Color.rgb(i, 255, 0));
            }
            for (int i = 255; i >= 0; i -= 16) {   //渐变色3
                colors.add(Color.rgb(255, i, 0));
            }
            for (int i = 0; i < 5; i++) {
                colors.add(Color.rgb(255, 0, 0));  //红色
            }
        }

        /**
         * Each instance walks the list once. After 48 calls it returns white, which the 45
         * segments never reach.
         */
        public int nextColor() {
            if (currentIndex < colors.size()) {
                int color = colors.get(currentIndex);
                currentIndex++;
                return color;
            } else {
                return Color.rgb(255, 255, 255);  //白色
            }
        }

        public int getWhiteColor() {
            return Color.rgb(255, 255, 255);  //白色
        }

        /**
         * The level is clamped to 0–100 and mapped to an index from 0 to 45. Level 50 gives index
         * 22, rgb(204, 255, 0), and level 100 gives index 45, red.
         */
        public int getRemindColor(int remindLevel) {
            int level = Math.max(0, Math.min(remindLevel, 100));
            return colors.get(level * 45 / 100);  //颜色分等级
        }
    }


    /**
     * @description 异步加载
     */
    class RemindTask extends AsyncTask<Integer, Integer, Void> {
        /**
         * 138 is the middle of segment 0 (136.5 to 139.5), so every 6 degrees of travel moves the
         * tick to the middle of the next segment.
         */
        private final float pointStartRadian = 138;
        private String remindContent;
        private int remindLevel;
        private int pointDrawRadian = 0;
        private int bufRadian = 0;   //指示点当前所在半径

        public RemindTask(String remindContent, int remindLevel) {
            this.remindContent = remindContent;
            this.remindLevel = remindLevel;
            // The level is scaled to 0–44, truncated, and multiplied by 6. Level 50 gives 22 * 6 =
            // 132, ending at 270 degrees (straight up), and level 100 gives 264, ending at 402,
            // the middle of the last segment.
            this.pointDrawRadian = (int) (remindLevel / 100F * 44) * 6;   //刻度所在半径
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Each step adds one degree and publishes progress; onProgressUpdate runs on the main
            // thread and requests a redraw. At 20 ms per step, 132 steps take about 2.6 s.
            for (int a = 0; a < pointDrawRadian; a++) {
                bufRadian = bufRadian + 1;
                publishProgress(params);
                try {
                    // An interrupt is only printed, and the loop carries on with the next step.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            postInvalidate();
            super.onProgressUpdate(values);
        }

        /**
         * Coloured segments go down first over the white ring, then the text, then the tick on
         * top.
         */
        public void drawRemind() {
            drawOutCircleToColor();
            drawRemindContent();
            drawRemindPoint();
        }

        /**
         * @description 绘制可达到刻度的颜色盘
         */
        private void drawOutCircleToColor() {
            // A new MultipleColor restarts at the first colour, so segment k always gets colour k.
            // Segments are coloured while their start angle is below 138 + bufRadian.
            float endRadian = this.bufRadian + pointStartRadian;
            Paint paint = createPaint(mContext.getResources().getColor(R.color.colorAccent), ringWidth);
            paint.setAntiAlias(true);
            MultipleColor mc = new MultipleColor();
            RectF rectf = createRectF(centerY - radius, centerY - radius + radius * 2, centerX - radius, centerX - radius + radius * 2);
            for (float i = startRadian; i < endRadian; i = i + ringRadian * 2) {
                paint.setColor(mc.nextColor());
                mCanvas.drawArc(rectf, i, ringRadian, false, paint);
            }
        }

        /**
         * @description 绘制当前点的旋转bitmap
         */
        private void addPointView() {
            int intradius = radius - spaceInsideRadian;  //内层圆圈半径
            double angle = pointStartRadian;
            double x = angle * Math.PI / 180;
            float cos = (float) Math.cos(x);
            float sin = (float) Math.sin(x);
            float pointx = centerX + intradius * cos;
            float pointy = centerY + intradius * sin;
            Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher_background);
            mCanvas.drawBitmap(b, pointx, pointy, null);
            Matrix matrix = new Matrix();
            float sx = 1;  //sx,sy 代表缩放倍数
            float sy = 1;
            matrix.postScale(sx, sy);// 缩放
            matrix.setSinCos(sin, cos);// 旋转
            Bitmap ir = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            mCanvas.drawBitmap(ir, pointx, pointy, null);
            px2dip(mContext, pointx - sin * b.getWidth());
            px2dip(mContext, pointy);
            Bitmap r = rotate(b, 225);
            mCanvas.drawBitmap(r, pointx, pointy, null);
        }

        public Bitmap rotate(Bitmap b, int degrees) {
            if (degrees != 0 && b != null) {
                Matrix m = new Matrix();
                m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
                try {
                    Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                    if (b != b2) {
                        b.recycle();
                        b = b2;
                    }
                } catch (OutOfMemoryError ex) {
                }
            }
            return b;
        }

        /**
         * @description  绘制刻度线
         */
        private synchronized void drawRemindPoint() {
            if (remindLevel < 0) {
                remindLevel = 0;
            } else if (remindLevel > 100) {
                remindLevel = 100;
            }
            // With spaceInsideRadian 70 and ringWidth 40 at density 2, (70 - 40 - 10) dp gives
            // 40 px.
            int p = dip2px(mContext, spaceInsideRadian - ringWidth - 10);   //刻度线长度

            int intradius = radius - spaceInsideRadian;  //内层圆圈半径
            // The tick starts on the edge of the inner circle at the current angle and runs p px
            // outward toward the segment ring.
            double angle = (float) bufRadian + pointStartRadian;   //读取这个刻度的角度
            double x = angle * Math.PI / 180;
            float cos = (float) Math.cos(x);
            float sin = (float) Math.sin(x);
            float pointxInside = centerX + intradius * cos;
            float pointyInside = centerY + intradius * sin;
            float pointxOutSide = centerX + (intradius + p) * cos;
            float pointyOutSide = centerY + (intradius + p) * sin;
            Paint tickPaint = createPaint(mContext.getResources().getColor(R.color.colorAccent), 5);
            mCanvas.drawLine(pointxInside, pointyInside, pointxOutSide, pointyOutSide, tickPaint);
        }

        /**
         * @description 绘制中间的提供内容
         */
        private synchronized void drawRemindContent() {
            // Null or empty content draws nothing, which is why the initial empty task shows no
            // text.
            if (remindContent != null && !"".equals(remindContent)) {
                MultipleColor mc = new MultipleColor();
                Paint paint = createPaint(mc.getRemindColor(remindLevel), 10);
                paint.setStyle(Paint.Style.FILL);  //设置实心
                paint.setTextSize(45);  //设置字体大小
                paint.setFakeBoldText(true);//设置字体为粗体
                // The text is placed at fixed offsets rather than measured, so it starts 45 px
                // left of centre whatever its length.
                mCanvas.drawText(remindContent, centerX - 45, centerY + 15, paint);
            }
        }
    }

}
