package com.zaldelix.zbuild;

import com.zaldelix.timetravel.free.google.R;

/**
 * Static handles to the generated resource classes; DEBUG defaults to false.
 */
public class ZR {
	public static boolean DEBUG;
	
	public static R.drawable drawable;
	public static R.id_2 id;
	public static R.layout layout;
	public static R.string string;
	public static R.style style;
}
