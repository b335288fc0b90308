/*
 * Fragment that shows a handbook screen: it inflates a layout, fills a grid through
 * HandCharacterAdapter, and sends clicks through two shared listener objects. Clicks on the search
 * frame and the settings frame open other activities. Which activity the settings frame opens
 * depends on the static HomeFragmentActivity.hasLogin flag. Clicks on the tabs and filter buttons
 * go to a second listener, which acts only on btn_filter: it shows or hides the filter panel and
 * changes its label. Filter choices are kept in three nine-slot boolean arrays, one per tab, and
 * btn_select decides which array restoreAllFilter uses to repaint the nine filter buttons.
 */
package com.cyririo.template.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.moegr.gf.R;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.PersonalActivity;
import com.cyririo.template.activity.SearchAllActivity;
import com.cyririo.template.adapter.HandCharacterAdapter;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.views.CustomFontTextView;

// 手册人形
public class HandBookFragment extends Fragment {
	
	private CustomFontTextView head_title;
	private FrameLayout btn_setting_nav,head_main_search;
	private LinearLayout guide_layout,filter_layout;

	/**
	 * The nine filter buttons. Slots in each selection array map in this order: 0 hg, 1 smg, 2 ar,
	 * 3 rf, 4 mg, 5 two, 6 three, 7 four, 8 five.
	 */
	private Button btn_mg ,btn_smg,btn_ar,btn_rf,btn_hg,btn_two,btn_three,btn_four,btn_five;
	private Button btn_character,btn_mission,btn_skill,btn_guide;
	private CustomFontTextView btn_filter;
	private GridView character_grid;
	
	/**
	 * True while filter_layout is visible. It starts true, so the first btn_filter click hides the
	 * panel.
	 */
	private boolean hasflitershow = true;
	
	/**
	 * Selects the array restoreAllFilter reads: 0 is characterSelect, 1 is skillSelect, 2 is
	 * missionrSelect. Any other value leaves the buttons unchanged.
	 */
	private int btn_select = 0;
	/**
	 * One flag per filter button, indexed as described at btn_mg. True means the button is drawn
	 * with its pressed image.
	 */
	private boolean[] characterSelect = {false,false,false,false,false,false,false,false,false};
	private boolean[] skillSelect = {false,false,false,false,false,false,false,false,false};
	private boolean[] missionrSelect = {false,false,false,false,false,false,false,false,false};
	
	private HandBookOnceOnClickListener handBookOnceOnClickListener;
	private HandBookOnClickListener handBookOnClickListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is attached to container by the fragment
		// framework.
		View view = inflater.inflate(R.layout.handbook_layout, container, false);
		// Two listener instances are built for each created view and shared by every registered
		// view. Each one tells its views apart with a switch on the view id.
		handBookOnceOnClickListener = new HandBookOnceOnClickListener();
		handBookOnClickListener = new HandBookOnClickListener();
		// The search and settings frames use the listener derived from BaseViewOnClickListener,
		// whose handler is onClickOnce rather than onClick.
		head_main_search.setOnClickListener(handBookOnceOnClickListener);
		btn_setting_nav.setOnClickListener(handBookOnceOnClickListener);
		// The tabs and filter buttons share the plain listener. Its switch has a case only for
		// btn_filter, so clicks on any other of these ids pass through with no effect.
		btn_character.setOnClickListener(handBookOnClickListener);
		btn_mission.setOnClickListener(handBookOnClickListener);
		btn_skill.setOnClickListener(handBookOnClickListener);
		btn_guide.setOnClickListener(handBookOnClickListener);
		btn_filter.setOnClickListener(handBookOnClickListener);
		btn_hg.setOnClickListener(handBookOnClickListener);
		btn_smg.setOnClickListener(handBookOnClickListener);
		btn_ar.setOnClickListener(handBookOnClickListener);
		btn_rf.setOnClickListener(handBookOnClickListener);
		btn_mg.setOnClickListener(handBookOnClickListener);
		btn_two.setOnClickListener(handBookOnClickListener);
		btn_three.setOnClickListener(handBookOnClickListener);
		btn_four.setOnClickListener(handBookOnClickListener);
		btn_five.setOnClickListener(handBookOnClickListener);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter takes the host activity as its Context. This method runs after onCreateView,
		// so the grid is already set up by then.
		HandCharacterAdapter handAdapter = new HandCharacterAdapter(getActivity()); 
		character_grid.setAdapter(handAdapter);
		// Tells the grid to redraw from whatever data the adapter holds right now.
		handAdapter.notifyDataSetChanged();
	}
	
	/**
	 * For each of the nine buttons, sets the "_press" mipmap if the matching flag in the active
	 * array is true, otherwise the plain one. Example: with btn_select 1 and skillSelect[2] true,
	 * btn_ar gets filter_ar_press.
	 */
	private void restoreAllFilter(){
		
		if(btn_select == 0){
			if(characterSelect[0]){
				btn_hg.setBackgroundResource(R.mipmap.filter_hg_press);
			}else{
				btn_hg.setBackgroundResource(R.mipmap.filter_hg);
			}
			
			if(characterSelect[1]){
				btn_smg.setBackgroundResource(R.mipmap.filter_smg_press);
			}else{
				btn_smg.setBackgroundResource(R.mipmap.filter_smg);
			}
			
			if(characterSelect[2]){
				btn_ar.setBackgroundResource(R.mipmap.filter_ar_press);
			}else{
				btn_ar.setBackgroundResource(R.mipmap.filter_ar);
			}
			
			if(characterSelect[3]){
				btn_rf.setBackgroundResource(R.mipmap.filter_rf_press);
			}else{
				btn_rf.setBackgroundResource(R.mipmap.filter_rf);
			}
			
			if(characterSelect[4]){
				btn_mg.setBackgroundResource(R.mipmap.filter_mg_press);
			}else{
				btn_mg.setBackgroundResource(R.mipmap.filter_mg);
			}
			
			if(characterSelect[5]){
				btn_two.setBackgroundResource(R.mipmap.filter_two_press);
			}else{
				btn_two.setBackgroundResource(R.mipmap.filter_two);
			}
			
			if(characterSelect[6]){
				btn_three.setBackgroundResource(R.mipmap.filter_three_press);
			}else{
				btn_three.setBackgroundResource(R.mipmap.filter_three);
			}
			
			if(characterSelect[7]){
				btn_four.setBackgroundResource(R.mipmap.filter_four_press);
			}else{
				btn_four.setBackgroundResource(R.mipmap.filter_four);
			}
			
			if(characterSelect[8]){
				btn_five.setBackgroundResource(R.mipmap.filter_five_press);
			}else{
				btn_five.setBackgroundResource(R.mipmap.filter_five);
			}
		}else if(btn_select == 1){
			if(skillSelect[0]){
				btn_hg.setBackgroundResource(R.mipmap.filter_hg_press);
			}else{
				btn_hg.setBackgroundResource(R.mipmap.filter_hg);
			}
			
			if(skillSelect[1]){
				btn_smg.setBackgroundResource(R.mipmap.filter_smg_press);
			}else{
				btn_smg.setBackgroundResource(R.mipmap.filter_smg);
			}
			
			if(skillSelect[2]){
				btn_ar.setBackgroundResource(R.mipmap.filter_ar_press);
			}else{
				btn_ar.setBackgroundResource(R.mipmap.filter_ar);
			}
			
			if(skillSelect[3]){
				btn_rf.setBackgroundResource(R.mipmap.filter_rf_press);
			}else{
				btn_rf.setBackgroundResource(R.mipmap.filter_rf);
			}
			
			if(skillSelect[4]){
				btn_mg.setBackgroundResource(R.mipmap.filter_mg_press);
			}else{
				btn_mg.setBackgroundResource(R.mipmap.filter_mg);
			}
			
			if(skillSelect[5]){
				btn_two.setBackgroundResource(R.mipmap.filter_two_press);
			}else{
				btn_two.setBackgroundResource(R.mipmap.filter_two);
			}
			
			if(skillSelect[6]){
				btn_three.setBackgroundResource(R.mipmap.filter_three_press);
			}else{
				btn_three.setBackgroundResource(R.mipmap.filter_three);
			}
			
			if(skillSelect[7]){
				btn_four.setBackgroundResource(R.mipmap.filter_four_press);
			}else{
				btn_four.setBackgroundResource(R.mipmap.filter_four);
			}
			
			if(skillSelect[8]){
				btn_five.setBackgroundResource(R.mipmap.filter_five_press);
			}else{
				btn_five.setBackgroundResource(R.mipmap.filter_five);
			}
		}else if(btn_select == 2){
			if(missionrSelect[0]){
				btn_hg.setBackgroundResource(R.mipmap.filter_hg_press);
			}else{
				btn_hg.setBackgroundResource(R.mipmap.filter_hg);
			}
			
			if(missionrSelect[1]){
				btn_smg.setBackgroundResource(R.mipmap.filter_smg_press);
			}else{
				btn_smg.setBackgroundResource(R.mipmap.filter_smg);
			}
			
			if(missionrSelect[2]){
				btn_ar.setBackgroundResource(R.mipmap.filter_ar_press);
			}else{
				btn_ar.setBackgroundResource(R.mipmap.filter_ar);
			}
			
			if(missionrSelect[3]){
				btn_rf.setBackgroundResource(R.mipmap.filter_rf_press);
			}else{
				btn_rf.setBackgroundResource(R.mipmap.filter_rf);
			}
			
			if(missionrSelect[4]){
				btn_mg.setBackgroundResource(R.mipmap.filter_mg_press);
			}else{
				btn_mg.setBackgroundResource(R.mipmap.filter_mg);
			}
			
			if(missionrSelect[5]){
				btn_two.setBackgroundResource(R.mipmap.filter_two_press);
			}else{
				btn_two.setBackgroundResource(R.mipmap.filter_two);
			}
			
			if(missionrSelect[6]){
				btn_three.setBackgroundResource(R.mipmap.filter_three_press);
			}else{
				btn_three.setBackgroundResource(R.mipmap.filter_three);
			}
			
			if(missionrSelect[7]){
				btn_four.setBackgroundResource(R.mipmap.filter_four_press);
			}else{
				btn_four.setBackgroundResource(R.mipmap.filter_four);
			}
			
			if(missionrSelect[8]){
				btn_five.setBackgroundResource(R.mipmap.filter_five_press);
			}else{
				btn_five.setBackgroundResource(R.mipmap.filter_five);
			}
		}
		
	}
	
	/**
	 * Handles the two header frames by switching on the view id. The actions it starts are all
	 * activity launches.
	 */
	private class HandBookOnceOnClickListener extends BaseViewOnClickListener{

		@Override
		public void onClickOnce(View v) {
			switch(v.getId()){
			case R.id.head_main_search:
				// An explicit intent naming the target class. No extras are sent.
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchAllActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_setting_nav:
				// The static login flag is read at click time, so a change in login state affects
				// the next click. Logged in opens PersonalActivity; otherwise LoginActivity opens.
				if(HomeFragmentActivity.hasLogin){
					Intent pintent = new Intent();
					pintent.setClass(getActivity(),PersonalActivity.class);
					startActivity(pintent);
				}else{
					Intent pIntent = new Intent();
					pIntent.setClass(getActivity(),LoginActivity.class);
					startActivity(pIntent);
				}
				break;
			}
		}
	}
	
	/**
	 * Plain click listener for the tabs, the filter toggle and the nine filter buttons. Only
	 * btn_filter has a case.
	 */
	private class HandBookOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_filter:
				// Toggles the panel, and the label names the action the next click will do: after
				// hiding, it offers to open the filter conditions; after showing, it offers to
				// hide them. hasflitershow is updated last so that it matches the new visibility.
				if(hasflitershow){
					//隐藏
					filter_layout.setVisibility(View.GONE);
					btn_filter.setText("点击打开筛选条件~");
					hasflitershow = false;
				}else{
					//显示
					filter_layout.setVisibility(View.VISIBLE);
					btn_filter.setText("点击隐藏筛选条件~");
					hasflitershow = true;
				}
				break;
			}
		}
	}
}
