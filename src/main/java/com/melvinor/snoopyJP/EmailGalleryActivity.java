/*
 * Shows a card image full screen in landscape behind a layout of buttons. It hands the back, next,
 * previous and mail buttons to listener objects built from this activity, and the next and
 * previous listeners also receive the image view they act on.
 */
package com.melvinor.snoopyJP;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

		public class EmailGalleryActivity extends Activity 
		{
			/**
			 * The cards shown in turn; placeholder art.
			 */
			int[] 	imageResources = { R.drawable.card_01, R.drawable.card_02, R.drawable.card_03 };
		    private static String TAG = "EmailGalleryActivity";
		   	/**
		   	 * Position in imageResources of the card on screen; starting at 0 makes the first card
		   	 * the one loaded in onCreate.
		   	 */
		   	int imageIndex = 0;
		   
			public void onCreate(Bundle savedInstanceState) 
			{
				super.onCreate(savedInstanceState);
			
				// Full Screen
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				// Landscape mode
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// This must follow requestWindowFeature above, because Android rejects window
				// feature requests once content has been set.
				setContentView(R.layout.mail_button_layout);  
				
				//Image View Setup
				ImageView iv = new ImageView( this  ); 
				iv.setImageDrawable(  getResources().getDrawable( imageResources[imageIndex] ) );	
				iv.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
				
				//Force ImageView to go BEHIND mail_button_layout
				RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mailLayout);       
				Log.d(TAG, "mainLayout " + mainLayout );       
				// The image is added as the last child, so it would draw over the buttons until
				// the next line raises the button group above it.
				mainLayout.addView( iv  );
				mainLayout.bringChildToFront( findViewById( R.id.relativeLayout2 ) );
				setContentView(mainLayout);  
				  
				
				// Each lookup searches the content set above, so these buttons must exist in that
				// layout; otherwise the cast result is null and setOnClickListener throws.
				ImageButton back = (ImageButton) findViewById( R.id.backArrowBtn2 );
				EmailGalleryBackListener backListener = new EmailGalleryBackListener( this );
				back.setOnClickListener( backListener ); 
			
				ImageButton imageBtnRight = (ImageButton) findViewById( R.id.rightArrowBtn2 );
				ImageButton imageBtnLeft  = (ImageButton) findViewById( R.id.leftArrowBtn2 );
				ImageButton imageBtnMail  = (ImageButton) findViewById( R.id.mailBtn );
				
				//Next Button 
				NextImageListener nextImageListener = new NextImageListener( this, iv  );
				imageBtnRight.setOnClickListener( nextImageListener );
				
				//Previous Button
				PreviousImageListener previousImageListener = new PreviousImageListener( this, iv  );
				imageBtnLeft.setOnClickListener( previousImageListener );
				
				//Mail Button
				ShareImageListener shareImageListener = new ShareImageListener( this );
				imageBtnMail.setOnClickListener( shareImageListener );
			}
		}
