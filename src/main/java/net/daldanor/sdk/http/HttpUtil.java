/*
 * Sends HTTP requests for the SDK in two ways. One uses two shared static loopj clients and
 * forwards each library callback to a ResponseHandler; the other uses a plain HttpURLConnection on
 * a worker thread that the caller waits on. requestSyncHttp always uses the blocking client,
 * request picks the client by whether the calling thread has a Looper, and requestSync returns the
 * response body as text. The static clients carry the timeout set in the static block for every
 * caller, while the instance fields hold one requestSync call at a time.
 */
package net.daldanor.sdk.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;
import net.daldanor.sdk.util.Tools;

import org.apache.http.Header;

public class HttpUtil {
	private static final String TAG = "[ORCA] HttpUtil";
		
	/**
	 * Both clients are created once per process and reused by every request, so changing their
	 * settings affects all callers.
	 */
	private static SyncHttpClient clientSync = new SyncHttpClient();
	private static AsyncHttpClient clientAsync  = new AsyncHttpClient();
	
	static {
		// The timeout is in milliseconds.
		clientAsync.setTimeout(Constants.HTTP_TIMEOUT);
		// URL encoding is switched on only for the async client; the sync client keeps its library
		// default.
		clientAsync.setURLEncodingEnabled(true);
		clientSync.setTimeout(Constants.HTTP_TIMEOUT);
	}	
	
	//post
	public static final byte POST 		= 0;
	//get 
	public static final byte GET 		= 1;
	//delete
	public static final byte DELETE 	= 2;	
	//put
	public static final byte PUT		= 3;

	/**
	 * 指定のURLにアクセス. Finish時にprogressが終わるようにしているので、別途ProgressDailogのfinishを行う必要はない
	 * @param method
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public static void requestSyncHttp(byte method, String url, RequestParams params, final ResponseHandler responseHandler){
		//通信状態を確認する
		if(responseHandler != null && responseHandler.getContext() != null){
			// With no network the method returns before any callback, so the handler gets neither
			// onStart nor onFinish and no progress dialog opens. The check runs only when both the
			// handler and its context exist.
			if(!Tools.isNetworkConnected(responseHandler.getContext())){
				return;
			}
		}
		
		DebugTools.d(TAG, "Request url = " + url);
		// A null params becomes an empty set, so the log line and client calls below have an
		// object to use.
		if(params == null){
			params = new RequestParams();
		}
		
		DebugTools.d(TAG, "Request Params = "+params.toString());		
		
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {			
			
			@Override
			public void onStart() {
				if(responseHandler != null){
					responseHandler.onStart();
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// An empty or missing body is replaced by a zero-length array, so the handler
				// never receives null on success.
				if(responseBody == null || responseBody.length == 0){
					responseBody = "".getBytes();
				}
								
				if(responseHandler != null){
					responseHandler.onSuccess(statusCode, headers, responseBody);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {				
				if(responseHandler != null){
					responseHandler.onFailure(statusCode, headers, responseBody, error);
				}
			}
			
	        public void onProgress(int bytesWritten, int totalSize) {
	        	if(responseHandler != null){
					responseHandler.onProgress(bytesWritten, totalSize);
				}
	        }
	        
	        @Override
	        public void onCancel() {
	        	if(responseHandler != null){
					responseHandler.onCancel();
				}
	        }
	        
	        @Override
	        public void onRetry(int retryNo) {
	        	if(responseHandler != null){
					responseHandler.onRetry(retryNo);
				}
	        }
	        
	        @Override
	        public void onFinish() {
	        	if(responseHandler != null){
					responseHandler.onFinish();
				}
	        }			
		};
		
		// A method byte outside the four constants matches no case, so nothing is sent and no
		// callback fires. DELETE passes no params, so any given params are dropped.
		switch(method){
			case GET:{
				// The sync client runs the request on this thread and invokes the handler
				// callbacks before returning.
				clientSync.get(url, params, handler);
				break;
			}
			case POST:{
				clientSync.post(url, params, handler);
				break;
			}
			case PUT:{
				clientSync.put(url, params, handler);
				break;
			}
			case DELETE:{
				clientSync.delete(url, handler);
				break;
			}
		}
	} 
	
	/**
	 * 指定のURLにアクセス．Finish時にprogressが終わるようにしているので、別途ProgressDailogのfinishを行う必要はない
	 * @param method
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public static void request(byte method, String url, RequestParams params,final ResponseHandler responseHandler){
		//通信状態を確認する
		if(responseHandler != null && responseHandler.getContext() != null){
			if(!Tools.isNetworkConnected(responseHandler.getContext())){
				return;
			}
		}
		
		DebugTools.d(TAG, "Request url = " + url);
		if(params == null){
			params = new RequestParams();
		}
		
		DebugTools.d(TAG, "Request Params = "+params.toString());		
		
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {			
			
			@Override
			public void onStart() {
				if(responseHandler != null){
					responseHandler.onStart();
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				if(responseBody == null || responseBody.length == 0){
					responseBody = "".getBytes();
				}
				
				if(responseHandler != null){
					responseHandler.onSuccess(statusCode, headers, responseBody);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {				
				if(responseHandler != null){
					responseHandler.onFailure(statusCode, headers, responseBody, error);
				}
			}
			
	        public void onProgress(int bytesWritten, int totalSize) {
	        	if(responseHandler != null){
					responseHandler.onProgress(bytesWritten, totalSize);
				}
	        }
	        
	        @Override
	        public void onCancel() {
	        	if(responseHandler != null){
					responseHandler.onCancel();
				}
	        }
	        
	        @Override
	        public void onRetry(int retryNo) {
	        	if(responseHandler != null){
					responseHandler.onRetry(retryNo);
				}
	        }
	        
	        @Override
	        public void onFinish() {
	        	if(responseHandler != null){
					responseHandler.onFinish();
				}
	        }	
		};
		
		// Same dispatch as requestSyncHttp, but the client comes from getClient, so on a thread
		// with a Looper this returns at once and the callbacks arrive later.
		switch(method){
			case GET:{
				getClient().get(url, params, handler);
				break;
			}
			case POST:{
				getClient().post(url, params, handler);
				break;
			}
			case PUT:{
				getClient().put(url, params, handler);
				break;
			}
			case DELETE:{
				getClient().delete(url, handler);
				break;
			}
		}
	}

	// Looperのないスレッドでは同期クライアントを使う
	private static AsyncHttpClient getClient() {
		// Example: on the main thread this returns clientAsync; on a plain new Thread that never
		// called Looper.prepare it returns clientSync, and the request blocks that thread.
		return Looper.myLooper() == null ? clientSync : clientAsync;
	}
	
	/** メソッド**/
	private String mMethod;
	/** URL */
	private String mUrl;
	/** 引数 */
	private RequestParams mParames;
	/** レスポンス */
	private int mResponse;
	/** 戻り値 */
	private String mResponseString;
	
	
	/** 別スレッドで通信し、完了まで待って結果を返す */
	public String requestSync(String method, String url, RequestParams params){
		// method is an HTTP verb name such as "GET", handed to setRequestMethod. The request is
		// passed through these instance fields, so one instance must run one call at a time.
		this.mMethod = method;
		this.mUrl = url;
		this.mParames = params;
		this.mResponse = 0;
		// Reset so that a non-200 response, an exception or an interrupted wait returns null
		// rather than the previous body.
		this.mResponseString = null;
		HttpSynclInnerClass innerClass = getHttpSynclInnerClass();
		Thread childThread = new Thread(innerClass);
		childThread.start();

		try {
			// join makes the worker thread's writes visible here. If the wait is interrupted, the
			// method returns whatever has been set so far, usually null.
			childThread.join();
		} catch (InterruptedException e) {
			DebugTools.e(TAG, "Got exception HttpSync join.", e);
		}
		
		return mResponseString;
	}
	
	
	HttpSynclInnerClass getHttpSynclInnerClass(){
		return new HttpSynclInnerClass();
	}
	
	/** 同期処理 */
	class HttpSynclInnerClass implements Runnable{ 
		@Override
		public void run() {
			DebugTools.d(TAG, "RequestSync url = " + mUrl);
			// params must not be null: toString runs here before the try, and an exception would
			// end the thread with mResponseString still null.
			DebugTools.d(TAG, "Request Params = "+mParames.toString());		
			try {
				// Params always go into the query string, URL-encoded, whatever the method. For
				// example, url "/x" with a="1 2" becomes "/x?a=1+2", and empty params give "/x".
				URL requestUrl = new URL(AsyncHttpClient.getUrlWithQueryString(false, mUrl, mParames));
				HttpURLConnection httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
				httpURLConnection.setAllowUserInteraction(false);
				httpURLConnection.setInstanceFollowRedirects(true);
				httpURLConnection.setRequestMethod(mMethod);
				httpURLConnection.setReadTimeout(Constants.HTTP_TIMEOUT);
				// 接続
				httpURLConnection.connect();
				// HTTP レスポンスを取得
				mResponse = httpURLConnection.getResponseCode();
				// Only a 200 response reads a body; any other code, e.g. 204 or 404, is logged and
				// leaves the result null.
				if (mResponse == HttpURLConnection.HTTP_OK) {
					InputStream in = httpURLConnection.getInputStream();
					StringBuilder sb = new StringBuilder();
					String line = null;
					BufferedReader reader = new BufferedReader(new InputStreamReader(in), 1000);
					// Lines are appended without their line breaks, so a body "a\nb" comes back as
					// "ab".
					for (line = reader.readLine(); line != null; line = reader.readLine()) {
						sb.append(line);
					}
					in.close();
					mResponseString = sb.toString();
				}else{
					DebugTools.d(TAG, "RequestSyncFailed url = " + mUrl + ", response = " + mResponse);
				}
			} catch (IOException e) {
				DebugTools.e(TAG, "Got exception HttpSync.", e);
			}catch (Exception e) {
				DebugTools.e(TAG, "Got exception HttpSync.", e);
			}
			
			synchronized(this){
				notifyAll();
			}
		}
	}
}
