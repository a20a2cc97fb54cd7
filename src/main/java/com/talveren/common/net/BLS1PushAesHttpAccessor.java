/*
 * Sends a string as an AES-CBC body with zero-byte padding, reads the response as plain text and
 * turns it into the requested type. execute wraps access, so any exception, a non-200 status
 * included, goes to onException for logging and the caller gets null. access builds a POST, copies
 * non-null fields of a header object into headers and buffers the whole response. It then returns
 * the text or parses it with Gson. The inherited mStoped flag is checked after the call, while
 * reading and after parsing; a stop yields null.
 */
package com.talveren.common.net;

import android.content.Context;

import com.google.gson.Gson;
import com.talveren.common.protocol.util.DataParseUtil;
import com.talveren.common.util.EncryptUtil;
import com.talveren.common.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketException;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 接受智能云推送的AES加密模式的传输类
 */

public class BLS1PushAesHttpAccessor extends HttpAccessor
{
  private static final String TAG = JSONAccessor.class.getName();
  private static final int LOAD_BUFF_SIZE = 8192;
  private boolean mEnableJsonLog = true;
  private Gson mGson;

  public BLS1PushAesHttpAccessor(Context context)
  {
    // METHOD_POST is the only method for which access() attaches the encrypted body.
    super(context, METHOD_POST);
    initGson();
  }

  public <T> T execute(String url, Object headerParam, String param, Class<T> returnType)
  {
    T obj = null;
    try
    {
      obj = access(url, headerParam, param, returnType);
    }
    catch (Exception e)
    {
      onException(e);
    }

    return obj;
  }

  protected <T> T access(String url, Object headerParam, String param, Class<T> returnType)
    throws Exception
  {
	  
    if ((mEnableJsonLog) && (param != null)) {
      LogUtil.d(TAG, param);
    }
    T obj = null;

    BufferedInputStream bis = null;
    ByteArrayOutputStream baos = null;

    try
    {
      // Always an HttpPost regardless of mMethod; the switch only controls whether the padded,
      // encrypted body is attached, and a null param sends no body.
      this.mHttpRequest = new HttpPost();
      if (param != null)
      {
        switch (this.mMethod)
        {
        case METHOD_POST:
          ByteArrayEntity byteArrayEntity = new ByteArrayEntity(EncryptUtil.aesCBCEncryptZeroBytePadding(param));
          ((HttpPost)this.mHttpRequest).setEntity(byteArrayEntity);
          break;
        }

      }
      
      if (headerParam != null)
      {
        // Header names are the field names and values their String.valueOf text; fields whose
        // value is null are left out.
        List<Field> heaFields = DataParseUtil.getFields(headerParam.getClass(), Object.class);
        Iterator<Field> fIter = heaFields.iterator();
        while (fIter.hasNext())
        {
          Field field = fIter.next();
          field.setAccessible(true);
          if (field.get(headerParam) != null) {
            this.mHttpRequest.setHeader(field.getName(), String.valueOf(field.get(headerParam)));
          }
        }
      }
      this.mHttpRequest.setURI(new URI(url));
      HttpClient httpClient = getHttpClient();
      HttpResponse response = httpClient.execute(this.mHttpRequest);

      // Stopped during the call: the body is never read and null is returned.
      if (this.mStoped) {
        return obj;
      }
      
      if (response.getStatusLine().getStatusCode() != 200) {
        throw new SocketException("Status Code : " + response.getStatusLine().getStatusCode());
      }
      bis = new BufferedInputStream(response.getEntity().getContent());
      baos = new ByteArrayOutputStream();
      // Reads of up to 8192 bytes are appended until end of stream, so 10000 bytes might arrive as
      // 8192 then 1808.
      byte[] temp = new byte[LOAD_BUFF_SIZE];
      while (true)
      {
        int size = bis.read(temp, 0, temp.length);
        if ((size != -1) && (!this.mStoped)) {
          baos.write(temp, 0, size);
        } else {
          if (this.mStoped) {
            break;
          }
          
          //推送的响应不解密。
          String json = baos.toString();
          // Logged at error level on every response, even when enableJsonLog has turned logging
          // off; toString decodes with the platform default charset.
          LogUtil.e(TAG, json);
          
          // Empty text returns null without parsing.
          if ((json == null) || (json.length() <= 0)) {
            break;
          }
          if (returnType != null) {
	    	// String, CharSequence and Object return types get the raw text; other types are
	    	// parsed by Gson.
	    	if (returnType.isAssignableFrom(String.class)) {
	    		obj = (T) json;
	    	} else {
	    		obj = mGson.fromJson(json, returnType);
	    	}  
          }
          // A stop during parsing discards the result
          if (this.mStoped) {
            obj = null;
          }
          break;
        }
      }
    }
    catch (Throwable e)
    {
      throw e;
    }
    finally
    {
      if (bis != null) {
        try {
          bis.close();
        }
        catch (IOException t) {
          LogUtil.e(TAG, t.getMessage(), t);
        }
      }
      if (baos != null) {
        try {
          baos.close();
        }
        catch (IOException t) {
          LogUtil.e(TAG, t.getMessage(), t);
        }
      }
      // The request is aborted after every attempt, successful or not, freeing its connection.
      this.mHttpRequest.abort();
    }

    return obj;
  }

  protected void onException(Exception e)
  {
    LogUtil.e(TAG, e.getMessage(), e);
  }

  protected void initGson() {
    this.mGson = new Gson();
  }

  public void enableJsonLog(boolean enable)
  {
    this.mEnableJsonLog = enable;
  }
}
