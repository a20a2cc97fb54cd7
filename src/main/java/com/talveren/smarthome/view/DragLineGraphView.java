/*
 * Draws a line chart of temperature set points, one node per entry given to setPoints, and lets
 * the user change a temperature by dragging its node up or down. setPoints sizes the view to one
 * spacing per point and allocates mPoints. onDraw then works out every node position from the
 * entries' temperatures, stores it in mPoints, and draws the time labels, dashed drop lines, the
 * connecting path and the nodes. onTouchEvent uses those stored positions to pick a node on press,
 * then on each move writes a new temperature into that entry and redraws. setPoints must come
 * before any draw, because onDraw fills mPoints by index.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.PointInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动节点调整温度的折线图
 */
public class DragLineGraphView extends View {
    /**
     * Fifteen steps from 16 to 30. onDraw splits the height into this many rows, and onTouchEvent
     * maps a drag row back to an entry here, so 16 is the temperature drawn lowest.
     */
    private int mYValue[] = {16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
            30};    // Y轴显示的温度值(从下往上)

    /**
     * Index into mPointList of the node picked by the last press, or -1. It is not cleared on
     * release, so the picked node keeps its bubble until a press lands somewhere else.
     */
    private int mIndex = -1;    // 被拖动点索引
    private Paint paintLine;    // 画笔 画点之间的连线
    private Paint paintPoint;   // 画笔 画点
    private Paint paintSelectPoint; // 画笔 画被选中的点
    private TextPaint paintText;

    private int pointRadius = 8;// 点的半径
    private int mTextSize = 12; // 字体大小
    private int mWindTextSize = 11; // 风速字体大小
    private int mPointDiffPadding = 42; // 点与点间的间隔

    /**
     * Static, so all instances share the density of the view initialized last; dip2px reads this
     * value, not its Context argument.
     */
    private static float mDensity;

    private Point[] mPoints;
    private int mTimeTextHeight, mTimeTextWidth;
    private onSavedPointsListener listener;

    private Path path;
    private int mWindOffsetX = 20;   // 点所在时间的"窗口"在X轴上的偏移
    private int mWindOffsetY = 20;   // 点所在时间的"窗口"在Y轴上的偏移

    private List<PointInfoEntity> mPointList = new ArrayList<PointInfoEntity>();    // 点的信息集合
    private Paint mColorDashLinePoint;  //虚线的画笔
    private Path effectPath;

    private NinePatchDrawable popup;    // 被选中节点对应的气泡背景

    private int mPopupWidth = 35;    // 气泡的宽度，单位 dip
    private int mPopupHeigh = 43;    // 气泡的高度，单位 dip

    private int mPaddingBottom = 45;
    /**
     * Never passed through dip2px, so it stays a raw pixel margin.
     */
    private int mPaddingLeft = 18;
    /**
     * Set only in onDraw and divided by in onTouchEvent, so drags are mapped with the row height
     * from the latest draw.
     */
    private int mPerHeight; // 纵坐标每度温度轴的间隔

    public DragLineGraphView(Context context) {
        super(context);
        init(context);
    }

    public DragLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Keeps the caller's list itself, so drags change the caller's entries in place.
     */
    public void setPoints(List<PointInfoEntity> pointList) {
        mPointList = pointList;
        mPoints = new Point[mPointList.size()];
        // Width grows by one spacing per point. For example, 12 points at 63 px give 756 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                mPointList.size() * mPointDiffPadding, LinearLayout.LayoutParams.MATCH_PARENT);
        // The parent receives LinearLayout.LayoutParams, and the height fills the parent.
        this.setLayoutParams(lp);
        invalidate();   // 刷新
    }

    private void init(Context context) {
        // The density must be stored before the dip2px calls below, which all read it.
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextSize = dip2px(context, mTextSize);
        mWindTextSize = dip2px(context, mWindTextSize);
        mPointDiffPadding = dip2px(context, mPointDiffPadding);
        mPaddingBottom = dip2px(context, mPaddingBottom);
        pointRadius = dip2px(context, pointRadius);
        mWindOffsetX = dip2px(context, mWindOffsetX);
        mWindOffsetY = dip2px(context, mWindOffsetY);
        mPopupHeigh = dip2px(context, mPopupHeigh);
        mPopupWidth = dip2px(context, mPopupWidth);
        paintText = new TextPaint();
        paintText.setAntiAlias(true);
        paintText.setStrokeWidth(1);
        paintText.setColor(Color.GRAY);
        paintText.setTextSize(mTextSize);

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(1);
        paintLine.setColor(Color.GRAY);

        paintPoint = new Paint();
        paintPoint.setAntiAlias(true);
        paintPoint.setStyle(Paint.Style.FILL);
        paintPoint.setColor(Color.WHITE);

        paintSelectPoint = new Paint();
        paintSelectPoint.setAntiAlias(true);
        paintSelectPoint.setStyle(Paint.Style.FILL);
        paintSelectPoint.setColor(0xFF5AC2EE);  // 自定义被选中的点的颜色

        // Width of a five-character time label, used to centre each node over its time text.
        mTimeTextWidth = (int) Layout.getDesiredWidth("00:00", paintText);
        // A quarter of the full font height, used as the vertical unit that offsets the nodes and
        // the dashed baseline from the time labels.
        mTimeTextHeight = getFontHeight(mTextSize) / 4; // 用于调整 状态点的位置。

        mColorDashLinePoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorDashLinePoint.setStyle(Paint.Style.STROKE);
        mColorDashLinePoint.setColor(Color.GRAY);
        mColorDashLinePoint.setStrokeWidth(1);
        // Dashes of 5 px with 5 px gaps, with the pattern shifted by 1 px.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mColorDashLinePoint.setPathEffect(effects);

        // 背景图片(气泡)为ninepatch png
        popup = (NinePatchDrawable) getResources().getDrawable(R.drawable.popup_black);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // Both paths are rebuilt on every draw because node positions follow the current
        // temperatures.
        effectPath = new Path();
        path = new Path();
        int width = getWidth() - mPaddingLeft * 2;  // 滚动区域宽度
        int height = getHeight() - mPaddingBottom;
        // Integer row height: for example, a height of 455 px gives 455 / 15 = 30 px per degree.
        mPerHeight = height / mYValue.length;   // 纵坐标每度温度轴的间隔

        // The step is divided before it is multiplied. For example, width 720 and 12 points give
        // 60 px steps, so point 3 sits at 3 * 60 + 18 = 198, and the node then moves right by half
        // a time label.
        for (int i = 0; i < mPointList.size(); i++) {
            //横坐标值
            int x = width / mPointList.size() * i + mPaddingLeft;
            // Reset on each pass because the bubble text leaves the paint white.
            paintText.setColor(Color.GRAY);
            canvas.drawText(mPointList.get(i).getTimer(), x, height + mPaddingBottom, paintText);
            mPoints[i] = new Point();
            mPoints[i].x = x + mTimeTextWidth / 2;  // 将点放在X轴刻度中央
            // 点和其对应的时间所形成的"窗口"中心点的上下浮动, 模拟效果
            int heightTmp = mPerHeight;
            // Temperatures below 16 are held on the 16 row, and each degree above raises the node
            // by mPerHeight from a base near the bottom padding. With mPerHeight 30, a node at 20
            // sits 4 * 30 = 120 px above a node at 16.
            mPoints[i].y = height - (mTimeTextHeight / 2 + (mPointList.get(i).getTem() - 16 < 0 ? 0 : mPointList.get(i).getTem() - 16) * heightTmp) - pointRadius + (mPaddingBottom - mTimeTextHeight * 2 - pointRadius);
            if (i == 0) {
                path.moveTo(mPoints[0].x, mPoints[0].y);
            } else {
                path.lineTo(mPoints[i].x, mPoints[i].y);
            }
            // Each drop line starts half a text unit below where a node at 16 would sit and ends
            // at the node.
            effectPath.moveTo(mPoints[i].x, mPaddingBottom - mTimeTextHeight * 2 - pointRadius * 2 + height);
            effectPath.lineTo(mPoints[i].x, mPoints[i].y);
            canvas.drawPath(effectPath, mColorDashLinePoint);
        }
        canvas.drawPath(path, paintLine); // 画好所有的点后，在这些点之间画线。
        for (int i = 0; i < mPointList.size(); i++) {
            if (mIndex == i) {  // 被选中的点
                // The larger selection circle is drawn first, so the plain node drawn after this
                // branch covers its centre and leaves a 2 px ring in the selection colour.
                canvas.drawCircle(mPoints[i].x, mPoints[i].y, pointRadius + 2, paintSelectPoint);
                Rect rect = new Rect();
                paintPoint.getTextBounds(String.format("%d°", mPointList.get(mIndex).getTem()), 0, 1, rect);
                // The bubble is centred on the node and ends pointRadius + 6 px above it, so it
                // never covers the node.
                popup.setBounds(
                        mPoints[i].x - mPopupWidth / 2, //left
                        mPoints[i].y - mPopupHeigh,     //top
                        mPoints[i].x + mPopupWidth / 2, //right
                        mPoints[i].y - pointRadius - 6  //bottom
                );
                popup.draw(canvas);    // 画气泡背景
                // White text on the bubble, with its baseline at y - H + H/2 - H/6. For example, H
                // = 86 gives y - 57, which is 29 px below the bubble top.
                paintText.setColor(Color.WHITE);
                // 气泡中的字体居中显示
                canvas.drawText(String.format("%d°", mPointList.get(mIndex).getTem()), mPoints[i].x - paintText.measureText(String.format("%d°", mPointList.get(mIndex).getTem())) / 2, mPoints[i].y - mPopupHeigh + mPopupHeigh / 2 - mPopupHeigh / 6, paintText);
            }
            canvas.drawCircle(mPoints[i].x, mPoints[i].y, pointRadius, paintPoint); // 画点
        }
        canvas.restore();
    }

    /**
     * Every event is consumed by returning true, which keeps the move events of the gesture
     * arriving after the press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the node under the touch; a press anywhere else gives -1, which clears the
                // selection.
                mIndex = getPointIndex(point);
                LogUtil.i("_broadlink", "Down  index:" + mIndex);
                break;
            case MotionEvent.ACTION_MOVE:   // 将选中的点根据按压屏幕的坐标，同步y轴坐标值。
                LogUtil.i("_broadlink", "MOVE");
                if (mIndex != -1) {
                    // Row counted from the top after subtracting the bottom padding, clamped to
                    // 0..14, then read from the top of mYValue. For example, mPaddingBottom 90,
                    // mPerHeight 30 and y 210 give row 4, so the temperature is mYValue[10] = 26.
                    int index = (point.y - mPaddingBottom) / mPerHeight;
                    if (index > mYValue.length - 1) {
                        index = mYValue.length - 1;
                    } else if (index < 0) {
                        index = 0;
                    }
                    // 更新点的数据，刷新view
                    mPointList.get(mIndex).setTem(mYValue[mYValue.length - index - 1]);
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setSavedPointsListener(onSavedPointsListener listener) {
        this.listener = listener;
    }

    public interface onSavedPointsListener {
        void onSavePoints(int[] points, int mode);
    }

    // 判断point是否为节点，不是则返回-1，表示非法按压区域。
    private int getPointIndex(Point point) {
        int index = -1;
        if (mPoints == null) {
            return index;
        }
        for (int i = 0; i < mPoints.length; i++) {
            // Entries stay null until the first onDraw after setPoints fills them.
            if (mPoints[i] == null) {
                continue;
            }
            // Hit test with squared distances against twice the node radius, so touches just
            // outside the dot still count; where hit circles overlap, the earliest node wins.
            if (Math.pow(mPoints[i].x - point.x, 2) + Math.pow(mPoints[i].y - point.y, 2) < Math.pow(pointRadius * 2, 2)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 取得字体高度
     *
     * @param fontSize 字体大小
     * @return 高度
     */
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Span from the top of the tallest glyph to the descent, rounded up, plus 2 px.
        return (int) (Math.ceil((fm.descent - fm.top)) + 2);
    }

    // 根据手机的分辨率从dip的单位转成为px(像素)
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: density 1.5 and 11 dip give
        // 16.5 + 0.5, which is 17. It returns 0 while no view has set mDensity.
        return (int) (mDensity * dpValue + 0.5f);
    }
}
