/*
 * Static helpers that fade a view in or out with a 500 ms AlphaAnimation while setting its final
 * visibility right away.
 */
package com.draratia.comic.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimUtils
{
	public static void fadeIn(View view)
	{
		fade(view, View.VISIBLE, 0f, 3.0f);
	}

	public static void fadeOut(View view)
	{
		fade(view, View.INVISIBLE, 3.0f, 0f);
	}

	private static void fade(View view, int visibility, float fromAlpha, float toAlpha)
	{
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(500);
		view.startAnimation(anim);
		// Visibility is set right after the animation starts, so the view's end state does not
		// wait for the animation to finish.
		view.setVisibility(visibility);
	}

}
