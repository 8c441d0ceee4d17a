/*
 * A GL surface view that takes its size from the default display, gives that size to a new
 * MelvinorRenderer running OpenGL ES 1, and publishes the size, display and GL handle in static
 * fields. Touch events go from onTouchEvent to handleTouch, which forwards at most two pointers to
 * the activity's static mouse handlers.
 */
package com.melvinor.snoopyJP;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class GameView extends android.opengl.GLSurfaceView {
	public MelvinorRenderer renderer;
	public static int screenWidth;
	public static int screenHeight;
	public static Display display = null;
	public static GL10 gl10 = null;
    /**
     * Keeps the EGL context across pause. The static size fields are written here, so each new
     * view overwrites them for every reader.
     */
    public GameView(SnoopysStreetFairActivity activity, Context context) {
        super(context);

        // EGLコンテキストを保持する
        setPreserveEGLContextOnPause(true);

        int displayOffset = 0;
        // On this one device model the usable height is 48 pixels less than the display reports,
        // e.g. 800 becomes 752; every other model uses the full height.
        if( Build.MODEL.equals("GT-P7510")){
        	displayOffset = 48;
        }

        // ＧＬ画面の大きさを取得
        display = activity.getWindowManager().getDefaultDisplay();
        screenWidth  = display.getWidth();
        screenHeight = display.getHeight() - displayOffset;

        // rendererインスタンス生成
        renderer = new MelvinorRenderer(activity, screenWidth, screenHeight);

        // OpenGLバージョン指定
        setEGLContextClientVersion(1);

        // レンダラ登録
        setRenderer(renderer);
        
        // Copies whatever MelvinorRenderer.gl holds at construction time; if the renderer sets it
        // later, this field keeps the earlier value.
        gl10 = MelvinorRenderer.gl;
    }
	
	  public boolean handleTouch(MotionEvent event) {
	    	int i;
			int xyCount;
			float x = 0;
			float y = 0;
			boolean moveFlag = false;
	  		// touchCount is reset on every call, including a null event, before any pointer is
	  		// read.
	  		SnoopysStreetFairActivity.touchCount = 0;

	  		if (event != null) {
	  			xyCount = event.getPointerCount();
	  			// Pointers past the second are ignored, e.g. a three-finger event forwards only
	  			// indices 0 and 1.
	  			if(xyCount > 2 ) {xyCount = 2;}
	    		for( i = 0; i<xyCount; i++ ) {

	    			x = event.getX(i);
	    			y = event.getY(i);

	    			// getAction is not masked here, so multi-pointer actions such as a second
	    			// finger going down carry index bits, land in the default case, and nothing is
	    			// forwarded for them.
	    			switch( event.getAction()){
	    				case MotionEvent.ACTION_DOWN:
	    					SnoopysStreetFairActivity.mouseDown(x, y, 0, event.hashCode());

	    					break;

	    				case MotionEvent.ACTION_UP:
	    					SnoopysStreetFairActivity.mouseUpTime = (int)System.currentTimeMillis();
	    					// The lift is handled on the shared pool executor off the UI thread;
	    					// returning right away means only the first pointer's up position is
	    					// sent.
	    					MouseUpTask task = new MouseUpTask( x, y, event.hashCode() );
	    	        		task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new String[0] );
	    	        		  
	    					return true;
	    	
	    				case MotionEvent.ACTION_MOVE:
	    					SnoopysStreetFairActivity.mouseMoves(x,y,0,0,i,event.hashCode());
	    					moveFlag = true;

	    					break;	    				
	    				
	    				default:
	    					// No Action.
	    			}
	    		}
	    		
	    		// ２点タッチ時の距離（算出のみで未使用）
	    		float distX;
	    		float distY;	
	    		if( moveFlag && xyCount > 1 ) {
	    			distX = SnoopysStreetFairActivity.touchCoords[0] - SnoopysStreetFairActivity.touchCoords[2];
	    			distY = SnoopysStreetFairActivity.touchCoords[1] - SnoopysStreetFairActivity.touchCoords[3];
	    		}	    		
	    		// Down and move events end here with false; onTouchEvent ignores this value.
	    		return false;
	    	    
  	  		} else {
  	  			Log.e( "BAD EVENT PASSED", "TO MOTION EVENT!! causing ANR???" );
  	  			return true;
  	  		}
	    	

		}
		/**
		 * Lets the base view process the event too, then always reports it as consumed, whatever
		 * handleTouch returned.
		 */
		@Override
		public boolean onTouchEvent(android.view.MotionEvent event) {

			if (event != null) {
				handleTouch(event);
			}
			
	    	//タッチイベントの後処理
			super.onTouchEvent(event);
	        return true;
		}
}
