/*
 * Wraps a FacebookSession and FacebookGraph to carry out integer action codes given to
 * handleAction. The codes cover posting a wall message or feed story through session dialogs,
 * uploading a picture, fetching the user or friends through graph requests, logging in and out,
 * reporting login state and restoring a saved session. Results arrive in listener objects
 * constructed with this instance. The access token and its expiry are stored through CC_Android
 * options under "access_token" and "expires_in", and login state is mirrored in
 * SnoopysStreetFairActivity.loggedIn.
 */
package com.melvinor.snoopyJP;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.melvinor.facebook.FacebookGraph;
import com.melvinor.facebook.FacebookSession;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MelvinorFacebook
{
	   /**
	    * A single element holding both permission names joined by a comma, passed as the whole
	    * permission list to authorize.
	    */
	   private static final String[] permissions =
	    {
            "public_profile,user_friends"
	    };
	   
	    private static final String[] emptyStrings = 
	    {
	    	""
	    };
	    public  String 	link; 
	    public  String description;
	    public  String picture;
	    public  String title;
	    public 	String storyText;
	    public	String storyLink;
	    String lastError; 
	 
	    /**
	     * Code of the most recent handleAction call. It is set before dispatch, including for
	     * codes that match no case.
	     */
	    int action = 0;
	    int		pendingRequests = 0;
	    
	   
	    
	    /**
	     * Read from the static appContext when the instance is built, so appContext must already
	     * hold an Activity; any other non-null context makes this cast throw ClassCastException.
	     */
	    private Activity activity = (Activity) SnoopysStreetFairActivity.appContext;
	   	
	    /**
	     * Used for user info and logout; the friend fetches and the upload each build their own
	     * FacebookGraph on the same session.
	     */
	    private FacebookGraph graph;
	    String message;
	    FacebookSession session;
	    
	 /////////////////////////// NATIVE METHODS ///////////////////////////////////////////   
	    public static native void onFacebook(boolean sessionLost);
	    public static native void setFBInfo(String userID, String firstName, String lastName, String email);
	    public static native void sendFriendInfo(int score, int highestLevel, String userID, String firstName, String lastName, String fullName , String email);
	////////////////////////////// CONSTRUCTOR ////////////////////////////////////////////// 
	   
	    public MelvinorFacebook( FacebookSession _session )
	    {
		  
		   this.session = _session;
		   this.graph = new FacebookGraph(this.session);
		 
	    }
	////////////////////////////// HANDLE FACEBOOK ACTIONS //////////////////////
	    public void handleAction(int action, String message, String link)
	    {
	    	Log.v("Execute Facebook", "Inside MelvinorFaceBook");
	        
	    	this.action = action;
	    	
	    	// Codes 0, 1, 3, 4 and 9 call login() instead of their work when the session is
	    	// invalid, and 5 then does nothing. Codes 2 and 6 act whatever the session state, 7
	    	// and 8 read it, and a code with no case only updates action.
	    	switch(action)
	        {
		    	case 0:
		    	{
		    		Log.d("MelvinorFaceBook","Gonna Post On Wall");
		    		
		    		// A message passed in the intent overrides the given one
	    			String intentMessage = this.activity.getIntent().getStringExtra("facebookMessage");
	    			this.message = (intentMessage != null) ? intentMessage : message;
	    			if (!this.session.isSessionValid())
	    			{			    					    				
	    				login();	    				
	    			}
		    		else
		  			{
		    			postToWall(this.message);
		  			}
		    		
		    		break;
		    	}
		    	case 1:
		    	{
		    	
		    		Log.d("MelvinorFaceBook","Gonna Upload a Picture");
		    	
		    		// The message is the picture's file name; no intent extra replaces it
	    			this.message = message;
		    		
		    		// Here the message is a file name resolved by uploadPicture against the
		    		// external storage root.
		    		if( !this.session.isSessionValid() )
		    		{
		    			login();
		    		}
		    		else
		    		{	
		    			uploadPicture(this.message);	
		    		}
		    		
		    		break;
		    	}
		    	case 2:
		    	{
		    		Log.d("MelvinorFaceBook","log in if session is invalid");
					login();
		    		break;
		    	}
		    	case 3:
		    	{
		    		
		    		Log.d("MelvinorFaceBook","Getting List of Friends?");
		    		if( this.session.isSessionValid() )
		    		{
		    			Log.d("MelvinorFaceBook - Logged On", "Get Zombie Friends()");
		    			fetchFriends();
		    		}
		    		else
		    		{
		    			login();
		    		}
				
		   
		    		break;
		    	}
		    	case 9:
		    	{
		    		
		    		Log.d("MelvinorFaceBook","Getting List of Friends?");
		    		if( this.session.isSessionValid() )
		    		{
		    			Log.d("MelvinorFaceBook - Logged On", "Get Snoopy Friends()");
		    			fetchSnoopyFriends();
		    		}
		    		else
		    		{
		    			login();
		    		}
				
		   
		    		break;
		    	}
		    	case 4:
		    	{
		    		// Kept in fields because postStory reads storyText and storyLink rather than
		    		// taking arguments.
		    		this.storyText  	= message;
		    		this.storyLink 		= link;
		    		
		    		Log.d("MelvinorFaceBook, post story", this.storyText );
		    		
		    		if( !this.session.isSessionValid() )
		    		{
		    			login();
		    			
		    		}
		    		else
		  			{
		    			postStory();
		  			}
		    		
		    		break;
		    	}  
		    	case 5:
		    	{
		    		Log.d("MelvinorFaceBook","Get Name, Id of User");
		    		if( this.session.isSessionValid() )
		    		{
		    			fetchUserInfo();		
		    			
		    		}
		    		
		    		break;
		    	}
		    	case 6:
		    	{
		    		Log.d("MelvinorFaceBook change account","log out");
		    		logout();
		    		break;
		    	}
		    	case 7:
		    	{
		    		Log.d("MelvinorFaceBook isLoggedin","return isSessionValid()");
		    		
		    		// Only refreshes the static flag from the current session; nothing is returned
		    		// to the caller.
		    		SnoopysStreetFairActivity.loggedIn = this.session.isSessionValid();
		    		
		    		break;
		    	}
		    	case 8:
		    	{
		    		Log.d("INIT FACEBOOK USER DATA","IF INVALID");
		    		// Loads the saved token into the session before testing it, so validity here
		    		// reflects stored state; nothing saved reads as a null token with expiry 0.
		    		restoreSession(this.session);

		    		if (!this.session.isSessionValid())
		    		{
		    			Log.d("Session is not valid", "Clear info");
		    			// On an invalid session, the graph logout, the cleared token and the saved
		    			// blank values leave stored state empty, so the next restore finds no
		    			// session either.
		    			graph.logout(activity.getApplicationContext(), null);
		    			// Set Session Token Invalid
		    			this.session.setAccessToken(null);
		    			this.session.setAccessExpires(0);
		    			saveSession(this.session);
		    			SnoopysStreetFairActivity.loggedIn = false;
		    			
		    		} 
		    		else 
		    		{
		    			// Else store valid session (renew session)
		    			saveSession(this.session);
		    			SnoopysStreetFairActivity.loggedIn = true;
		    			// Fetch user info
		    			fetchUserInfo(); 
		    		}
		    		
		    		break;
		    	}
	        }
	    }
	    

	
   //////////////////////////////// FETCH USER INFO AFTER AUTHENTICATION //////////////////    
	    public void fetchUserInfo()
	    {	      
	        Bundle args = new Bundle();
	        args.putString("fields", "id,name,last_name,first_name");		    
	        // Asks only for the id and name fields of the current user; the reply goes to
	        // LogonInfoListener.
	        graph.request("me", args, new LogonInfoListener(this) );
	    }
   ////////////////////////////////// FETCH SNOOPY FRIENDS ////////////////////////////
	    public void fetchSnoopyFriends()
	    {
	    
	        Bundle args = new Bundle();
	        args.putString("fields", "id,name,last_name,first_name");		    
	        new FacebookGraph(session).request("me/friends", args, 
	        		new FriendsRequestListener(this));
        	pendingRequests = 0;
	    }
        ////////////////////////////////// FETCH FRIENDS ////////////////////////////
	    public void fetchFriends()
	    {
	    	// FQL query for the user's friends
	        Bundle params = new Bundle();
	        // An FQL query sent as a POST with a null graph path, so the method and query
	        // parameters define the call. Friends come back with uid, name, pic_square, first_name
	        // and last_name.
	        params.putString("method", "fql.query");
	        params.putString("query",
	        		"SELECT uid, name, pic_square, first_name, last_name FROM user WHERE uid IN "
	        		+ "(SELECT uid2 FROM friend WHERE uid1=me())");
	        new FacebookGraph(session).request(null, params, "POST", 
	        				new FriendsRequestListener(this),null);
	        pendingRequests = 0;
	    }
	     ////////////////////////////////// POST ON FACEBOOK WALL /////////////////////////
	    public void postToWall(String message)
	    {
	        Bundle params = new Bundle();
	        params.putString("message", message);
	        // Opens the stream.publish dialog on the activity with the message prefilled; the
	        // outcome reaches WallPostListener.
	        session.dialog(activity, "stream.publish", params, 
	        		new WallPostListener(this) );
	    }
	    /////////////////////////////////// RESTORE AVAILABLE TOKENS ////////////////////////
	    public boolean restoreSession( FacebookSession session )
	    {
	        // The defaults of null and 0 mean that when nothing was saved, the session ends up
	        // with no token and a zero expiry.
	        String token = CC_Android.fromNative_CCOptionsGetStringJava("access_token", null);
	        long expires = CC_Android.fromNative_CCOptionsGetUInt("expires_in", 0L);
	        session.setAccessToken(token);
	        session.setAccessExpires(expires);
	        return session.isSessionValid();
	    }
  ///////////////////////////////// SAVE TOKENS TO MEMORY ///////////////////////////
	    public boolean saveSession( FacebookSession session )
	    {
	        CC_Android.fromNative_CCOptionsSetString("access_token", session.getAccessToken());
	        CC_Android.fromNative_CCOptionsSetUInt("expires_in", session.getAccessExpires());
	
	        // Always reports success; the CC_Android setters give no result to check.
	        return true;
	    }
	 /////////////////////////////// POST PHOTO TO WALL /////////////////////////////////
	    public void uploadPicture(String fileName)
	    {
	    	Log.v("UPLOAD PICTURE", fileName);	    	
	    	
	    	Bundle params = new Bundle();
	        params.putString("method", "photos.upload"); 
	        
	     // Get the bitmap from a file
	        String fullPath  =  new File(Environment.getExternalStorageDirectory(), fileName).getAbsolutePath();
	        Log.d("UploadPicture=" + fileName, fullPath );
	        // decodeFile returns null when the file is missing or is not a decodable image. In
	        // that case only a log line is written, and no request or listener call happens.
	        Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
	        
	        if(bitmap != null)
	        {  
	    	    // Convert the bitmap to a byte array
		        Bundle param = new Bundle();
		        param.putString("method", "photos.upload");  
		        ByteArrayOutputStream out = new ByteArrayOutputStream();
		        // PNG is lossless, so Android's encoder ignores the quality argument and 90 does
		        // not change the bytes.
		        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		        param.putByteArray("picture", out.toByteArray());
	        
			    param.putString("caption", "My Zombie Cafe");  
			    
	   	   		// Posted with a null path, so the photos.upload method in the bundle selects the
	   	   		// call; the image bytes and caption travel in the same bundle.
	   	   		new FacebookGraph(session).request(null, param, "POST", new UploadImageListener(this), null);
	   	   	   	   		
		   	   	Log.v("FACEBOOK UPLOAD","SEND THE PICTURE!!!");		   	   		   	   	
	        }
	        else
	        {
	        	Log.d("bitmap decoder ERROR,could not find file?", fullPath);
	        }      
	    }
  	 /////////////////////////////// POST STORY TO FACEBOOK WALL ///////////////////////
	    public void postStory()
	    {    
	        Bundle params = new Bundle();
	        Log.d("Post Story", "On Facebook Wall");
	        Log.d("GETTING mStory",storyText );
	        
	        Log.d("GETTING mIconPath", "Use Hard Coded Path");
	        		
	        params.putString("picture", "http://assets.example/FBIcon.png");
	        params.putString("link", storyLink);
	   	    params.putString("caption", storyText);// Caption is the story text
	   	   
	   	    // Uses storyLink and storyText from the last code-4 call, so calling postStory
	   	    // directly posts whatever those fields still hold.
	   	    session.dialog(activity, "feed", params, new WallPostListener(this)  );
	   	    
    }
	    public void logout()
	    {
	    	 Log.d("Clear Credentials", "token=null");
	         // Clearing and saving the token makes a later restoreSession find no session;
	         // onFacebook(false) then informs native code.
	         graph.logout(activity.getApplicationContext(), new GeneralRequestListener(this) );
	         // Set Session Token Invalid
	         session.setAccessToken(null);
	         session.setAccessExpires(0);
	         saveSession(this.session);
	         SnoopysStreetFairActivity.loggedIn = false;
	                    		
	         onFacebook(false);
	    	
	    }
	    public void login()
	    {
	    	Log.d("Acme Login", "facebook.authorize ENTRY");
			// Requests the permissions above with request code -1; the result is delivered to
			// FacebookLoginListener rather than returned here.
			session.authorize(activity, permissions, -1, new FacebookLoginListener(this));	
			Log.d("Acme Login", "facebook.authorize EXIT");
	    	
	    }
}
