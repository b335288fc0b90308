package com.cyririo.template.views.viewpager.Animations;

import android.view.View;

/**
 * Hooks for a slide transition. Each receives the view being brought in or taken out.
 */
public interface BaseAnimationInterface {

	/**
	 * @param view
	 *            - View that will be animated in
	 */
 	void onPrepareNextItemShowInScreen(View view);
	/**
	 * @param view
	 *            - View that will be animated out
	 */
 	void onPrepareCurrentItemLeaveScreen(View view);
	/**
	 * @param view
	 *            - View that will become visible
	 */
 	void onNextItemAppear(View view);
	/**
	 * @param view
	 *            - View that was hidden
	 */
 	void onCurrentItemDisappear(View view);


}
