/*
 * Runnable that sends one fire-and-forget GET for a behaviour report. The URL is built in the
 * constructor, so later changes to the params map are not sent. The response body is ignored and a
 * non-200 status is only logged.
 */
package com.melvinor.appwidget;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class RequestTask implements Runnable {

  private final String url;
  final AppWidgetClient owner;

  public RequestTask(AppWidgetClient owner, String request, Map params) {
    this.owner = owner;
    this.url = AppWidgetClient.buildUrl(request, params);
  }
  
  @Override
  public void run() {
    // execute HTTP GET request
    HttpClient httpclient = new DefaultHttpClient();
    AppWidgetClient.logInfo("CRAM: "+url);
    HttpGet httpget = new HttpGet(url);
    HttpResponse response;
    
    try {
      response = httpclient.execute(httpget);
    }
    catch (Exception ex) {
      AppWidgetClient.logInfo("CRAM Error Execute: "+ex.getMessage()+"   URL:"+url);
      // On failure the thread simply ends; enqueueRequest prunes it once it is no longer alive.
      return;
    }
    
    int sc = response.getStatusLine().getStatusCode();
    if (HttpStatus.SC_OK != sc) {
      AppWidgetClient.logInfo("CRAM Status: "+sc+"   URL:"+url);
    }
    httpclient.getConnectionManager().shutdown();
    synchronized (owner.pendingRequests) {
      owner.pendingRequests.remove(this);
    }
  }

}
