/*
 * Fades a view in or out with the platform fade animations, loaded from the application context.
 * Each call does nothing when the view already has the target visibility, so repeated calls don't
 * restart the animation.
 */
package fr.drarinex.everstreammovies.preferences;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import fr.drarinex.everstreammovies.App;

public class ViewAnimations {
	
	public static void fadeIn(View v)
	{

		if (v.getVisibility() != View.VISIBLE)
		{		
			Context context = App.getAppContext();
			Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
			v.setVisibility(View.VISIBLE);
			v.startAnimation(fadeIn);
			v.requestLayout();
		}
	}
	
	public static void fadeOut(View v)
	{

		if (v.getVisibility() != View.INVISIBLE)
		{	
			Context context = App.getAppContext();
	        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
	        v.startAnimation(fadeOut);
	        v.setVisibility(View.INVISIBLE);
	        v.requestLayout();
		}
	}	
}
