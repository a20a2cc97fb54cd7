package com.talveren.common.net;

import android.content.Context;

/**
 * POSTs a JSON string and parses the JSON reply.
 */
public class HttpPostStringParamAccessor extends JSONAccessor {

	public HttpPostStringParamAccessor(Context context) {
		super(context, METHOD_POST);
	}
}
