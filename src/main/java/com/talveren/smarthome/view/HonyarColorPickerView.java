/*
 * Shows a colour panel image with a draggable picker whose tip position stands for two integers: a
 * colour value from 1 at the top to 252 at the bottom, and a saturation from 17 at the left to 0
 * at the right. The first window-focus change after layout runs initParas, which reads sizes and
 * panel bounds, applies any colour and saturation passed to the constructor and then calls the
 * init listener. Drags go through the five-argument movePicker, which clamps the picker and
 * records its bounds. On release, the tip position is mapped to the two values, reported to the
 * colour listener and painted as an HSV dot on the indicator bitmap. onDraw reapplies the recorded
 * bounds so a dragged position survives relayouts.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talveren.smarthome.R;

import java.text.DecimalFormat;

/**
 * 取色器
 */
public class HonyarColorPickerView extends FrameLayout {

    /**
     * The release mapping, the inverse movePicker and the indicator hue all divide by these
     * limits, so changing one changes all three.
     */
    private final int COLOR_MAX = 252;
    private final int COLOR_MIN = 1;
    private final int SATURATION_MAX = 17;
    private final int SATURATION_MIN = 0;

    private ImageView iv_color_range;
    private ImageView iv_color_picker;
    private RelativeLayout rl_root;
    private FrameLayout fl_color_picker;
    private ImageView iv_color_indicator;
    private Context mContext;

    private int panel_width;
    private int panel_height;
    private int picker_width;
    private int picker_height;

    /**
     * Offsets of the picker tip inside the picker image, set in initParas as fractions of its
     * size: 42/89 of the width from its left and 2/17 of the height above its bottom.
     */
    private int picker_position_in_img_align_left = 0;
    private int picker_position_in_img_align_bottom = 0;
    private int picker_position_in_img_align_right = 0;
    private int picker_position_in_img_align_top = 0;

    private int picker_x;
    private int picker_y;
    private int panel_abs_left;
    private int panel_abs_bottom;
    private int panel_abs_right;
    private int panel_abs_top;

    private int panel_left;
    int lastX, lastY;
    private int[] location = new int[4];
    private Bitmap bitmap;
    private int panel_top;
    private int panel_right;
    private int panel_bottom;
    private int EDGE_SIZE;
    private Bitmap baseBitmap;
    private Canvas canvas;
    private Paint paint;
    private Bitmap afterBitmap;

    private int init_color = -1;
    private int init_saturation = -1;

    public HonyarColorPickerView(Context context) {
        super(context);
        mContext = context;
        // ViewGroups skip onDraw by default, and clearing this flag lets onDraw run refreshView.
        setWillNotDraw(false);
        init(context);
    }

    public HonyarColorPickerView(Context context, int color, int saturation) {
        super(context);
        setWillNotDraw(false);
        mContext = context;
        init_color = color;
        init_saturation = saturation;
        init(context);
    }

    public HonyarColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWillNotDraw(false);
        init(context);

    }

    private void initParas() {
        // Runs again on later focus changes until all four sizes are non-zero, so a call before
        // layout, while widths are still 0, does no work.
        if (panel_width == 0 || picker_width == 0 || panel_height == 0 || picker_height == 0) {
            EDGE_SIZE = dip2px(mContext, 6);
            panel_width = iv_color_range.getWidth();
            picker_width = fl_color_picker.getWidth();
            panel_height = iv_color_range.getHeight();
            picker_height = fl_color_picker.getHeight();
            // For an 89 × 17 px picker the offsets are 42 left, 2 bottom, 47 right and 16 top.
            // Left plus right equals the width, which makes the right clamp in movePicker stop the
            // tip at the inset right edge.
            picker_position_in_img_align_left = picker_width * 42 / 89;
            picker_position_in_img_align_bottom = picker_height * 2 / 17;
            picker_position_in_img_align_right = picker_width * 47 / 89;
            picker_position_in_img_align_top = picker_height * 16 / 17;
            picker_x = fl_color_picker.getLeft() + picker_position_in_img_align_left;
            picker_y = fl_color_picker.getBottom() - picker_position_in_img_align_bottom;
            int[] location = new int[2];
            iv_color_range.getLocationOnScreen(location);
            panel_abs_left = location[0] + EDGE_SIZE;
            panel_abs_right = location[0] + panel_width - EDGE_SIZE;

            panel_abs_top = location[1] + EDGE_SIZE;
            panel_abs_bottom = location[1] + panel_height - EDGE_SIZE;
            lastX = (panel_abs_left + panel_abs_right) / 2;
            lastY = (panel_abs_top + panel_abs_bottom) / 2;

            panel_top = iv_color_range.getTop();
            panel_bottom = iv_color_range.getBottom();
            panel_left = iv_color_range.getLeft();
            panel_right = iv_color_range.getRight();
            // Requires the panel drawable to be a BitmapDrawable, since any other kind makes this
            // cast throw ClassCastException.
            bitmap = ((BitmapDrawable) iv_color_range.getDrawable()).getBitmap();

            if (init_color != -1 && init_saturation != -1) {
                movePicker(fl_color_picker, init_color, init_saturation);
            }

            // Fires after the sizes and offsets above are set, so a caller can use setPosition
            // from here.
            if (monInitFinishListener != null) {
                monInitFinishListener.onInitFinish();
            }
        }
    }

    private void init(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.honyar_view_color_picker, this);
        iv_color_range = (ImageView) view.findViewById(R.id.iv_color_range);
        iv_color_picker = (ImageView) view.findViewById(R.id.iv_color_picker);
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        fl_color_picker = (FrameLayout) view.findViewById(R.id.fl_color_picker);
        iv_color_indicator = (ImageView) view.findViewById(R.id.iv_color_indicator);

        // The indicator is a blank bitmap with the color_indicator resource's size and config, and
        // setIndicatorColor draws into it through canvas and paint.
        baseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.color_indicator);
        afterBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), baseBitmap.getConfig());
        iv_color_indicator.setImageBitmap(afterBitmap);
        canvas = new Canvas(afterBitmap);
        paint = new Paint();


        fl_color_picker.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        getParent().requestDisallowInterceptTouchEvent(true);//请求所有父布局不要拦截
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Moves the picker by the finger's delta rather than to the finger: a move
                        // from raw x 300 to 310 shifts left and right by 10 before movePicker
                        // clamps them.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        int l = v.getLeft() + dx;
                        int t = v.getTop() + dy;
                        int r = v.getRight() + dx;
                        int b = v.getBottom() + dy;

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        movePicker(v, l, t, r, b);
                        getParent().requestDisallowInterceptTouchEvent(true);//请求所有父布局不要拦截
                        break;

                    case MotionEvent.ACTION_UP: // 移动完成
                        try {
                            if (colorChangedListener != null) {

                                // Both operands of the division are int, so it truncates before
                                // COLOR_MIN is added. With panel_height 512 and EDGE_SIZE 6 (a 500
                                // px span) and the tip 256 px below panel_top, 250 * 252 / 500
                                // gives 126, so the value is 127; the tip at the inset top gives
                                // 1.
                                double color_double = (picker_y - panel_top - EDGE_SIZE) * COLOR_MAX /
                                        (panel_height - EDGE_SIZE * 2) + (double) COLOR_MIN;
                                int color = Integer.parseInt(new DecimalFormat("0").format(color_double));
                                if (color < COLOR_MIN) color = COLOR_MIN;
                                if (color > COLOR_MAX) color = COLOR_MAX;
                                // Saturation falls from left to right, also with integer division.
                                // With panel_width 512 and EDGE_SIZE 6, a tip 6 px right of
                                // panel_left gives 500 * 17 / 500 = 17, and one at the inset right
                                // edge gives 0.
                                double saturation_double = (panel_right - picker_x - EDGE_SIZE) *
                                        (SATURATION_MAX - SATURATION_MIN) /
                                        (panel_width - EDGE_SIZE * 2);
                                int saturation = Integer.parseInt(new DecimalFormat("0").format(saturation_double));
                                if (saturation < SATURATION_MIN) saturation = SATURATION_MIN;
                                if (saturation > SATURATION_MAX) saturation = SATURATION_MAX;

                                colorChangedListener.onColorChanged(color, saturation);

                                // The colour value is scaled to degrees of hue, so 127 / 252 * 360
                                // is about 181.4; saturation 17 becomes 1.0, and brightness stays
                                // at 1.
                                float[] hsv = new float[]{(float) color / COLOR_MAX * 360, (float) saturation / (SATURATION_MAX - SATURATION_MIN), 1};
                                setIndicatorColor(Color.HSVToColor(hsv));
                            }
                        } catch (IllegalArgumentException e) {
                            // NumberFormatException from parseInt is an IllegalArgumentException,
                            // so a failed conversion lands here and shows a toast instead of
                            // crashing.
                            e.printStackTrace();
                            Toast.makeText(mContext, "喔哦，异常了--！\n", Toast.LENGTH_LONG).show();
                        }
                        getParent().requestDisallowInterceptTouchEvent(true);//请求所有父布局不要拦截

                        break;
                }
                return false;
            }
        });


    }

    //对外提供取色回调
    public onColorChangedListener getOnColorChangedListener() {
        return colorChangedListener;
    }

    private onColorChangedListener colorChangedListener;

    public void setOnColorChangedListener(onColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }

    public interface onColorChangedListener {
        //color为颜色值，saturation为饱和度
        public void onColorChanged(int color, int saturation);
    }

    public onInitFinishListener getonInitFinishListener() {
        return monInitFinishListener;
    }

    //对外提供初始化完成回调
    private onInitFinishListener monInitFinishListener;

    public void setonInitFinishListener(onInitFinishListener monInitFinishListener) {
        this.monInitFinishListener = monInitFinishListener;
    }

    public interface onInitFinishListener {
        public void onInitFinish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        super.onWindowFocusChanged(hasWindowFocus);

        initParas();


    }

    /**
     * Clamps proposed bounds so the tip stays inside the panel inset by EDGE_SIZE, and moves the
     * opposite edge with the clamped one so the picker keeps its size. When opposite clamps both
     * apply, the later one wins: right over left, top over bottom.
     */
    private void movePicker(View v, int l, int t, int r, int b) {
        if (l < panel_left + EDGE_SIZE - picker_position_in_img_align_left) {
            l = panel_left + EDGE_SIZE - picker_position_in_img_align_left;
            r = l + picker_width;
        }
        if (r > panel_right - EDGE_SIZE + picker_position_in_img_align_right) {
            r = panel_right - EDGE_SIZE + picker_position_in_img_align_right;
            l = r - picker_width;
        }
        if (b > panel_bottom - EDGE_SIZE + picker_position_in_img_align_bottom) {
            b = panel_bottom - EDGE_SIZE + picker_position_in_img_align_bottom;
            t = b - picker_height;
        }

        // The top clamp uses the 16/17 offset, so the smallest allowed top is panel_top +
        // EDGE_SIZE minus 16/17 of the picker height.
        if (t < panel_top + EDGE_SIZE - picker_position_in_img_align_top) {
            t = panel_top + EDGE_SIZE - picker_position_in_img_align_top;
            b = t + picker_height;
        }
        v.layout(l, t, r, b);

        // Saved so that refreshView can lay the picker out at these bounds again on each onDraw.
        location[0] = l;
        location[1] = t;
        location[2] = r;
        location[3] = b;

        picker_x = l + picker_position_in_img_align_left;
        picker_y = b - picker_position_in_img_align_bottom;
        // Clamping the reference point holds the picker at the edge until the finger returns. If
        // the finger goes 200 px past the right inset edge, lastX stays at that edge, so moving
        // back 10 px still gives a positive dx and the picker does not move left.
        if (lastX < panel_abs_left) lastX = panel_abs_left;
        if (lastX > panel_abs_right) lastX = panel_abs_right;
        if (lastY < panel_abs_top) lastY = panel_abs_top;
        if (lastY > panel_abs_bottom) lastY = panel_abs_bottom;
    }

    /**
     * Inverse of the release mapping. With a 500 px span and EDGE_SIZE 6, saturation 17 puts the
     * tip 6 px right of the panel's left edge, and color 127 puts it 256 px below the panel's top.
     */
    private void movePicker(View v, int color, int saturation) {
        double left_double = (double) (panel_width - EDGE_SIZE * 2) *
                (SATURATION_MAX - saturation) / (SATURATION_MAX - SATURATION_MIN) + EDGE_SIZE
                + panel_left - picker_position_in_img_align_left;

        // Tip y becomes panel_top + EDGE_SIZE plus span * (color - 1) / 252. Both formulas use the
        // sizes from initParas, which are 0 before it has run.
        double top_double = (double) (panel_height - EDGE_SIZE * 2) *
                (color - COLOR_MIN) / COLOR_MAX + EDGE_SIZE
                + panel_top + picker_position_in_img_align_bottom - picker_height;

        int left = Integer.parseInt(new DecimalFormat("0").format(left_double));
        int top = Integer.parseInt(new DecimalFormat("0").format(top_double));
        int right = left + picker_width;
        int bottom = top + picker_height;
        movePicker(v, left, top, right, bottom);

        float[] hsv = new float[]{(float) color / COLOR_MAX * 360, (float) saturation / (SATURATION_MAX - SATURATION_MIN), 1};
        setIndicatorColor(Color.HSVToColor(hsv));
    }

    /**
     * 设置取色是否可用
     *
     * @param enable
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (enable) {
            iv_color_range.setImageResource(R.drawable.color_panel_on);
            fl_color_picker.setVisibility(VISIBLE);
        } else {
            iv_color_range.setImageResource(R.drawable.color_panel_off);
            fl_color_picker.setVisibility(INVISIBLE);
        }
    }

    /**
     * Paints a filled circle over the previous one in afterBitmap. Its centre and radius scale
     * with the picker size: a 400 × 450 px picker gives centre (169, 165) and radius 145.
     */
    private void setIndicatorColor(int pixel) {
        //设置画笔颜色
        paint.setColor(pixel);

        paint.setAntiAlias(true);
        //画圆点
        canvas.drawCircle(picker_width * 169 / 400, picker_height * 165 / 450, picker_height * 145 / 450, paint);
        iv_color_indicator.setImageBitmap(afterBitmap);
    }

    /**
     * Rounds half up: 6 dp at density 2.625 is 15.75, and adding 0.5 truncates to 16.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 设置当前值
     *
     * @param color      颜色值
     * @param saturation 饱和度
     */
    public void setPosition(int color, int saturation) {
        movePicker(fl_color_picker, color, saturation);
    }

    private void refreshView() {
        // An all-zero sum means the picker has not been moved yet, so the layout's own position
        // stands.
        if (location[0] + location[1] + location[2] + location[3] != 0) {
            fl_color_picker.layout(location[0], location[1], location[2], location[3]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        refreshView();
        super.onDraw(canvas);
    }
}
