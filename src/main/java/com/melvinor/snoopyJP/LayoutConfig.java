package com.melvinor.snoopyJP;

public class LayoutConfig {
	final SnoopysStreetFairActivity activity;
	
	public boolean enabled;
	public String text;
	public String url;
	public boolean cancelable;
	public boolean visible;
	public int baseWidth;
	public int baseHeight;
	public int maxHeight;
	public int paddingLeft;
	public int paddingTop;
	public String label;
	public String hint;
	public int index;
	
	/**
	 * Defaults: disabled and hidden, empty strings. Sizes are 100×160 with a max height of 240 and
	 * 50 padding on each side.
	 */
	public LayoutConfig(SnoopysStreetFairActivity activity) {
		this.activity=activity;
		
		enabled = false;
		text = "";
		url = "";
		cancelable = false;
		visible = false;
		baseWidth=100;
		baseHeight=160;
		maxHeight=240;
		paddingLeft=50;
		paddingTop=50; 
		label = "";
		hint = "";
		index = 0;
	}
}
