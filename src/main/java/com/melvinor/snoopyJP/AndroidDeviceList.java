/*
 * Keeps a fixed table of known Android devices in parallel arrays, where index i in every array
 * describes one device: maker, model, market name, screen size, X/Y offsets, mode and an enabled
 * flag. The constructor fills the table through addDevice and logs it with printDeviceList.
 * findDevice looks up a maker/model pair and leaves the chosen index in selectedDevice, falling
 * back to a guess from screen size. The static logDeviceId reads telephony and settings
 * identifiers and stores imei, androidId and a derived UUID string in static fields of
 * SnoopysStreetFairActivity.
 */
package com.melvinor.snoopyJP;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

class AndroidDeviceList {

	/**
	 * Per-device mode values, copied into modes by addDevice; the constructor's table uses
	 * MODE_DEFAULT everywhere except the one MODE_CITRUS entry.
	 */
	public static int MODE_DEFAULT = 5;
	public static int MODE_CITRUS = 6;
	public static int MODE_WIDE = 7;
	/**
	 * Sizes every parallel array below; addDevice refuses entries once deviceCount reaches it.
	 */
	public static int MAX_DEVICES = 32;
	public int deviceCount = 0;
	/**
	 * Index into the arrays chosen by findDevice; stays 0 until findDevice runs.
	 */
	public int selectedDevice = 0;
	
	/**
	 * Only slots 0 to deviceCount-1 are filled; later slots stay null, false or 0.
	 */
	public String[] manufacturers = new String[MAX_DEVICES];
	public String[] models = new String[MAX_DEVICES];
	public String[] marketNames = new String[MAX_DEVICES];
	public boolean[] enabled = new boolean[MAX_DEVICES];

    public int[] widths = new int[MAX_DEVICES];
    public int[] heights = new int[MAX_DEVICES];   
    public int[] offsetXs = new int[MAX_DEVICES];	
    public int[] offsetYs = new int[MAX_DEVICES];
	public int[] modes = new int[MAX_DEVICES];
	
	AndroidDeviceList()
	{
		Log.e("Adding Valid Android Devices","to overall list");
		//MANUFACTURER, MODEL, MARKET NAME, OFFSET X, OFFSET Y, WIDTH, HEIGHT, MODE, ENABLED
		this.addDevice("samsung","SCH-I800","Galaxy Tab",0, -150, 1024, 600, MODE_DEFAULT, true);
		this.addDevice("Motorola","Xoom","The Zoom",0, -272, 1280, 752, MODE_DEFAULT, true);
		this.addDevice("Samsung","SCH-I500","Fascination",0, 0, 854, 400, MODE_DEFAULT, true);
		this.addDevice("Samsung","SCH-I400","Continuum",0, 0, 800, 480, MODE_DEFAULT, true);
		this.addDevice("Samsung","SPH-D700","Epic 4G",0, 0, 800, 480, MODE_DEFAULT, true);
		this.addDevice("samsung","SC-02B","NT DOCOMO",0, 0, 800, 480, MODE_DEFAULT, true);
		this.addDevice("samsung","GT-P7100","Galaxy Tab 10.1",0, -275, 1280, 800, MODE_DEFAULT, true);
		this.addDevice("LGE","Vortex","Vortex",0, 175, 480, 320, MODE_DEFAULT, true);
		this.addDevice("LGE","Ally","LG Ally",0, 0, 800, 480, MODE_DEFAULT, true);
		this.addDevice("LGE","LS670","Sprint - LG Optimus S",0, 175, 480, 320, MODE_DEFAULT, true);
		this.addDevice("HTC","PG06100","EVO Shift 4G",0, 0, 800, 480, MODE_DEFAULT, true);
		this.addDevice("HTC","ADR6300","Droid Incredible",0, 0, 800, 480, MODE_DEFAULT, true);
		this.addDevice("HTC","ADR6400L","Thunderbolt",0, 0, 800, 480, MODE_DEFAULT, true);
		// The only entry added with enabled set to false.
		this.addDevice("KYOCERA","Zio","Sanyo Zio",0, 0, 800, 480, MODE_DEFAULT, false);
		this.addDevice("Motorola","Droid","Droid",0, 0, 854, 400, MODE_DEFAULT, true);
		this.addDevice("motorola","DROID2 GLOBAL","DROID 2 GLOBAL",0, 0, 854, 400, MODE_DEFAULT, true);
		this.addDevice("motorola","DROID PRO","DROID PRO",0, 175, 480, 320, MODE_DEFAULT, true);
		this.addDevice("motorola","DROIDX","DROID X",0, 0, 854, 480, MODE_DEFAULT, true);
		
		this.addDevice("Samsung","SPH-M920","Transform",0, 150, 480, 320, MODE_DEFAULT, true);
		this.addDevice("Samsung","SPH-M910","Intercept",0, 240, 400, 240, MODE_DEFAULT, true);
		// Table order matters: findDevice's fallback indexes 0 and 2 refer to the first and third
		// entries here.
		this.addDevice("motorola","WX445","CITRUS",0, 240, 320, 240, MODE_CITRUS, true);
		
		this.printDeviceList();
	}
	
	/**
	 * Needs SnoopysStreetFairActivity's context to be available, because it reads the telephony
	 * service and the secure settings through it.
	 */
	public static void logDeviceId()
	{
		TelephonyManager tm = (TelephonyManager)SnoopysStreetFairActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// A missing device ID becomes an empty imei, while the string concatenation below turns
		// null into the text "null".
		SnoopysStreetFairActivity.imei = deviceId == null ? "" : deviceId;
		String tmDevice = "" + deviceId;
		String tmSerial = "" + tm.getSimSerialNumber();
		SnoopysStreetFairActivity.androidId = "" + android.provider.Settings.Secure.getString(SnoopysStreetFairActivity.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The UUID takes the ANDROID_ID hash as its high 64 bits, and the device ID hash shifted
		// into the upper 32 bits ORed with the SIM serial hash as its low 64 bits.
		SnoopysStreetFairActivity.udid = new UUID(SnoopysStreetFairActivity.androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode()).toString();		
		Log.d("This Android Has a Device ID of length=" + SnoopysStreetFairActivity.udid.length(), SnoopysStreetFairActivity.udid);
	
		
		Log.d("The Simple Telephony Manage Device ID is", tmDevice.toString());
	    String android_id = Settings.Secure.getString(SnoopysStreetFairActivity.appContext.getContentResolver(),Settings.Secure.ANDROID_ID); 
	    Log.d("The ANDROID_ID Device ID is","" + android_id);
	    
	    // this value is shared by many devices, so it cannot identify one; a missing one none
	    if (android_id == null || "9774d56d682e549c".equals(android_id))
	    {
	        Log.v("THIS ANDROID_ID IS BAD!!!", "USE THE TELEPHONY DEVICE ID"); 
	    }
	    else
	    {
	        UUID deviceUuid = null;
			try {
				// Builds a name-based UUID from the UTF-8 bytes of ANDROID_ID; the result is only
				// logged and not stored.
				deviceUuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        Log.v("THIS ANDROID_ID IS GOOD! Length=" + deviceUuid.toString().length(), deviceUuid.toString());  
	    }	    	
	}
	
	/**
	 * Returns the index of the first entry whose maker and model strings match exactly. On no
	 * match it returns 0 and picks a fallback index from width and height, which it leaves in
	 * selectedDevice.
	 */
	public int findDevice( String manufacturer, String model, int width, int height)
	{
		for (int i = 0; i < this.deviceCount; i++)
		{
			// The match is case-sensitive, so "samsung" and "Samsung" are different makers; the
			// enabled flag and the stored screen size are not checked.
			if( ( this.manufacturers[i].equals( manufacturer ) )
				&& ( this.models[i].equals( model ) )
			  )
			{
				Log.d("Found Device #" + i, manufacturer + "-" + model + "-" + this.marketNames[i]);
				this.selectedDevice = i;
				return i;
			}
		}
		Log.e("ERROR!!!","COULD NOT FIND DEVICE TYPE!!");
		// Fallback by size: 1280x800 takes the first branch and 1280x600 the second, both giving
		// index 0; widths such as 320 or 800 both give index 2.
		if( ( width > 1000) && (height > 700) )
		{
			Log.e("Ugly Square Device","Assume Galaxy Tab S, #0");
			this.selectedDevice = 0;
		}
		else if ( width > 1000)
		{
			Log.e("Very Wide Device","Assume Galaxy Tab S, #0");
			this.selectedDevice = 0;
		}
		else if ( width < 480)
		{
			Log.e("Problematic Small Device","Might Not work due to bad mouse offset, #2");
			this.selectedDevice = 2;
		}
		else
		{
			Log.e("Typical Devies (840x400)","Assume Samsung Fascination, #2");
			this.selectedDevice = 2;	
		}
		// Callers need selectedDevice to learn which fallback was chosen, because this value is 0
		// in every fallback case.
		return 0;
	}
	
	void addDevice(String manufacturer, String model, String marketName, int offsetX, int offsetY, int width, int height, int mode, boolean activated)
	{
		// At capacity the entry is dropped and only an error is logged.
		if (this.deviceCount == MAX_DEVICES)
			Log.e("ANDROID ERROR!","TOO MANY DEVICES!");			
		else
		{
			this.manufacturers[this.deviceCount] = manufacturer;
			this.models[this.deviceCount] = model;
			this.marketNames[this.deviceCount] = marketName;
			this.widths[this.deviceCount] = width;
			this.heights[this.deviceCount] = height;
			this.offsetXs[this.deviceCount] = offsetX;
			this.offsetYs[this.deviceCount] = offsetY;
			this.modes[this.deviceCount] = mode;
			this.enabled[this.deviceCount] = activated;
			// The count goes up only after every array slot is written, so a slot is never counted
			// before it is filled.
			this.deviceCount++;
		}
	}
	
	public void printDeviceList()
	{
		Log.d("COMPLETE LIST", "ANDRIOD DEVICES"); 
		Log.d("=============", "===============");
		for (int i = 0; i < this.deviceCount; i++)
		{
			Log.d( "[" + this.manufacturers[i] + "-" + this.models[i] + "]", this.marketNames[i] + "[" + this.modes[i] + "]"); 
		}
		Log.d("",""); 
	}
	
}
