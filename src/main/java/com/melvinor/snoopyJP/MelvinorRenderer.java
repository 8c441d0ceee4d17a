/*
 * Drives a native game from a GLSurfaceView. onSurfaceCreated sets up textured, alpha-blended 2D
 * drawing with a pixel-sized orthographic projection and then calls createGame, and
 * onSurfaceChanged redoes that setup for a new size. onDrawFrame ticks the activity and calls
 * native render with the same millisecond delta. Width, height, the ready flag, the last tick time
 * and the GL handle are static, so all instances share them, and frames do nothing until ready is
 * set in onSurfaceCreated.
 */
package com.melvinor.snoopyJP;

import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

////////////////////////////////// Class to Initialize all Game Stuff //////////
public class MelvinorRenderer implements android.opengl.GLSurfaceView.Renderer
{
	private SnoopysStreetFairActivity activity = null;
	private static   int frameDelta = 0;
	public static    int width, height;
	public static boolean ready = false;
	/**
	 * Set when a surface is created, so the first frame's delta is the time since then.
	 */
	private static   long lastTickTime;
    public static 	  GL10 gl;
    

//////////////////LOAD NATIVE LIBS HERE//////////////////////////////////        
    static 
    {
    	// Runs when the class is first used, so the native methods below are linked before any
    	// call; a missing library throws UnsatisfiedLinkError here.
    	System.loadLibrary( "Snoopy" );
    }
////////////////////////////////////////// CONSTRUCTOR //////////////////    
    public  MelvinorRenderer(SnoopysStreetFairActivity application, int inWidth, int inHeight ) 
    {
    	activity = application;
    	
    	width  =  inWidth;
    	height =  inHeight;
    	
        Log.d( "Snoopy" , "Height & Width: " + height + "x" + width);
    }
    
////////////////////////// ONDRAWFRAME (on each cycle) //////////////////////
    @Override
    public void onDrawFrame(GL10 gl)
    {
       if ( ready ) 
       {
            // Measure size of activity ticks. 
    	   try
    	   {
            	// Both times are cut to int the same way, so the subtraction still yields the true
            	// gap through two's-complement wrap. For example, a 16 ms gap that spans the wrap
            	// point still gives 16, as long as consecutive frames are under about 24 days
            	// apart.
            	int time = (int)System.currentTimeMillis();
    		
                frameDelta = time - (int)lastTickTime;
                lastTickTime = time;
                
                
   		        // Tick runs before render with the same delta, so the native frame draws state
   		        // already advanced by this step. An exception from either skips the rest of this
   		        // frame, including the sleep, but later frames still run.
   		        activity.Tick(frameDelta);// Java Implementation 
   		             
   		        // Render the engine using previously calculated frame delta. 
   		        render(frameDelta);// Native Implementation
   		        
         	 // Put Thread to sleep a few ms
            	 Thread.sleep( 5 );
             
             
    	    }
		   catch(Exception e){ e.printStackTrace(); }
       }
       
    }
    
/////////////////////////LOAD SURFACE/////////////////////////
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
        
    	// this.gl writes the static field, which is replaced on every new surface.
    	this.gl = gl;
    	
    	 // Log texture limits
    	try
    	{
        // Queried only for logging; any failure is swallowed so it cannot stop setup.
        int[] glInt = { 0 };
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, glInt, 0);
        Log.i("FIXMEMORYLEAK", "MAX TEXTURE SIZE:  " + glInt[0]);

        glInt[0] = 0;
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_UNITS, glInt, 0);
        Log.i("FIXMEMORYLEAK", "MAX TEXTURE UNITS: " + glInt[0]);
        
    	} catch (Exception e) { }
    	
    	
    	try
    	{
	        gl.glViewport(0, 0, width, height);
	        
	        // Set before createGame runs at the end of this method. GLSurfaceView calls
	        // onDrawFrame on the same thread only after this returns, so no frame runs before the
	        // game is created.
	        if( ready == false) ready = true;
	        // Resets the tick base so the first frame's delta counts from this surface's creation,
	        // not from an earlier surface.
	        lastTickTime = System.currentTimeMillis();
	
	        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
	        gl.glEnable(GL10.GL_TEXTURE_2D);
	
	        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	
	        gl.glEnable(GL10.GL_BLEND);
	        gl.glMatrixMode(GL10.GL_PROJECTION);
	        gl.glLoadIdentity();
	        // Rotating 180 degrees about x before the ortho projection flips y, so y = 0 is the
	        // top edge and y grows downward in pixels to height.
	        gl.glRotatef(180, 1.0f, 0.0f, 0.0f);
	        gl.glOrthof(0, width, 0, height, 1, -1);
	        gl.glMatrixMode(GL10.GL_MODELVIEW);
	        
    	} catch (Exception e) {e.printStackTrace(); }
    	
        
        createGame(CC_Android.class, width, height);
    }
    
 ////////////////////////////////// ON SURFACE CHANGED - RESIZE SPACE //////    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    {
        Log.d("Snoopy", "Height & Width: " + height+ "x" + width);
        
        float ratio = (float) width / height;
        

        // Writes the static fields that the constructor also set; the parameters shadow them,
        // hence the explicit qualifier.
        this.width = width;
        this.height = height;
        gl.glViewport(0, 0, this.width, this.height);

        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        gl.glEnable(GL10.GL_BLEND);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glRotatef(180, 1.0f, 0.0f, 0.0f);
        gl.glOrthof(0, this.width, 0, this.height, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

  //////////////////////////////////////////////////////////// 
    
    private static native void createGame(
            Class  enginePlatformClass,  
            int screenWidth, 
            int screenHeight
            );
    
    private static native void render(int deltaTime);
}
