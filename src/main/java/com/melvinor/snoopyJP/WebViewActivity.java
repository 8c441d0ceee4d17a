/*
 * Shows a full-screen landscape WebView for either the bundled help page or a page loaded by POST,
 * with the tab bar shown only for help. The static setLaunchURL and setLaunchURLData choose the
 * target before the activity starts, and onCreate reads them once. If launchURL equals helpURL, it
 * loads help and wires the Help and About tabs and the back button. Otherwise it posts
 * launchURLData to launchURL and hides the bar. setLaunchURL clears created and launchIndex, and
 * onCreate sets created again at its end.
 */
package com.melvinor.snoopyJP;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class WebViewActivity extends Activity {
	/**
	 * Defaults to the help page, so without a setLaunchURL call the activity opens in help mode.
	 */
	public static String launchURL         = "file:///android_asset/html/Snoopys_Street_Fair_Help_Page.html";
	public static String launchURLData     = "test=test"; 
	public static String helpURL        = "file:///android_asset/html/Snoopys_Street_Fair_Help_Page.html";	 
	public static boolean created = false; 
	public static int launchIndex = 0;
	
	/**
	 * Also clears created and launchIndex. onCreate sets created back to true, so the flag shows
	 * whether a view has been built since the last URL change.
	 */
	public static void setLaunchURL(String newURL)
	{
		Log.e("SHOW RANK java", "setLaunchURL:"+newURL);
  		launchURL=newURL;
  		WebViewActivity.created = false;
  		WebViewActivity.launchIndex = 0;
	}
	public static void setLaunchURLData(String newData)
	{
		Log.e("SHOW RANK java", "setLaunchURLData:"+newData);
		launchURLData = newData;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);         
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.webview_layout);
        
        Log.e("SHOW RANK java", "WebViewActivity:lauch "+launchURL);
        Log.e("SHOW RANK java", "WebViewActivity:data "+launchURLData);
        boolean isHelp = false;
        WebView wv = new WebView(this);
                              
        // Exact string comparison: any other URL takes the POST branch, even one that names the
        // same file another way.
        if (launchURL.compareTo(helpURL)==0)
        {
           wv.loadUrl(helpURL); // load a web page in a WebView
           Log.e("SHOW RANK java", "View Help page");           
           isHelp = true;
        }
        else
        {       	
           wv.setBackgroundResource(0);
           wv.setBackgroundColor(android.R.color.transparent);   
           Log.e("SHOW RANK java", "View Rank page"); 
           // postUrl sends the bytes of launchURLData as the request body, e.g. the default
           // "test=test", encoded with the platform charset.
           wv.postUrl(launchURL,launchURLData.getBytes()); // load a web page in a WebView
        }
                                   
              
        
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setUserAgentString(SnoopysStreetFairActivity.userAgent);
                      
        RelativeLayout mainLayout = (RelativeLayout) this.findViewById(R.id.webViewLayout);
        Log.d("WebViewActivity", "mainLayout " + mainLayout);
        // The WebView is added after the layout's existing children, so the button bar must be
        // brought back to the front to stay above it.
        mainLayout.addView(wv);
        RelativeLayout buttonBar = (RelativeLayout) this.findViewById(R.id.relativeLayout1);
        mainLayout.bringChildToFront(buttonBar);
        setContentView(mainLayout);
        
        ImageButton backButton = (ImageButton) this.findViewById(R.id.backArrowBtn1);
        backButton.setOnClickListener(new WebViewBackListener(this));                
        Button tabHelp = (Button) this.findViewById(R.id.helpButton);
        Button tabAbout = (Button) this.findViewById(R.id.aboutButton);
        
        // The tab listeners get the WebView and the other tab, which lets one tab switch the page
        // and clear the other's selection.
        if (isHelp)
        {
           tabHelp.setVisibility(View.VISIBLE);
           tabAbout.setVisibility(View.VISIBLE);
           backButton.setVisibility(View.VISIBLE);
           buttonBar.setVisibility(View.VISIBLE);
           // set selection
            tabHelp.setSelected(true);
            // listeners
            tabHelp.setOnClickListener(new HelpTabClickListener(this, tabHelp, wv, tabAbout));
            tabAbout.setOnClickListener(new AboutTabClickListener(this, tabAbout, wv, tabHelp));
        }
        else
        {
           // GONE rather than INVISIBLE frees the bar's space, so the posted page fills the
           // screen.
           tabHelp.setVisibility(View.GONE);
           tabAbout.setVisibility(View.GONE);
           backButton.setVisibility(View.GONE);
           buttonBar.setVisibility(View.GONE);
        }
        
        
        
        
        // Set only after every view is wired, so the flag is true only once onCreate has finished.
        WebViewActivity.created = true;
        // The true argument also clears cached files on disk, not just the in-memory cache.
        wv.clearCache(true);
    }
}
