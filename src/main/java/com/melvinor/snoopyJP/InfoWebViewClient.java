/*
 * Handles page events for the infobar web view. An information page is redirected to an auto page
 * anchored at a number taken from its URL, and not-found pages and load errors are replaced with a
 * fixed error page. Two URL markers are intercepted: one launches an external view and the other
 * closes the fixed web view.
 */
package com.melvinor.snoopyJP;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// WebViewClientを拡張
class InfoWebViewClient extends WebViewClient {	    	
    final InfobarMessageHandler infobar;

    InfoWebViewClient( InfobarMessageHandler infobar ) {
		this.infobar = infobar;
	}
	 @Override
	 public void onPageFinished(WebView view, String url) {
	     String title = view.getTitle();
	     // Any exception in the redirect is printed and the page stays as loaded, for example a
	     // URL shorter than 13 characters, or one where indexOf("infobar") returns -1.
	     try {
	    	 
	     // A page without a title (null) matches none of these titles.
	     if( ("information".equalsIgnoreCase(title) )) {
	    	 // Information
    		// Informationページを開いたら、今日の日付で始まるフラグメントの位置へ移動させる
	         String fullTodayStr = view.getUrl();
	         // 日付はurlの末尾5文字の手前8文字から取得する
	         String dateString = fullTodayStr.substring( fullTodayStr.length() - 13, 
	        		 fullTodayStr.length() - 5 );
	         // For a URL ending in infobar_12345678.html, the eight characters before .html are
	         // 12345678, which parse, and the last four, 5678, become the today parameter;
	         // non-numeric text throws and skips the redirect.
	         try {
	        	 Integer.parseInt( dateString );
	        	 String todayString = fullTodayStr.substring( fullTodayStr.length() - 9, 
		        		 fullTodayStr.length() - 5 );
	        	 // The cut index comes from the url argument but is applied to view.getUrl(), so
	        	 // both must place infobar at the same offset; the kept prefix ends just before
	        	 // it.
	        	 String destUrl = fullTodayStr.substring( 0, url.indexOf("infobar") );
	        	 view.loadUrl( destUrl + "infobar_assjp_auto.html?today=" + todayString );
	         } catch( NumberFormatException nfe) {
	        	 // 今日の日付にジャンプできないのでそのまま表示
	         }
	     } 
	     } catch( Exception ex ){
	    	 ex.printStackTrace();
	     }
	     // Checked even after a redirect was issued, because title was read before it.
	     if( "404 Not Found".equals(title) ||
	    		 "ページが見つかりませんでした".equals(title)){	    	 
	 			String data = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></head>";
	 			data += "<body><font size=\"5\">ERROR:ページが表示できません。</font></body></html>";
	 			view.loadData( data, "text/html; charset=UTF-8", null);

	     }
	 }
	 
	 @Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		 try {
			 String data = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"></head>";
			 data += "<body><font size=\"5\">ERROR:ページが表示できません。</font></body></html>";
			 view.loadData( data, "text/html; charset=UTF-8", null);
		 }catch(Exception e) {e.printStackTrace();};
	}

	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = null;
	
					//アプリ起動
					if (url.indexOf("snoopyiosjumpurl") >= 0 ) {
						// replaceAll takes a regular expression, but this marker has no special
						// characters, so every occurrence is removed literally and the rest goes
						// to whatever app handles ACTION_VIEW for it.
						Uri uri = Uri.parse(url.replaceAll("snoopyiosjumpurl",""));
						intent = new Intent(Intent.ACTION_VIEW, uri);
						infobar.activity.startActivity(intent);
						return true;

					} else if(url.indexOf("snoopyadjp://snoopyadjp") >= 0){
						//ＷＥＢ表示画面を閉じる

						if ( SnoopysStreetFairActivity.fixWebView != null ) {
							// The close marker is consumed only while a fixed web view exists;
							// otherwise control reaches return false and the web view tries to
							// load it itself.
							CC_Android.fromNative_HideFixWebView(0, 0, true);
							return true;
						}
					}
				
				return false;
			}	    		    	    	
		}
