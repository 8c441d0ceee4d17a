/*
 * Performs one HTTP GET on a background thread to a given address with device and version query
 * parameters, and joins every response line into one string. A failure is recorded in a
 * DownloadError with a stage code showing how far the request got. Callers read getResponse and
 * getResult after the task completes.
 */
package com.melvinor.snoopyJP;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * PHPにリクエストするAsyncTask
 */
public class PhpRequestTask extends AsyncTask { 

    @Override
    protected void onPreExecute(){
    }
    /**
     * Returns true in every case, so success must be judged from getResult, not from this value.
     */
    protected Boolean requestInBackground( Void... _nullVar ){ 
    	    	
        HttpURLConnection con = null;
        try{
        	// URL作成
        	String sPathStr = url + "?device=iPhone4&version=v" + version;
        	
            // Each stage code marks the step about to run: 3001 parsing the URL, 3002 opening,
            // 3003 getting the stream, 3004 reading, 3005 closing. An error stores the last code
            // reached.
            stage = "3001";   
            // This local url shadows the field; the path above was built from the field before
            // this declaration.
            URL url = new URL( sPathStr );
            // 通信明示
            stage = "3002";
            con = (HttpURLConnection)url.openConnection();
            con.setDoOutput( false );
            
            Log.d( logTag, con.getURL().toString() );
            
            stage = "3003";
            BufferedReader br = new BufferedReader( new InputStreamReader( con.getInputStream() ) );
            String data;
            stage = "3004";
            while( (data = br.readLine()) != null ){
            	Log.d( logTag, "data=" + data );
            	// Line breaks are dropped, so lines a and b give ab.
            	response += data;
            }
            stage = "3005";
            br.close();
            
        // エラー処理
        }catch( ProtocolException e ){
        	result.setError( stage, 2, "ProtocolException : " + e.getMessage() );
		}catch( MalformedURLException e ){
			result.setError( stage, 2, "MalformedURLException : " + e.getMessage() );
		}catch( IOException e ){
			result.setError( stage, 2, "IOException : " + e.getMessage() );
		}finally{
			// Disconnects whether the read succeeded or threw.
			if( con != null ){
				con.disconnect();
			}
		}

        return true;
    }
    
    public String getResponse(){
    	return response;   	
    }
    
    /**
     * Empty hook called on the UI thread with the value requestInBackground returned.
     */
    protected void onRequestDone( Boolean result ){ 
    }
    
	@Override
	protected Object doInBackground(Object... params) {
		return requestInBackground();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onRequestDone((Boolean) result);
	}

    /**
     * Starts empty rather than null, so getResponse gives an empty string when nothing was read.
     */
    private String response = "";

    private final String logTag = "AsyncPhpRequest";
	private String stage="0000";
    
	private DownloadError result;
    
    private String url = null;
    private String version = null;
	public PhpRequestTask(String _pathStr, String _ver) {
		url = _pathStr;
		version = _ver;
		result = new DownloadError();
	}
	

	public DownloadError getResult(){
		return result;
	}
    
}
