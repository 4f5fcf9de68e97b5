/*
 * Reports whether the device runs API 16, Jelly Bean, or later.
 */
package fr.drarinex.everstreammovies.preferences;

public class AndroidVersionUtils {
	public static boolean isJellyBeanOrLater(){  
		return  android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    } 
}
