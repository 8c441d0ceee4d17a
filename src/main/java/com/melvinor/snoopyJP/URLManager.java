/*
 * Performs the game's network work: checking connectivity, fetching a text info bar and handing
 * its fields to the activity, downloading data into native callbacks, and sending GET or multipart
 * POST requests. sendServerRequest reports each outcome to native code through
 * NewRequestServerCallback. Each request method first calls isNetworkConnected, which also writes
 * SnoopysStreetFairActivity.networkConnected. loadInfoBar and downloadToCallback open their own
 * HttpURLConnection and disconnect it in finally. sendServerRequest uses the shared
 * SnoopysStreetFairActivity.httpClient, a client of the kind createHttpClient builds.
 */
package com.melvinor.snoopyJP;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

class URLManager {
	private Context context;
	private final String filesDir; 
	
	
	/**
	 * The connectivity check here only refreshes the shared networkConnected flag; its return
	 * value is not kept.
	 */
	URLManager(Context c) { 
       this.context = c; 
       this.filesDir = this.context.getFilesDir().toString(); 
       isNetworkConnected(c);
	}

	/**
	 * Replaces the context used by later connectivity checks and post-file lookups; filesDir keeps
	 * the value captured at construction.
	 */
	void setContext(Context c) {
		this.context = c;
	}
	
	/**
	 * The connection manager is thread-safe, so one client can serve requests from several
	 * threads. Connect and socket timeouts are both 8000 ms, and http and https are registered on
	 * ports 80 and 443. Being static synchronized, concurrent calls build their clients one at a
	 * time.
	 */
	public static synchronized DefaultHttpClient createHttpClient() {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 8000);
		HttpConnectionParams.setSoTimeout(params, 8000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params,"Snoopy/1.22.70");
		
			final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		final ClientConnectionManager manager =  new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(manager, params);
	}
	
	/**
	 * Reads the resource line by line and joins the lines with no separator, so line breaks are
	 * lost; e.g. a body of "a\nb" becomes "ab". Any failure is logged and returns an empty string,
	 * so an empty result means either an empty body or an error.
	 */
	public static String fetchText( String url )  
	{ 
		String str="";
		StringBuffer sb = new StringBuffer();
	  try{ 
	    URL text = new URL(url);  
	    BufferedReader in = new BufferedReader(new InputStreamReader(text.openStream()));  
	    while( ( str = in.readLine()) != null ) 
	    { 
	      sb.append(str); 
	    } 
	    in.close();
	    return sb.toString(); 
	  } 
	  catch(Exception e) 
	  { 
	    Log.e("HttpRequest="+url,e.toString());
	  } 
	  return ""; 
	} 
	
	/**
	 * Native entry points; each takes the byte array plus the count of bytes the native side
	 * should use.
	 */
	public static native void LoadedBannerTextureCallback(byte[] xml, int size);	
	public static native void NewRequestCallback(byte[] xml, int size);
	/**
	 * Receives the success flag, the payload and its length, the request id, and the pointer
	 * exactly as passed to sendServerRequest.
	 */
	public static native void NewRequestServerCallback(boolean success, byte[] xml, int size, int whichURL, long pointer);
	
	
	/**
	 * Downloads a text file with one field per line and posts its twelve fields to the activity in
	 * a Bundle. A field keeps its default, e.g. width 160 or height 240, when the response has too
	 * few lines or a name=value line has no value. With no network, a non-200 status, or a parse
	 * or I/O error, nothing is posted.
	 */
	public void loadInfoBar( String csv_url  ) { 
		HttpURLConnection ucon = null;
		try 			
		{ 
			if (!isNetworkConnected(context)) { 
				Log.d("INFOBAR","Internet IS NOT CONNECTING!");									
				return; 
			} 
			URL url = new URL(csv_url); 
			long startTime = System.currentTimeMillis(); 
			Log.d("INFOBAR","URL: " + csv_url); 
			ucon = (HttpURLConnection) url.openConnection(); 
			ucon.setRequestMethod("GET"); 
			ucon.connect(); 
			
			InputStream is = null; 
			int responseCode = ucon.getResponseCode(); 
			if (responseCode == HttpURLConnection.HTTP_OK) { 
				Log.d("INFOBAR","HTTP_OK");
				is = ucon.getInputStream();
				if (is != null) {
					BufferedReader r = new BufferedReader(new InputStreamReader(is)); 
					Log.d("INFOBAR","r = " + r.toString());
					
					
					String inputLine;
					String textField="";
					String tapURL="";
					boolean disp_index=false;
					boolean pause=false;
					int   dayCount=100;						
					int    width=160; 
					int    height=240;
					int    x = 50;
					int    y = 50;
					boolean enableflag=false;
					String open="";
					String imageURL="";
					
					inputLine = r.readLine();
					// each line of the response holds one field, in a fixed order
					int i = 0;
					while(inputLine != null) {
						Log.d("INFOBAR","inputLine = " + inputLine);
						// The line index picks the field; lines after index 11 are read but
						// ignored.
						switch(i) {
						case 0:					
							// A line that is not an integer throws NumberFormatException, which
							// fails the whole bar as an IOException does.
							int en = Integer.valueOf(inputLine);
							enableflag = false;
							if (en==1) enableflag = true;
							break;
						case 1:						
							textField = inputLine;
							break; 
						case 2:						
							tapURL = inputLine;
							break;
						case 3:												
							disp_index=false;
							
							String[] nameValue = inputLine.split("=",0);
							if (nameValue.length>=2)
							{						
								int pause_flag = Integer.valueOf(nameValue[1]);
								if (pause_flag == 1)
								{
									disp_index = true;
								}
							}
							
							break;
						case 4:						
							pause=false;
							
							String[] pause_value = inputLine.split("=",0);
							if (pause_value.length>=2)
							{						
								int pause_flag = Integer.valueOf(pause_value[1]);
								if (pause_flag == 1)
								{
									pause = true;
								}
							}
							
							break;
						case 5:												
							String []elem = inputLine.split("=",0);
							if (elem.length>=2)
							{
								
								dayCount = Integer.valueOf(elem[1]);
							}
							break;	
							
						case 6:												
							String []elem6 = inputLine.split("=",0);
							if (elem6.length>=2)
							{								
								width = Integer.valueOf(elem6[1]);
							}
							break;							
							
						case 7:												
							String []elem7 = inputLine.split("=",0);
							if (elem7.length>=2)
							{								
								height = Integer.valueOf(elem7[1]);
							}
							break;
							
						case 8:												
							String []elem8 = inputLine.split("=",0);
							if (elem8.length>=2)
							{								
								x = Integer.valueOf(elem8[1]);
							}
							break;
						case 9:												
							String []elem9 = inputLine.split("=",0);
							if (elem9.length>=2)
							{								
								y = Integer.valueOf(elem9[1]);
							}
							break;
						case 10:												
							String []elem10 = inputLine.split("=",0);
							if (elem10.length>=2)
							{								
								imageURL = elem10[1];
							}
							break;
						case 11:												
							String []elem11 = inputLine.split("=",0);
							if (elem11.length>=2)
							{								
								open = elem11[1];
							}
							break;
						}						
						inputLine = r.readLine();
						i++;
					}
					
					
					
					
					is.close();			
					
					long endtime = System.currentTimeMillis();				
					// Integer division gives whole seconds; e.g. 2500 ms logs 2.
					Log.d("INFOBAR","download ready in" 
							+ ((endtime - startTime) / 1000) + " sec"); 
					
					// Fields not set from the response go out with their defaults above, e.g.
					// daycount 100. The bundle is handed to runSystemThread with the fixed code
					// 13051.
					Bundle b = new Bundle();
					b.putBoolean("enableflag", enableflag);
					b.putString("text", textField);
					b.putString("tapURL", tapURL);
					b.putBoolean("dispflag", disp_index);
					b.putBoolean("pause", pause);					
					b.putInt("daycount", dayCount);
					b.putInt("width", width);
					b.putInt("height", height);
					b.putInt("x", x);
					b.putInt("y", y);
					b.putString("imageURL", imageURL);
					b.putString("open", open);
					SnoopysStreetFairActivity.runSystemThread(13051, b);
					
					return;
				} else { 
					Log.d("INFOBAR","COULD NOT GET THE STREAM");
				} 
			} else 
			{ 
				Log.d("INFOBAR","COULD NOT OPEN HTTP");
			} 
		}  
		catch (IOException | NumberFormatException e) 
		{ 
			Log.d("INFOBAR","Error: " + e);
		}
		finally
		{
			// Runs on every exit, including the return after posting. ucon is still null when the
			// network check returned early.
			if (ucon != null) {
				ucon.disconnect();
			}
		}
		
		
	}

	
	
	
	
	
	
	
	
	/**
	 * Fetches csv_url and, depending on DoWhat, passes the body to a native callback. 0 fetches
	 * the URL a second time as text for LoadedBannerTextureCallback. 1 sends the whole body with a
	 * trailing zero byte. 2 sends only the first line. 3 only logs. Any other value reads nothing
	 * and just closes the stream.
	 */
	public void downloadToCallback(String csv_url, int DoWhat, byte[] data ) {
		HttpURLConnection ucon = null;
		try 
		{ 
			if (!isNetworkConnected(context)) { 
				Log.d("DownloadURL","Internet IS NOT CONNECTING!");									
				return;
			}										
			URL url = new URL(csv_url); 
			long startTime = System.currentTimeMillis(); 
			Log.d("URLManager","URL: " + csv_url); 
			ucon = (HttpURLConnection) url.openConnection(); 
			ucon.setRequestMethod("GET"); 
			ucon.connect(); 									
			int i = 0;
			int DATA_EOF = -1;			
							
			InputStream is = null; 
			int responseCode = ucon.getResponseCode(); 
			if (responseCode == HttpURLConnection.HTTP_OK) { 
				Log.d("URLManager","HTTP_OK");
				is = ucon.getInputStream();
				if (is != null) {
					Log.d("URLManager","STREAM IS OK DoWhat="+DoWhat);
					switch(DoWhat) {
						case 0: 					
						{	
							Log.d("URLManager","Get Texture To Buffer="+csv_url);
							// Case 0 leaves the open stream unread and makes a second request
							// through fetchText. The callback gets the full array but a size of at
							// most 2000; e.g. a 5000-byte body passes size 2000.
							String body =fetchText(csv_url);
							int n = body.length();
							byte[] b = body.getBytes();
							Log.d("LoadedCallback", "Downloaded=" + n);
							LoadedBannerTextureCallback (b,Math.min(b.length, 2000));   
							is.close();
							// Returning here skips the timing log below, but finally still
							// disconnects.
							return; 
						}
						case 1: 					
						{	
							int read = 0;
							int datcnt=0;															
							StringBuffer url_data=new StringBuffer("");
							
							
							// Reads one byte at a time and stores each as a char holding a value
							// from 0 to 255, so the cast back to byte below restores the original
							// byte.
							while( ((read =  is.read())!= DATA_EOF) ) {								
								url_data.append((char)read);
								datcnt++;
							}					

							Log.d("URLManager", "Loaded Data ="+datcnt);

							Log.d("URLData", url_data.toString());
														
							ByteArrayBuffer baf = new ByteArrayBuffer(0);
							for (i=0;i<datcnt;i++) {
								baf.append((byte)url_data.charAt(i));
								Log.d("ConvertChar="+i,""+url_data.charAt(i));
							}							
							// terminate the data for the native side
							baf.append(0);
					        byte[] cdata = baf.toByteArray();							        
					      
					        // The array is datcnt + 1 bytes long but the size passed is datcnt, so
					        // the zero terminator sits just past the reported length; e.g. 10
					        // bytes read give an 11-byte array and size 10.
					        NewRequestCallback(cdata,datcnt);
							break;		
					}
						case 2:
						{
							BufferedReader in = new BufferedReader(new InputStreamReader(is)); 
							// An empty body makes readLine return null: its first line is empty.
							String inputLine = in.readLine(); 
							if (inputLine == null) {
								inputLine = "";
							}
					
							Log.d("StreamReader",inputLine);
								
							byte[] lineBytes = inputLine.getBytes();
							// New arrays are zero-filled, so the extra slot leaves a trailing
							// zero. Here the size passed includes that zero, unlike case 1; e.g.
							// the line "OK" gives 3 bytes and size 3.
							byte[] lineData = new byte[lineBytes.length + 1];
							System.arraycopy(lineBytes, 0, lineData, 0, lineBytes.length);
							NewRequestCallback(lineData, lineData.length);
							
							break;
					}
						case 3:
						{
							Log.d("URLManager","Downloading a Picture into image buffer");
							break;
					}
					
					}

					is.close();			
					
				} else { 
					Log.d("URLManager","COULD NOT GET THE STREAM");
				} 
			} else 
			{ 
				Log.d("URLManager","COULD NOT OPEN HTTP");
			} 
		
		
			// Reached on every path that did not return from case 0, including a non-200 status.
			long endtime = System.currentTimeMillis();				
			Log.d("URLManager","download ready in" 
					+ ((endtime - startTime) / 1000) + " sec"); 
		
		}  
		catch (IOException e) { 
			Log.d("URLManager","Error: " + e);
		} 				
		finally {
			if (ucon != null) {
				ucon.disconnect();
			}
		}
	}
	
	

	/**
	 * Every branch below ends with exactly one NewRequestServerCallback.
	 */
	public void sendServerRequest(final String whichURL, final String data, int whichRequest, long pointer, int post)
	{	
		// Holds the multipart part name, which is chosen from whichRequest. With post 1, an
		// unlisted request id fails at once.
		String postBody;
		
		Log.e("savedataoutputstream","new request: start post:"+String.valueOf(post)+"  pointer:"+
		String.valueOf(pointer)+"  whichURL:"+whichURL+"  query:"+data);
		
	 
		   // When offline, the request fails at once without touching data.
		   if(isNetworkConnected(context))
			{
			   Log.e("savedataoutputstream","Internet Is Connected");
							
				
				Log.e("savedataoutputstream","Passed QUERY: "+data+" Callback="+whichRequest);
				// 1 uploads the saved post file, anything else is a plain GET
				if (post==1)
				{
					// Each id maps to a part name; e.g. request 110 uploads post_110.dat as part
					// am_body.
					switch (whichRequest)
					{
					case 108:
					case 109:
					case 110:
					case 111:
					case 112:
					case 113:
						postBody="am_body";
						break;
					case 103:
					case 104:
					case 105:
					case 129:
						postBody="af_body";
						break;
					case 120:
						postBody="sbsg_body";
						break;
					case 102:
					case 127:
						postBody="gap_body";
						break;							
					default:
						Log.e("savedataoutputstream","incorrect case in post:"+whichRequest);
						NewRequestServerCallback(false,null,0,whichRequest,pointer);
						return;						
					}					
			
					Log.e("savedataoutputstream","new request: post");
					
					// Escapes only spaces and angle brackets; e.g. "a b<c>" becomes
					// "a%20b%3cc%3e". data holds the whole target URL, not just a query string.
					String query = data.replace(" ","%20");
					query = query.replace("<","%3c");
					query = query.replace(">","%3e");
					
					// The upload body is read from a file in the app files directory named after
					// the request id, e.g. post_102.dat. If it is missing, the request fails
					// without any network call.
					String postName="post_"+String.valueOf(whichRequest)+".dat";
					File postFile = new File(context.getFilesDir(), postName);
					if (!postFile.exists())
					{
						Log.d("SaveDataOutputStream", postName + " is not found.");						
						NewRequestServerCallback(false,null,0,whichRequest,pointer);
					}
					else
					{
						Log.d("SaveDataOutputStream", postName + " is found.");						
						try
						{
							// This second pass changes nothing, since the first already replaced
							// spaces and brackets and "%" itself is not escaped.
							String w = query.replace(" ","%20");
							w = w.replace("<","%3c");
							w = w.replace(">","%3e");								   
							HttpPost reqEntry=new HttpPost(w);
							
							Log.e("SaveDataOutputStream","PHASE1");
							if (SnoopysStreetFairActivity.httpClient!=null && reqEntry!=null) 
							{
								Log.e("SaveDataOutputStream","ABOUT TO GET NEW FILEBODY");
								FileBody bin = new FileBody(postFile, postBody, "application/octet-stream","UTF-8");	
								Log.e("SaveDataOutputStream","MADE IT PAST FILEBODY");
								if (bin == null)
								{
									Log.d("BAD FILEBODY", "FOR UPLOAD..ABORT");
									NewRequestServerCallback(false,null,0,whichRequest,pointer);
								} else
								{
									// STRICT mode builds the multipart body using the standard
									// MIME format.
									MultipartEntity reqEnt=new MultipartEntity(HttpMultipartMode.STRICT);										
									Log.e("SaveDataOutputStream","MultipartEntity");
									if (reqEnt == null) {
										Log.e("SaveDataOutputStream","FOR UPLOAD..");
										NewRequestServerCallback(false,null,0,whichRequest,pointer);
									} else
									{
										Log.e("SaveDataOutputStream","reqEntry has entity");
										reqEnt.addPart(postBody, bin);

										reqEntry.setEntity(reqEnt);
																	
										Log.e("SaveDataOutputStream","PHASE3");
										// Uses the client shared by the activity. The POST is
										// a success when its status is 2xx.
										HttpResponse response = SnoopysStreetFairActivity.httpClient.execute(reqEntry);	
										Log.e("SaveDataOutputStream","PHASE3_1");
										HttpEntity respEntity = response.getEntity();
										Log.e("SaveDataOutputStream","PHASE3_2");

										if (respEntity!= null)
										{
											Log.e("SaveDataOutputStream","is "+respEntity.getContentLength());
											// EntityUtils.toString reads the response body to the
											// end; the text is only logged and is not passed to
											// the callback.
											Log.e("SaveDataOutputStream",EntityUtils.toString(respEntity));
										}
										// Success is any 2xx, e.g. 201 / 100 = 2, while 302 gives
										// 3 and counts as a failure. No body is passed back for
										// uploads.
										NewRequestServerCallback(response.getStatusLine().getStatusCode() / 100 == 2,null,0,whichRequest,pointer);
										Log.e("SaveDataOutputStream","PHASE4");	
									}		
								}
							}
							else {
								Log.e("SaveDataOutputStream","FOR UPLOAD...ABORT");
								NewRequestServerCallback(false,null,0,whichRequest,pointer);
							}
						} catch (Throwable e) //catch all errors
						{
							// Any error during the upload, thrown or not, ends in the single
							// failure callback below.
							Log.e("savedataoutputstream","throwable:"+e.toString());
							Log.e("savedataoutputstream","throwable:"+e.getMessage());
							NewRequestServerCallback(false,null,0,whichRequest,pointer);
						}
					}
				}
				else
				{
					Log.e("savedataoutputstream","new request: get");
					String query;
					int statusCode;
					try
					{
						Log.d("REQUEST DATA QUERY IS",data);
						// As in the POST branch, data is the full URL and only spaces and angle
						// brackets are escaped.
						query = data.replace(" ","%20");
						query = query.replace("<","%3c");
						query = query.replace(">","%3e");							
						
						HttpGet httpGet = new HttpGet(query);
						Log.d("HTTPGET","ACQUIRED");
						if  (httpGet== null)
						{
							Log.d("HTTP GET", "FAILED!!!! Bad!!!");
							NewRequestServerCallback(false,null,0,whichRequest,pointer);
						}
						else
						{						
							Log.d("HTTPCLIENT","ACQUIRED");
							if (SnoopysStreetFairActivity.httpClient == null) {
								Log.d("HTTPCLIENT","is null, Bad!!!");
								NewRequestServerCallback(false,null,0,whichRequest,pointer);								
							}
							else
							{
								Log.d("HTTPCLIENT","EXECUTE-PRE");
								HttpResponse response = SnoopysStreetFairActivity.httpClient.execute(httpGet);
								Log.d("HTTPCLIENT","EXECUTE-POST");
								if ( response == null )
								{
									Log.d("RESPONSE TO CLIENT", "is null, Bad!!!");
									NewRequestServerCallback(false,null,0,whichRequest,pointer);
								}
								else
								{	
									StatusLine statusline = response.getStatusLine();
									if (statusline == null)
									{
										Log.d("RESPONSE Statusline", "is null, Bad!!!");
										NewRequestServerCallback(false,null,0,whichRequest,pointer);
									}
									else
									{
										statusCode = statusline.getStatusCode();
										// Only exactly 200 counts here; other 2xx codes such as
										// 204 take the failure path, unlike the POST branch.
										if (statusCode == HttpStatus.SC_OK) {
											int size;
											Log.d(" Statuscode","is ok..SC_OK");
																		
											ByteArrayOutputStream out = new ByteArrayOutputStream();
												if (out == null)
												{
													Log.d("Output Stream", "is null, Bad!!!");
													NewRequestServerCallback(false,null,0,whichRequest,pointer);
												}
												else
												{	
													// writeTo copies the whole entity into memory, so
													// size is the full body length passed with the
													// buffer.
													response.getEntity().writeTo(out);	
													size = out.size();
													
													byte[] buffer = new byte[size];
													if (buffer == null) {
														Log.d("byte buffer",  "is null, Bad!!!");
														NewRequestServerCallback(false,null,0,whichRequest,pointer);
													}
													else
													{
														// toByteArray returns a new array of the same size,
														// which replaces the one allocated above.
														buffer = out.toByteArray();
														out.close();
														
														Log.d("BYTEARRAYOUTPUTSTREAM DOWNLOAD","="+size);												
														Log.d("Server","Activity: callback="+String.valueOf(whichRequest)+" size="+String.valueOf(size)+" buffer="+buffer.toString());
														NewRequestServerCallback(true, buffer, size, whichRequest, pointer); 
													}
												}
										} else {
											// Any status other than 200 goes to the catch below
											// and is reported as a failure. Its body is read off
											// first, which frees the pooled connection.
											if (response.getEntity() != null) {
												response.getEntity().consumeContent();
											}
											throw new IOException(statusline.getReasonPhrase() );
										}																				
									}
								}
							}
						}
					} catch (Exception e) 
					{
						// Covers I/O errors, a URL that HttpGet rejects with
						// IllegalArgumentException, and the IOException thrown above for a non-200
						// status.
						Log.e("log_tag", "Error in http connection: "+e.toString());
						e.printStackTrace();
						NewRequestServerCallback(false,null,0,whichRequest,pointer);			
					}
				}				
			}
			else
			{				
				Log.e("savedataoutputstream","Internet IS NOT CONNECTING!");
				NewRequestServerCallback(false,null,0,whichRequest,pointer);
			}
		}
		
/**
 * Returns true only when an active network exists and is connected; roaming makes no difference to
 * the result. It also writes the result to SnoopysStreetFairActivity.networkConnected, so every
 * request method refreshes that shared flag as a side effect.
 */
public boolean isNetworkConnected(Context c) {
			
		ConnectivityManager mgr = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		 boolean result= false;

		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info == null) {
			SnoopysStreetFairActivity.networkConnected = false;
		} else {
			if (!info.isConnected()) {
				SnoopysStreetFairActivity.networkConnected = false;				
				result = false;
			} else {
				if (info.isRoaming()) {
					SnoopysStreetFairActivity.networkConnected = true;
					result = true;
				} else {
					SnoopysStreetFairActivity.networkConnected = true;
					result = true;
				}
			}
		}
		return result;
	}
}
