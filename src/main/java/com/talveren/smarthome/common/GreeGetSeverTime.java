/*
 * Fetches the server time by calling the /App/Time endpoint through the JSONAccessor base and
 * parsing the JSON reply into a GreeServerTimeResult.
 */
package com.talveren.smarthome.common;

import android.content.Context;

import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.GreeServerTimeResult;

public class GreeGetSeverTime extends JSONAccessor{

	public GreeGetSeverTime(Context context) {
		super(context, 2);
	}
	
	public GreeServerTimeResult get(){
		return  execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
	}
}
