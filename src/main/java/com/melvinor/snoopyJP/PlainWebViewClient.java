/*
 * Handles page events for the plain web view much as the infobar client does. It redirects an
 * information page to an auto page by the number in its URL, and replaces not-found pages and load
 * errors with a plain error page. Only the app-launch marker is intercepted.
 */
package com.melvinor.snoopyJP;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * PlainWebViewクライアント
 *
 */
class PlainWebViewClient extends WebViewClient {	    	
    final InfobarMessageHandler infobar;

    PlainWebViewClient( InfobarMessageHandler infobar ) {
        this.infobar = infobar;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        String title = view.getTitle();
        // A page without a title (null) matches none of these titles. Unlike InfoWebViewClient,
        // nothing here catches a short URL or a missing "infobar"; those throw out of the callback.
        if( ("information".equalsIgnoreCase(title)) ) {
    	 // Information
   		// Informationページを開いたら、今日の日付で始まるフラグメントの位置へ移動させる
        String fullTodayStr = view.getUrl();
        // 日付はurlの末尾5文字の手前8文字から取得する
        String dateString = fullTodayStr.substring( fullTodayStr.length() - 13, 
       		 		fullTodayStr.length() - 5 );
        	 // For a URL ending in infobar_12345678.html, 12345678 parses and 5678 is passed as
        	 // today; non-numeric text cancels only the redirect.
        	 try {
	        	 Integer.parseInt( dateString );
	        	 String todayString = fullTodayStr.substring( fullTodayStr.length() - 9, 
		        		 					fullTodayStr.length() - 5 );
	        	 // The offset comes from the url argument but cuts view.getUrl(); if url lacks
	        	 // infobar, indexOf gives -1 and substring throws.
	        	 String destUrl = fullTodayStr.substring( 0, url.indexOf("infobar") );
	        	 view.loadUrl( destUrl + "infobar_assjp_auto.html?today=" + todayString );
        	 } catch( NumberFormatException ne) {
        		 // 今日の日付にジャンプできないのでそのまま表示
        	 }
        } 
        // Checked even after a redirect was started, because title was read first.
        if( "404 Not Found".equals(title) || "ページが見つかりませんでした".equals(title)){
            String data = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></head>";
            // Unlike the infobar client's error page, this one sets no font size.
            data += "<body>ERROR:ページが表示できません。</body></html>";
	 		view.loadData( data, "text/html; charset=UTF-8", null);
        }
    }

      @Override
      public void onReceivedError(WebView view, int errorCode,
      		String description, String failingUrl) {
        try{
            String data = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></head>";
            data += "<body>ERROR:ページが表示できません。</body></html>";
            view.loadData( data, "text/html; charset=UTF-8", null);
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// The marker is stripped (replaceAll reads it as a regular expression, but it has no
    	// special characters) and the rest is opened with an ACTION_VIEW intent. Every other URL,
    	// the close marker included, is left to the web view.
    	if (url.indexOf("snoopyiosjumpurl") >= 0 ) {
    		Uri uri = Uri.parse(url.replaceAll("snoopyiosjumpurl",""));
    		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
    		infobar.activity.startActivity( intent );
    	} else {
			return false;
    	}
		// Reached only after the intent starts, and tells the web view not to load the URL.
		return true;
	}
}
