package com.melvinor.snoopyJP;

public class LayoutConfig {
	final SnoopysStreetFairActivity activity;
	
	public boolean enabled;
	public String text;
	public String url;
	public boolean showPopup;
	public boolean paused;
	public int dayCount;
	public int height;
	public int width;
	public int y;
	public int x;
	public String imageUrl;
	public String open;
	public int trailingSpaces;
	
	/**
	 * Defaults: disabled, no popup, not paused, empty strings. A day count of 100, a size of
	 * 240×160 and a position of 50, 50.
	 */
	public LayoutConfig(SnoopysStreetFairActivity activity) {
		this.activity=activity;
		
		enabled = false;
		text = "";
		url = "";
		showPopup = false;
		paused = false;
		dayCount=100;
		height=160;
		width=240;
		y=50;
		x=50; 
		imageUrl = "";
		open = "";
		trailingSpaces = 0;
	}
}
