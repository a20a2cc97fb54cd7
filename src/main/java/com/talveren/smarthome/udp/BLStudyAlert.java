/*
 * Builds and shows a dialog from the study alert layout with a message, a cancel button and an
 * optional second button. The two short overloads pass a null second listener and false, so the
 * second button stays hidden. The five-argument form does all the work and returns a dialog that
 * is already showing, so callers can keep it to dismiss later.
 */
package com.talveren.smarthome.udp;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.smarthome.R;

public class BLStudyAlert {
	
	public static Dialog showAlert(Context context, int messageId, View.OnClickListener alertDo){
		return showAlert(context, context.getString(messageId), alertDo,null,false);
	}
	
	public static Dialog showAlert(Context context, String message, View.OnClickListener onClickListener){
		return showAlert(context, message, onClickListener,null,false);
	}
	
	/**
	 * varible decides whether dialog_no is shown and wired to onBUttonClickListener; when false
	 * the button is GONE and that listener is ignored.
	 */
	public static Dialog showAlert(Context context, String message, View.OnClickListener onClickListener,View.OnClickListener onBUttonClickListener,boolean varible){
		final Dialog dlg = new Dialog(context,R.style.BLTheme_Dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.alert_study_alert_layout, null);
	    // Asks for more width than any screen offers, so the layout spans as wide as the dialog
	    // window lets it.
	    layout.setMinimumWidth(10000);
	     TextView messText  =  (TextView) layout.findViewById(R.id.message);
	     Button cacelButton = (Button) layout.findViewById(R.id.cancel);
	    
		final Button noButton = (Button) layout.findViewById(R.id.dialog_no);
	    // A null message leaves the layout's own text in place.
	    if(message != null) {
	    	messText.setText(message);
	    }
	    cacelButton.setOnClickListener(onClickListener);
	    if (varible) {
			noButton.setVisibility(View.VISIBLE);
			noButton.setOnClickListener(onBUttonClickListener);
		}else {
			noButton.setVisibility(View.GONE);
		}
	    
	   
	    Window window = dlg.getWindow();
	    final WindowManager.LayoutParams wl = window.getAttributes();
	    
	    wl.x = 0;
	    
	    wl.gravity = Gravity.CENTER;
	    // Applies the edited attributes (centered, zero x offset) to the dialog window before it
	    // is shown.
	    dlg.onWindowAttributesChanged(wl);
	    
	    dlg.setCanceledOnTouchOutside(false);
	    dlg.setContentView(layout);
	    dlg.show();
	    return dlg;
	}

}
