/*
 * Loads four native libraries once, when the class is initialized, and then stores each new
 * instance in device_helper.Instance.
 */
package com.belsavio.softskillers;

import com.belsavio.mojito.device_helper;
import com.belsavio.mojito.platform_application_android;

public class Loader extends platform_application_android
{
	static
	{
        System.loadLibrary ("gnustl_shared");
        System.loadLibrary ("fmodex");
        System.loadLibrary ("fmodevent");
        System.loadLibrary ("softskillers");
	}
	
	public Loader()
	{
		// Each constructed Loader overwrites whatever instance was stored before.
		device_helper.Instance = this;
	}
}
