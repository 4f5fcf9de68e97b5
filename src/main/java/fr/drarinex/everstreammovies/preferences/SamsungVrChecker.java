/*
 * Checks through the application context's package manager whether a fixed package is installed; a
 * NameNotFoundException from the lookup means it is absent and yields false.
 */
package fr.drarinex.everstreammovies.preferences;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import fr.drarinex.everstreammovies.App;

public class SamsungVrChecker {
	
	public static boolean isSamsungVrInstalled() {
		
		PackageManager pm = App.getAppContext().getPackageManager();

        boolean app_installed = false;
        try
        {
           ApplicationInfo info = pm.getApplicationInfo("com.samsung.vrvideo", 0 );
           app_installed = (info != null);
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        
		return app_installed;
		
	}

}
