/*
 * Package-level holder for a row's logo, title and sure views.
 */
package com.talveren.smarthome.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder{
	ImageView logo;
	TextView title;
	ImageView sure;
	
	
}
