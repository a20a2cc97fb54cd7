/*
 * Shows a full-screen dialog that steps through three guide layouts, each with its own btn_kown
 * button. The first button swaps in the second layout. The second swaps in the third and calls the
 * listener. The third dismisses the dialog and calls the listener again. The method returns the
 * shown dialog.
 */
package com.talveren.smarthome.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;

public class M1GuideAlert {
    private M1GuideAlert() {

    }

    /**
     * onSingleClickListener must be non-null, because the second and third buttons call it without
     * a check.
     */
    public static Dialog showAlert(Context context, final OnSingleClickListener onSingleClickListener) {
        final Dialog dlg = new Dialog(context, R.style.M1_Dialog_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout1 = inflater.inflate(R.layout.m1_guide_1_layout, null);
        final View layout2 = inflater.inflate(R.layout.m1_guide_2_layout, null);
        final View layout3 = inflater.inflate(R.layout.m1_guide_3_layout, null);
        Button guideButtonOne = (Button) layout1.findViewById(R.id.btn_kown);
        Button guideButtonTwo = (Button) layout2.findViewById(R.id.btn_kown);
        Button guideButtonThree = (Button) layout3.findViewById(R.id.btn_kown);
        guideButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.setContentView(layout2);
            }
        });
        guideButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.setContentView(layout3);
                onSingleClickListener.doOnClick(v);
            }
        });

        guideButtonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                onSingleClickListener.doOnClick(v);
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 1_000_000;
        lp.y = 1_000_000;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dlg.onWindowAttributesChanged(lp);

        // setCancelable(false) runs after this and turns cancelling off again, so neither the back
        // key nor an outside touch closes the dialog; the third button's dismiss does.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(false);
        // 设置内容区域布局
        dlg.setContentView(layout1);
        dlg.show();
        return dlg;
    }
}
