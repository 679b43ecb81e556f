/*
 * Base callback target for HttpUtil: each method logs its event, and onStart and onFinish open and
 * close an optional blocking "loading..." dialog on the given context. Subclasses override the
 * callbacks; an override of onStart or onFinish that skips super changes the dialog handling.
 */
package net.daldanor.sdk.http;

import android.app.ProgressDialog;
import android.content.Context;

import net.daldanor.sdk.util.DebugTools;

import org.apache.http.Header;

public class ResponseHandler {
	/**
	 * Built from the runtime class, so subclasses log under their own name.
	 */
	private final String TAG = "[ORCA] " + getClass().getName();
	
	private ProgressDialog progressDialog = null;
	private Context mContext;
	private boolean showDialog;
	
	public ResponseHandler(Context context,boolean showDialog){
		this.mContext = context;
		this.showDialog = showDialog;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public void onStart(){
		DebugTools.v(TAG, "Called [onStart]");
		// Clears any dialog left from an earlier request before opening a new one, so at most one
		// is held.
		cancelProgress();
		if(showDialog){
			showProgress();
		}
	}
	
	public void onSuccess(int statusCode, Header[] headers,byte[] responseBody){
		if(responseBody == null){
			responseBody = new byte[0];
		}
				
		DebugTools.d(TAG, "onSuccess statusCode = "+statusCode+", responseBody length = "+responseBody.length+", response:\n"+new String(responseBody));
	}
			
	public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error){
		if(responseBody == null){
			responseBody = new byte[0];
		}
		
		DebugTools.d(TAG, "onFailure statusCode = "+statusCode+", responseBody length = "+responseBody.length+", error message:\n"+error.getMessage());
	}
			
    public void onProgress(int bytesWritten, int totalSize){    	
    	// Skips totals of 1 or less. Example: 512 of 2048 bytes logs 25%, 0.5 kb and 2.0kb.
    	if(totalSize > 1){
    		DebugTools.d(TAG, "onProgress complete "+((int) (100.0F * bytesWritten / totalSize))+"% bytesWritten = "+(bytesWritten / 1024.0F)+" kb, totalSize = "+(totalSize / 1024.0F)+"kb");
    	}
    }
	        
    public void onCancel(){
    	DebugTools.d(TAG, "Called [onCancel]");
    }
    
    public void onRetry(int retryNo){
    	DebugTools.d(TAG, "Called retryNo = "+retryNo);
    }
   
    public void onFinish(){
    	DebugTools.d(TAG, "Called [onFinish]");
    	cancelProgress();
    }
    
    private void showProgress(){
    	cancelProgress();

    	progressDialog = new ProgressDialog(mContext);
    	progressDialog.setMessage("loading...");
    	progressDialog.setCancelable(false);
    	progressDialog.show();
    }
    
    /**
     * Sets the field to null after cancel, so repeated calls do nothing.
     */
    private void cancelProgress(){
    	if(progressDialog != null){
    		progressDialog.cancel();
    		progressDialog = null;
    	}
    }
}
