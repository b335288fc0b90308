package com.cyririo.template.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.gf.R;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.PersonalActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.activity.X5WebViewActivity;
import com.cyririo.template.adapter.HandBookGroupAdapter;
import com.cyririo.template.adapter.HandCharacterAdapter;
import com.cyririo.template.adapter.HandFilterAdapter;
import com.cyririo.template.adapter.HandGuideAdapter;
import com.cyririo.template.adapter.HandMissionAdapter;
import com.cyririo.template.adapter.HandSkillAdapter;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.modules.CommandsFilter;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.modules.FilterOptions;
import com.cyririo.template.modules.FilterOptionsoption;
import com.cyririo.template.modules.GuideBeans;
import com.cyririo.template.modules.HandBigCommand;
import com.cyririo.template.modules.MissionHandBean;
import com.cyririo.template.modules.RolesHandBean;
import com.cyririo.template.modules.SkillsHandBean;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.MyGridView;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Holds all screen state in fields because the anonymous listeners and the HTTP response handlers
 * below read and replace the same lists, counters and flags; each handler runs on its own
 * callback, so a field's value at response time can differ from its value when the request was
 * sent.
 */
public class HandBookNewFragment extends Fragment {
    private CustomFontTextView head_title;
    private FrameLayout head_main_search;
    private FrameLayout btn_setting_nav;

    private MyGridView group_grid;
    private Button btn_sure;

    /**
     * Entries of the top menu grid, parsed from the data.menu array of the "guide" menu response;
     * after a load it is never null, because a null parse result is replaced by an empty list.
     */
    private List<CommunityMenuBean> communityMenuBeans;
    private HandBookGroupAdapter handBookGroupAdapter;

    /**
     * Shows the filter options of the currently selected section; its adapter's data is swapped
     * whenever the top section changes.
     */
    private ListView filter_list;//筛选条件列表
    private CustomFontTextView btn_filter;//筛选按钮
    private LinearLayout filter_layout;
    private HandFilterAdapter handFilterAdapter;

    private LinearLayout guide_layout;
    private MyGridView guide_grid;
    private PullToRefreshListView pullToRefreshListView;
    private ListView guide_list;
    private HandGuideAdapter handGuideAdapter;
    /**
     * A second HandBookGroupAdapter instance, used for the guide sub-menu grid, so that the
     * selection state of the top grid and of the guide grid is tracked separately.
     */
    private HandBookGroupAdapter guideMenuAdapter;

    private ListView skill_list;
    private ListView mission_list;
    private GridView character_grid;

    /**
     * One result list per guide sub-menu tab, indexed by lastGuideMenu 0 to 3. Null means the tab
     * has never been fetched, and the tab click handlers test exactly that to choose between a
     * network fetch and reusing the stored list.
     */
    private List<GuideBeans> guideBeanses1;
    private List<GuideBeans> guideBeanses2;
    private List<GuideBeans> guideBeanses3;
    private List<GuideBeans> guideBeanses4;

    /**
     * Points at whichever of the four guide lists is currently in the adapter; guide_list item
     * clicks index into it with position - 1 and skip row 0.
     */
    private List<GuideBeans> guideNewList;

    /**
     * Guide sub-menu entries; the link of the entry at a tab's index is sent as the slug parameter
     * when that tab's posts are requested.
     */
    private List<CommunityMenuBean> guideMenuBeans;
    private List<SkillsHandBean> skillsHandBeans;
    private List<MissionHandBean> missionHandBeans;
    private List<RolesHandBean> rolesHandBeans;

    /**
     * Copy of the current filter options in which each option list keeps only the selected
     * entries. It is rebuilt on every top-section switch and on every confirm press, and
     * loadMoreData serialises it as the params argument, so later pages use the same filter as the
     * first page.
     */
    List<FilterOptions> uploadfilterOptionses;

    /**
     * One command per filterable section, indexed by top menu position; each supplies the command
     * name sent to the server and the filter options shown for that section.
     */
    private List<HandBigCommand> handBigCommands;

    private HandSkillAdapter handSkillAdapter;
    private HandMissionAdapter handMissionAdapter;
    private HandCharacterAdapter handCharacterAdapter;

    /**
     * Remembers whether the user last chose to show or hide the filter panel; the top grid handler
     * reads it when returning to a filterable section, and btn_filter flips it.
     */
    private boolean hasflitershow = true;//是否显示
    private int currentType = 0;
    /**
     * Directory of the cached menu, guide-menu and filter responses, each stored under a fixed
     * file name; the path is computed once when the fragment object is created.
     */
    private String localFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/MoeGr_GF/temp_data/";//缓存目录
    /**
     * Shared by getGuideData and getHandBookData, which each show it only if it is not already
     * showing and dismiss it on both success and failure.
     */
    UProgressDialog progressDialog;

    /**
     * Index of the selected top section. It starts at 0, so a first tap on position 0 is ignored
     * by the grid handler, and it is also the section whose page counter getHandBookData resets.
     */
    private int lastPositionMenu = 0;
    /**
     * Index of the selected guide tab. The guide request and response code reads it to pick the
     * page counter, the has-more flag and the list to update, so it must already hold the new tab
     * when a guide response arrives.
     */
    private int lastGuideMenu = 0;

    /**
     * Page counters and has-more flags for sections 0, 1 and 2. A counter is set back to 1 when a
     * first page is requested and incremented just before a load-more call; a flag becomes true
     * only when a response holds a full page of size items.
     */
    private int page1 = 1;
    private boolean hasmore1 = false;
    private int page2 = 1;
    private boolean hasmore2 = false;
    private int page3 = 1;
    private boolean hasmore3 = false;

    /**
     * Page counters and has-more flags for guide tabs 0 to 3; guide requests use a page size of
     * 10, so a flag is true only after a response with 10 or more posts.
     */
    private int page41 = 1;
    private int page42 = 1;
    private int page43 = 1;
    private int page44 = 1;

    private boolean hasmore41 = false;
    private boolean hasmore42 = false;
    private boolean hasmore43 = false;
    private boolean hasmore44 = false;
    /**
     * Page size that loadMoreData sends and that every section has-more check compares against;
     * getHandBookData sends a literal "20" for the first page instead of reading this field.
     */
    private int size = 20;
    /**
     * Inflates the layout and looks up every view; no listeners or adapters are attached here,
     * only view references and the progress dialog are prepared.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.handbook_layout,container,false);

        head_title = (CustomFontTextView)view.findViewById(R.id.head_title);
        // The title text comes from a string resource rather than from the menu data.
        head_title.setText(getResources().getString(R.string.personal_title));
        head_main_search = (FrameLayout)view.findViewById(R.id.head_main_search);
        // The search button is hidden here but still receives a click listener later; its id has
        // no case in that listener, so a click on it does nothing.
        head_main_search.setVisibility(View.GONE);
        btn_setting_nav = (FrameLayout)view.findViewById(R.id.btn_setting_nav);

        group_grid = (MyGridView)view.findViewById(R.id.group_grid);
        filter_list = (ListView)view.findViewById(R.id.filter_list);

        btn_filter = (CustomFontTextView)view.findViewById(R.id.btn_filter);
        filter_layout = (LinearLayout)view.findViewById(R.id.fliter_layout);

        guide_layout = (LinearLayout)view.findViewById(R.id.guide_layout);
        guide_grid = (MyGridView)view.findViewById(R.id.guide_grid);
        skill_list = (ListView)view.findViewById(R.id.skill_list);
        mission_list = (ListView)view.findViewById(R.id.mission_list);
        pullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.guide_list);
        // The guide list stays hidden until top section 3 is chosen, since section 0's character
        // grid and the other lists share the same content area.
        pullToRefreshListView.setVisibility(View.GONE);
        // getRefreshableView returns the ListView wrapped by the pull-to-refresh widget; the
        // adapter and the item-click listener are attached to this inner list, while refresh and
        // last-item callbacks go to the wrapper.
        guide_list = pullToRefreshListView.getRefreshableView();

        character_grid = (GridView)view.findViewById(R.id.character_grid);
        btn_sure = (Button)view.findViewById(R.id.btn_sure);

        // Created once per view so that both first-page loaders share one dialog instance.
        progressDialog = new UProgressDialog(getActivity(),"正在努力加载中..");

        return view;
    }

    /**
     * Adapters are created and attached before the three loads at the end are started, because the
     * offline branches of those loads call setData on the adapters synchronously, before this
     * method returns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both header buttons share one listener class, which dispatches on the view id; only the
        // settings button has a case there.
        head_main_search.setOnClickListener(new HandBookOnceClickListener());
        btn_setting_nav.setOnClickListener(new HandBookOnceClickListener());
        // The filter toggle uses a plain View.OnClickListener, unlike the settings and confirm
        // buttons, which use subclasses of BaseViewOnClickListener.
        btn_filter.setOnClickListener(new HandBookOnClickListener());

        btn_sure.setOnClickListener(new HandBookOnceOnClickListener());

        // Two separate HandBookGroupAdapter instances are made: this one for the top grid and
        // guideMenuAdapter for the guide sub-menu.
        handBookGroupAdapter = new HandBookGroupAdapter(getActivity());
        handFilterAdapter = new HandFilterAdapter(getActivity());
        handMissionAdapter = new HandMissionAdapter(getActivity());
        handSkillAdapter = new HandSkillAdapter(getActivity());
        handGuideAdapter = new HandGuideAdapter(getActivity());
        guideMenuAdapter = new HandBookGroupAdapter(getActivity());

        group_grid.setAdapter(handBookGroupAdapter);
        guide_grid.setAdapter(guideMenuAdapter);

        filter_list.setAdapter(handFilterAdapter);

        guide_list.setAdapter(handGuideAdapter);
        mission_list.setAdapter(handMissionAdapter);
        skill_list.setAdapter(handSkillAdapter);
        handCharacterAdapter = new HandCharacterAdapter(getActivity());
        character_grid.setAdapter(handCharacterAdapter);

        // Handles a tap on the top grid. A tap on the section already selected is ignored.
        // Otherwise the handler switches the filter area and the visible content view, and
        // rebuilds uploadfilterOptionses. It does not fetch a section's first page; that only
        // happens when the confirm button is pressed.
        group_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(lastPositionMenu!=position) {
                    handBookGroupAdapter.changeState(position);
                    // Positions 0 to 2 are the filterable sections, so the guide area is hidden
                    // and the filter toggle button is shown.
                    if(position < 3){
                        guide_layout.setVisibility(View.GONE);
                        btn_filter.setVisibility(View.VISIBLE);
                        // The panel can only be hidden here because section 3 or the toggle hid
                        // it. Example: the user hides filters (hasflitershow false), opens section
                        // 3, then taps section 1: the panel stays gone and only the label is reset
                        // to the "open" text.
                        if(!filter_layout.isShown()){
                            if(hasflitershow){
                                filter_layout.setVisibility(View.VISIBLE);
                                btn_filter.setText("点击隐藏筛选条件~");
                            }else{
                                btn_filter.setText("点击打开筛选条件~");
                            }
                        }
                        // handBigCommands is null until getFilterData has parsed a response or the
                        // cache, and it may hold fewer commands than the menu has sections, so
                        // both are checked before the section's options are loaded into the filter
                        // adapter.
                        if(handBigCommands!=null&&position<handBigCommands.size()&&handBigCommands.get(position)!=null){
                            handFilterAdapter.setData(handBigCommands.get(position).getCommands().getFilter().getOptions());
                            handFilterAdapter.notifyDataSetChanged();
                        }
                    }else if(position == 3){
                        // The guide area replaces the filter area, so both the panel and its
                        // toggle button are removed from view.
                        guide_layout.setVisibility(View.VISIBLE);

                        filter_layout.setVisibility(View.GONE);
                        btn_filter.setVisibility(View.GONE);
                    }


                    // Each branch below makes exactly one of the four content views visible and
                    // hides the other three.
                    if(position == 0) {//角色
                            skill_list.setVisibility(View.GONE);
                            mission_list.setVisibility(View.GONE);
                            pullToRefreshListView.setVisibility(View.GONE);

                            character_grid.setVisibility(View.VISIBLE);

                    }else if(position == 1){//技能
                        skill_list.setVisibility(View.VISIBLE);

                        character_grid.setVisibility(View.GONE);
                        mission_list.setVisibility(View.GONE);
                        pullToRefreshListView.setVisibility(View.GONE);

                    }else if(position == 2){//任务
                        mission_list.setVisibility(View.VISIBLE);

                        character_grid.setVisibility(View.GONE);
                        skill_list.setVisibility(View.GONE);
                        pullToRefreshListView.setVisibility(View.GONE);

                    }else if(position == 3){
                        pullToRefreshListView.setVisibility(View.VISIBLE);

                        character_grid.setVisibility(View.GONE);
                        skill_list.setVisibility(View.GONE);
                        mission_list.setVisibility(View.GONE);
                        // Guide data is fetched or reused here only when the guide tab index is 0;
                        // if another tab was chosen earlier, the adapter still holds that tab's
                        // list from before.
                        if(lastGuideMenu==0) {
                            if (guideBeanses1 == null) {
                                // The guide menu may not have arrived yet, in which case nothing
                                // is requested and the list stays empty until a tab is tapped or
                                // the list is pulled.
                                if(guideMenuBeans!=null&&guideMenuBeans.size()>0) {
                                    getGuideData(guideMenuBeans.get(0).getLink());
                                }
                            }else{
                                guideNewList = guideBeanses1;
                                handGuideAdapter.setData(guideNewList);
                                handGuideAdapter.notifyDataSetChanged();
                            }
                        }
                    }


                    // Rebuilds the upload filter from the options now in the filter adapter, which
                    // for sections 0 to 2 are the new section's options. Example: a filter whose
                    // options are A, B and C, with only B selected, becomes one FilterOptions with
                    // the same title, field and condition and the option list [B]; a filter with
                    // nothing selected is still added, with an empty option list.
                    List<FilterOptions> filterOptionses = handFilterAdapter.getData();
                    uploadfilterOptionses = new ArrayList<>();
                    // The null check sits in the loop condition, so a missing option list skips
                    // the whole loop; each entry's getOption list is iterated without a null
                    // check.
                    for(int i = 0 ;filterOptionses!=null&&i<filterOptionses.size();i++){
                        List<FilterOptionsoption> filterOptionsoptions = filterOptionses.get(i).getOption();
                        List<FilterOptionsoption> uploadfilterOptionoptions = new ArrayList<>();
                        for(int j = 0 ;j<filterOptionsoptions.size();j++){
                            if(filterOptionsoptions.get(j).isSelect()){
                                FilterOptionsoption filterOptionsoption = filterOptionsoptions.get(j);
                                uploadfilterOptionoptions.add(filterOptionsoption);
                            }
                        }
                        FilterOptions filterOptions = new FilterOptions();
                        filterOptions.setTitle(filterOptionses.get(i).getTitle());
                        filterOptions.setField(filterOptionses.get(i).getField());
                        filterOptions.setCondition(filterOptionses.get(i).getCondition());
                        filterOptions.setOption(uploadfilterOptionoptions);
                        uploadfilterOptionses.add(filterOptions);
                    }

                    // Recorded only after the switch is complete; from now on, taps on this
                    // position are ignored by the check at the top.
                    lastPositionMenu = position;
                }
            }
        });

        // Handles a tap on a guide sub-menu tab. A stored list is reused as is; a tab never
        // fetched calls getGuideData. lastGuideMenu is assigned after the request is sent, but the
        // response handler runs later and reads lastGuideMenu then, when it already holds the new
        // tab, so the response goes to that tab's list.
        guide_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(lastGuideMenu != position) {
                    // Moves the highlight in the guide grid before any data changes, so the tab
                    // looks selected while its first page is loading.
                    guideMenuAdapter.changeState(position);
                    if(position == 0) {
                        if (guideBeanses1 == null) {
                            getGuideData(guideMenuBeans.get(position).getLink());
                        } else {
                            guideNewList = guideBeanses1;
                            handGuideAdapter.setData(guideNewList);
                            handGuideAdapter.notifyDataSetChanged();
                        }
                    }
                    if(position == 1) {
                        if (guideBeanses2 == null) {
                            getGuideData(guideMenuBeans.get(position).getLink());
                        } else {
                            guideNewList = guideBeanses2;
                            handGuideAdapter.setData(guideNewList);
                            handGuideAdapter.notifyDataSetChanged();
                        }
                    }
                    if(position == 2) {
                        if (guideBeanses3 == null) {
                            getGuideData(guideMenuBeans.get(position).getLink());
                        } else {
                            guideNewList = guideBeanses3;
                            handGuideAdapter.setData(guideNewList);
                            handGuideAdapter.notifyDataSetChanged();
                        }
                    }
                    if(position == 3) {
                        if (guideBeanses4 == null) {
                            getGuideData(guideMenuBeans.get(position).getLink());
                        } else {
                            guideNewList = guideBeanses4;
                            handGuideAdapter.setData(guideNewList);
                            handGuideAdapter.notifyDataSetChanged();
                        }
                    }
                    lastGuideMenu = position;
                }
            }
        });

        // When the character grid stops scrolling with its last item visible and more data is
        // expected, the page counter is advanced and the next page is requested. Example: the
        // first page returns 20 roles, so hasmore1 is true; stopping at item 19 sets page1 to 2
        // and requests page 2; if that returns 7 roles, hasmore1 becomes false and later scrolls
        // request nothing.
        character_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // hasmore1 starts false and is set true only by a section 0 response, so this
                    // branch cannot run before getHandBookData has filled rolesHandBeans, which
                    // loadMoreData appends to.
                    if(hasmore1) {
                        page1++;
                        loadMoreData(0, uploadfilterOptionses);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Same end-of-list rule for the skill list, driving page2 and hasmore2 with section index
        // 1.
        skill_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if(hasmore2) {
                        page2++;
                        loadMoreData(1, uploadfilterOptionses);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Same end-of-list rule for the mission list, driving page3 and hasmore3 with section
        // index 2.
        mission_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if(hasmore3) {
                        page3++;
                        loadMoreData(2, uploadfilterOptionses);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Passing true, true applies the typeface to both the pull-down and pull-up loading
        // layouts.
        pullToRefreshListView.getLoadingLayoutProxy(true, true).setTextTypeface(Typeface.MONOSPACE);
        // A pull reloads page 1 of the current guide tab; getGuideData ends the refresh in both
        // its callbacks. When there is no menu to take the slug from, the refresh is ended at once
        // so the indicator does not stay visible.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(guideMenuBeans!=null&&guideMenuBeans.get(lastGuideMenu)!=null) {
                    getGuideData(guideMenuBeans.get(lastGuideMenu).getLink());
                }else{
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });

        // Fires when the last guide row becomes visible; the current tab's page counter is
        // advanced first so that loadMoreGuideData sends the new page number.
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(lastGuideMenu == 0){
                    if(hasmore41){
                        page41++;
                        loadMoreGuideData(guideMenuBeans.get(0).getLink());
                    }
                }else if(lastGuideMenu == 1){
                    if(hasmore42){
                        page42++;
                        loadMoreGuideData(guideMenuBeans.get(1).getLink());
                    }
                }else if(lastGuideMenu == 2){
                    if(hasmore43){
                        page43++;
                        loadMoreGuideData(guideMenuBeans.get(2).getLink());
                    }
                }else if(lastGuideMenu == 3){
                    if(hasmore44){
                        page44++;
                        loadMoreGuideData(guideMenuBeans.get(3).getLink());
                    }
                }
            }
        });

        // Opens the tapped role's URL in a web view screen, passing its image as the icon and
        // enabling sharing; MyApplication.isX5 decides between the X5 and the system web view
        // activity. The index is used directly because the character adapter was given
        // rolesHandBeans itself.
        character_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("URL",rolesHandBeans.get(position).getUrl());
                intent.putExtra("type","");
                intent.putExtra("share","true");
                intent.putExtra("ico",rolesHandBeans.get(position).getImage());
                if(MyApplication.isX5) {
                    intent.setClass(getActivity(), X5WebViewActivity.class);
                }else{
                    intent.setClass(getActivity(), SysWebViewActivity.class);
                }
                startActivity(intent);
            }
        });

        // Row 0 of the inner list is skipped, and row n opens guideNewList entry n - 1; for
        // example, tapping row 1 opens the first post. Unlike a character tap, no share flag or
        // icon is passed.
        guide_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position>0) {
                    Intent intent = new Intent();
                    intent.putExtra("URL", guideNewList.get(position - 1).getUrl());
                    intent.putExtra("type", "");
                    if(MyApplication.isX5) {
                        intent.setClass(getActivity(), X5WebViewActivity.class);
                    }else{
                        intent.setClass(getActivity(), SysWebViewActivity.class);
                    }
                    startActivity(intent);
                }
            }
        });

        // The three loads are independent of each other; each either completes synchronously from
        // the cache when offline or fills its adapter later from a network response.
        getMenuData();//得到菜单的数据
        getFilterData();//得到角色筛选框数据
        getGuideMenuData();//加载攻略的栏目名称数据
    }


    /**
     * Requests the next page of the current guide tab and appends the returned posts to that tab's
     * list, creating the list when it is null, and then points the adapter at it. No progress
     * dialog is shown, and onFailure does nothing, so the page counter stays at the value the
     * caller already advanced it to.
     */
    private void loadMoreGuideData( String slug){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("slug",slug);
        // The page number is picked from the counter of the tab current at request time; tabs
        // outside 0 to 3 send no page parameter.
        if(lastGuideMenu == 0) {
            params.put("page", page41);
        }else if(lastGuideMenu == 1) {
            params.put("page", page42);
        }else if(lastGuideMenu == 2) {
            params.put("page", page43);
        }else if(lastGuideMenu == 3) {
            params.put("page", page44);
        }
        // The page size of 10 matches the "< 10" has-more checks in the response handler and in
        // getGuideData.
        params.put("size",10);

        httpClient.post("https://api.handbook.example/guides/doclist/gf",params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if(statusCode==200){
                        String response = CommonUtils.getResponse(responseBody);
                        // Guide list responses carry their posts in data.posts, unlike section
                        // responses, whose data field itself is the array.
                        JSONObject jb = JSONObject.parseObject(response);
                        System.out.println("-->"+response);
                        if(lastGuideMenu == 0) {
                            List<GuideBeans> list = JSONArray.parseArray(jb.getJSONObject("data").getString("posts"), GuideBeans.class);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            // Example: a page of 10 posts keeps hasmore41 true so the next
                            // last-item event asks for another page; a page of 4 sets it false and
                            // stops further requests for this tab.
                            if (list.size() < 10) {
                                hasmore41 = false;
                            } else {
                                hasmore41 = true;
                            }
                            if (guideBeanses1==null){
                                guideBeanses1 = new ArrayList<>();
                            }
                            // Appends rather than replaces, so the tab's list grows page by page
                            // until getGuideData replaces it on the next refresh.
                            guideBeanses1.addAll(list);
                            guideNewList = guideBeanses1;
                        }else if(lastGuideMenu == 1) {
                            List<GuideBeans> list = JSONArray.parseArray(jb.getJSONObject("data").getString("posts"), GuideBeans.class);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            if (list.size() < 10) {
                                hasmore42 = false;
                            } else {
                                hasmore42 = true;
                            }
                            if (guideBeanses2==null){
                                guideBeanses2 = new ArrayList<>();
                            }
                            guideBeanses2.addAll(list);
                            guideNewList = guideBeanses2;
                        }else if(lastGuideMenu == 2) {
                            List<GuideBeans> list = JSONArray.parseArray(jb.getJSONObject("data").getString("posts"), GuideBeans.class);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            if (list.size() < 10) {
                                hasmore43 = false;
                            } else {
                                hasmore43 = true;
                            }
                            if (guideBeanses3==null){
                                guideBeanses3 = new ArrayList<>();
                            }
                            guideBeanses3.addAll(list);
                            guideNewList = guideBeanses3;
                        }else if(lastGuideMenu == 3) {
                            List<GuideBeans> list = JSONArray.parseArray(jb.getJSONObject("data").getString("posts"), GuideBeans.class);
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            if (list.size() < 10) {
                                hasmore44 = false;
                            } else {
                                hasmore44 = true;
                            }
                            if (guideBeanses4==null){
                                guideBeanses4 = new ArrayList<>();
                            }
                            guideBeanses4.addAll(list);
                            guideNewList = guideBeanses4;
                        }
                        // Reset for every tab, since guideNewList now refers to the list that was
                        // just extended.
                        handGuideAdapter.setData(guideNewList);
                        handGuideAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Loads the first page of the current guide tab, replacing that tab's list wholesale and
     * resetting its page counter to 1. The dialog is dismissed and the refresh ended for both
     * success and failure, so both the tab-open and pull-to-refresh paths always finish.
     */
    private void getGuideData(String slug){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("slug",slug);
        // Always page 1; the page counter field is only reset after a successful parse, at which
        // point the next last-item event asks for page 2.
        params.put("page",1);
        params.put("size",10);

        httpClient.post("https://api.handbook.example/guides/doclist/gf",params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode==200){
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        System.out.println("-->"+response);
                        // The tab is chosen by lastGuideMenu at response time; the tab click
                        // handler has already stored the new index by the time this runs.
                        if(lastGuideMenu == 0) {
                            guideBeanses1 = JSONArray.parseArray(jb.getJSONObject("data").getString("posts"), GuideBeans.class);
                            // Example: 10 posts mean a full page, so hasmore41 is true and
                            // reaching the end will request page 2; 3 posts set it false.
                            if (guideBeanses1.size() < 10) {
                                hasmore41 = false;
                            } else {
                                hasmore41 = true;
                            }
                            guideNewList = guideBeanses1;
                            page41 = 1;
                        }else if(lastGuideMenu == 1) {
                            guideBeanses2 = JSONArray.parseArray(jb.getJSONObject("data").getString("posts"), GuideBeans.class);
                            if (guideBeanses2.size() < 10) {
                                hasmore42 = false;
                            } else {
                                hasmore42 = true;
                            }
                            guideNewList = guideBeanses2;
                            page42 = 1;
                        }else if(lastGuideMenu == 2) {
                            guideBeanses3 = JSONArray.parseArray(jb.getJSONObject("data").getString("posts"), GuideBeans.class);
                            if (guideBeanses3.size() < 10) {
                                hasmore43 = false;
                            } else {
                                hasmore43 = true;
                            }
                            guideNewList = guideBeanses3;
                            page43 = 1;
                        }else if(lastGuideMenu == 3) {
                            guideBeanses4 = JSONArray.parseArray(jb.getJSONObject("data").getString("posts"), GuideBeans.class);
                            if (guideBeanses4.size() < 10) {
                                hasmore44 = false;
                            } else {
                                hasmore44 = true;
                            }
                            guideNewList = guideBeanses4;
                            page44 = 1;
                        }
                        handGuideAdapter.setData(guideNewList);
                        handGuideAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every status code, including non-200 responses, whose body is not
                // parsed.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Loads the guide sub-menu. With no cache file, it fetches from the network and saves the raw
     * response; with a cache and a connection, it fetches again and overwrites the cache; the
     * cached text is parsed only when isConnectNet reports no connection.
     */
    private void getGuideMenuData(){
        String fileStr = CommonUtils.readFile(localFile,"handbook_guidemenudata_gf");
        // A null result from readFile is handled as "nothing cached yet".
        if(fileStr == null){
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // The "doc" menu id selects the guide sub-menu, while getMenuData sends "guide" to the
            // same menu endpoint for the top grid.
            params.put("menuid","doc");
            httpClient.post("https://api.handbook.example/menu/data/gf",params,new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if(statusCode==200){
                        try {
                            String response = CommonUtils.getResponse(responseBody);
                            // The raw response is saved before parsing, so even a response that
                            // later fails to parse is stored and will be parsed again on an
                            // offline start.
                            CommonUtils.saveData(localFile,"handbook_guidemenudata_gf",response);
                            System.out.println("-->"+response);
                            JSONObject jb = JSONObject.parseObject(response);
                            guideMenuBeans = JSONArray.parseArray(jb.getJSONObject("data").getString("menu"),CommunityMenuBean.class);
                            // A missing menu array parses to null, which is replaced with an empty
                            // list so the adapter and later size checks receive a list.
                            if(guideMenuBeans==null){
                                guideMenuBeans = new ArrayList<>();
                            }
                            guideMenuAdapter.setData(guideMenuBeans);
                            guideMenuAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }else{
            if(CommonUtils.isConnectNet(getActivity())){
                AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("menuid","doc");
                // Same request and handling as the no-cache branch; the fresh response overwrites
                // the cached file.
                httpClient.post("https://api.handbook.example/menu/data/gf",params,new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if(statusCode==200){
                            try {
                                String response = CommonUtils.getResponse(responseBody);
                                CommonUtils.saveData(localFile,"handbook_guidemenudata_gf",response);
                                System.out.println("-->"+response);
                                JSONObject jb = JSONObject.parseObject(response);
                                guideMenuBeans = JSONArray.parseArray(jb.getJSONObject("data").getString("menu"),CommunityMenuBean.class);
                                if(guideMenuBeans==null){
                                    guideMenuBeans = new ArrayList<>();
                                }
                                guideMenuAdapter.setData(guideMenuBeans);
                                guideMenuAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
            }else{
                try {
                    // The offline path reads the same data.menu array from the cached response
                    // that the online path reads from the network response.
                    guideMenuBeans = JSONArray.parseArray(JSONObject.parseObject(fileStr).getJSONObject("data").getString("menu"),CommunityMenuBean.class);
                    if(guideMenuBeans==null){
                        guideMenuBeans = new ArrayList<>();
                    }
                    guideMenuAdapter.setData(guideMenuBeans);
                    guideMenuAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests a later page for section position 0, 1 or 2, sending the section's command name,
     * the selected filters as JSON and that section's page counter, then appends the result to the
     * section's list. The has-more flags start false and only a response for that section sets
     * them true, so this runs only after getHandBookData has created the list it appends to.
     */
    private void loadMoreData(int position ,List<FilterOptions> uploadfilterOptionses){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The command is looked up by section index, so handBigCommands must hold an entry at that
        // index.
        CommandsFilter commandsFilter = handBigCommands.get(position).getCommands().getFilter();
        System.out.println("-->"+commandsFilter.getName());
        params.put("command",commandsFilter.getName());
        // Serialises uploadfilterOptionses into a JSON array with one element per filter, each
        // holding that filter's fields and its selected options only.
        String paramsStr = JSONArray.toJSONString(uploadfilterOptionses);
        System.out.println("-->"+paramsStr);
        params.put("params",paramsStr);
        // The page counter was already advanced by the scroll listener; a position above 2 sends
        // no page parameter.
        if(position==0){
            params.put("page",page1);
        }else if(position==1){
            params.put("page",page2);
        }else if(position==2){
            params.put("page",page3);
        }
        params.put("size",size);

        httpClient.post("https://api.handbook.example/guides/data/gf",params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if(statusCode == 200){
                        String response = CommonUtils.getResponse(responseBody);
                        System.out.println("-->"+response);
                        JSONObject jb = JSONObject.parseObject(response);
                        if(position == 0){//角色
                            // In section responses the data field itself is the array of items.
                            List<RolesHandBean> mList = JSONArray.parseArray(jb.getString("data"), RolesHandBean.class);
                            if(mList==null){
                                mList = new ArrayList<>();
                            }
                            // Example: with size 20, a page of 20 items sets hasmore1 true; a page
                            // of 13 sets it false, and the grid's scroll listener stops asking for
                            // more.
                            if(mList.size()<size){
                                hasmore1 = false;
                            }else{
                                hasmore1 = true;
                            }

                            // Appends to the list that getHandBookData created and that the
                            // adapter already holds, so the earlier pages stay on screen.
                            rolesHandBeans.addAll(mList);
                            handCharacterAdapter.setData(rolesHandBeans);
                            handCharacterAdapter.notifyDataSetChanged();
                        }else if(position == 1){//技能
                            List<SkillsHandBean> mList = JSONArray.parseArray(jb.getString("data"), SkillsHandBean.class);
                            if(mList==null){
                                mList = new ArrayList<>();
                            }
                            if(mList.size()<size){
                                hasmore2 = false;
                            }else{
                                hasmore2 = true;
                            }
                            skillsHandBeans.addAll(mList);
                            handSkillAdapter.setData(skillsHandBeans);
                            handSkillAdapter.notifyDataSetChanged();
                        }else if(position == 2){//任务
                            List<MissionHandBean> mList = JSONArray.parseArray(jb.getString("data"), MissionHandBean.class);
                            if(mList==null){
                                mList = new ArrayList<>();
                            }
                            if(mList.size()<size){
                                hasmore3 = false;
                            }else{
                                hasmore3 = true;
                            }
                            missionHandBeans.addAll(mList);
                            handMissionAdapter.setData(missionHandBeans);
                            handMissionAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are printed and the lists and flags are left unchanged;
                    // onFailure likewise changes nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * Loads the first page of a section with the given filters, replacing that section's list and
     * deciding its has-more flag. The confirm listener passes lastPositionMenu as position, so the
     * page counter reset below and the list replaced in the response refer to the same section.
     */
    private void getHandBookData(int position ,List<FilterOptions> uploadfilterOptionses ){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The command name is taken from the filter definition of the requested section, which the
        // confirm listener has bounds-checked.
        CommandsFilter commandsFilter = handBigCommands.get(position).getCommands().getFilter();
        System.out.println("-->"+commandsFilter.getName());
        params.put("command",commandsFilter.getName());
        String paramsStr = JSONArray.toJSONString(uploadfilterOptionses);
        System.out.println("-->"+paramsStr);
        params.put("params",paramsStr);
        // Page 1 and size 20 are sent as strings here, while loadMoreData sends its page and size
        // as numbers.
        params.put("page","1");
        params.put("size","20");
        // Resets the counter so that the next end-of-list scroll on this section asks for page 2.
        if(lastPositionMenu == 0){
            page1 =1;
        }else if(lastPositionMenu == 1){
            page2 =1;
        }else if(lastPositionMenu == 2){
            page3 =1;
        }
        httpClient.post("https://api.handbook.example/guides/data/gf",params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode==200){
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        System.out.println("-->"+response);
                        JSONObject jb = JSONObject.parseObject(response);
                        // The position captured from the call, not lastPositionMenu at response
                        // time, chooses which list is replaced.
                        if(position == 0){//角色
                            rolesHandBeans = JSONArray.parseArray(jb.getString("data"), RolesHandBean.class);
                            System.out.println("-->"+rolesHandBeans);
                            if(rolesHandBeans==null){
                                rolesHandBeans = new ArrayList<>();
                            }
                            // Example: 20 roles fill a page, so hasmore1 is true and scrolling to
                            // the end loads page 2; 5 roles set it false.
                            if(rolesHandBeans.size()<size){
                                hasmore1 = false;
                            }else{
                                hasmore1 = true;
                            }

                            handCharacterAdapter.setData(rolesHandBeans);
                            handCharacterAdapter.notifyDataSetChanged();
                        }else if(position == 1){//技能
                            skillsHandBeans = JSONArray.parseArray(jb.getString("data"), SkillsHandBean.class);
                            if(skillsHandBeans==null){
                                skillsHandBeans = new ArrayList<>();
                            }
                            if(skillsHandBeans.size()<size){
                                hasmore2 = false;
                            }else{
                                hasmore2 = true;
                            }
                            handSkillAdapter.setData(skillsHandBeans);
                            handSkillAdapter.notifyDataSetChanged();
                        }else if(position == 2){//任务
                            missionHandBeans = JSONArray.parseArray(jb.getString("data"), MissionHandBean.class);
                            if(missionHandBeans==null){
                                missionHandBeans = new ArrayList<>();
                            }
                            if(missionHandBeans.size()<size){
                                hasmore3 = false;
                            }else{
                                hasmore3 = true;
                            }
                            handMissionAdapter.setData(missionHandBeans);
                            handMissionAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The dialog is dismissed for every status code, including non-200 responses, and
                // also when parsing throws.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 获得分组的数据
     */
    private void getMenuData() {
        // Uses the same cache-then-network pattern as getGuideMenuData, with its own cache file
        // name and menu id, and fills the top grid.
        String fileStr = CommonUtils.readFile(localFile,"handbook_menudata_gf");
        if (fileStr == null) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // The "guide" menu id returns the top section menu.
            params.put("menuid", "guide");
            httpClient.post("https://api.handbook.example/menu/data/gf", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        try {
                            String response = CommonUtils.getResponse(responseBody);
                            // Saves the raw response before parsing, so the offline branch below
                            // can parse the same text later.
                            CommonUtils.saveData(localFile, "handbook_menudata_gf", response);
                            System.out.println("-->" + response);
                            JSONObject jb = JSONObject.parseObject(response);
                            communityMenuBeans = JSONArray.parseArray(jb.getJSONObject("data").getString("menu"), CommunityMenuBean.class);
                            if (communityMenuBeans == null) {
                                communityMenuBeans = new ArrayList<>();
                            }
                            handBookGroupAdapter.setData(communityMenuBeans);
                            handBookGroupAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } else {
            // A cache exists, but it is only used when there is no connection; when online, the
            // screen waits for the network response.
            if (CommonUtils.isConnectNet(getActivity())) {
                AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("menuid", "guide");
                httpClient.post("https://api.handbook.example/menu/data/gf", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (statusCode == 200) {
                            try {
                                String response = CommonUtils.getResponse(responseBody);
                                System.out.println("-->" + response);
                                CommonUtils.saveData(localFile, "handbook_menudata_gf", response);
                                JSONObject jb = JSONObject.parseObject(response);
                                communityMenuBeans = JSONArray.parseArray(jb.getJSONObject("data").getString("menu"), CommunityMenuBean.class);
                                if (communityMenuBeans == null) {
                                    communityMenuBeans = new ArrayList<>();
                                }
                                handBookGroupAdapter.setData(communityMenuBeans);
                                handBookGroupAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
            } else {
                try {
                    // The offline path parses data.menu from the cached text exactly as the online
                    // path does.
                    communityMenuBeans = JSONArray.parseArray(JSONObject.parseObject(fileStr).getJSONObject("data").getString("menu"), CommunityMenuBean.class);
                    if (communityMenuBeans == null) {
                        communityMenuBeans = new ArrayList<>();
                    }
                    handBookGroupAdapter.setData(communityMenuBeans);
                    handBookGroupAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获得筛选的数据
     */
    private void getFilterData() {
        // Loads the filter definitions into handBigCommands using the same cache-then-network
        // pattern; the request has no parameters. After parsing, section 0's options are shown,
        // because lastPositionMenu starts at 0 and the top grid handler does not react to a first
        // tap on position 0.
        String fileStr = CommonUtils.readFile(localFile,"handbook_filterdata_gf");
        if (fileStr == null) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.post("https://api.handbook.example/guides/datafilter/gf", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        try {
                            String response = CommonUtils.getResponse(responseBody);
                            System.out.println("-->" + response);
                            CommonUtils.saveData(localFile, "handbook_filterdata_gf", response);
                            JSONObject jb = JSONObject.parseObject(response);
                            // Filter responses carry the section commands in data.command; their
                            // order gives the section index used everywhere else.
                            handBigCommands = JSONArray.parseArray(jb.getJSONObject("data").getString("command"), HandBigCommand.class);
                            if (handBigCommands == null) {
                                handBigCommands = new ArrayList<>();
                            }
                            System.out.println("-->" + handBigCommands);
                            // An empty command list makes get(0) throw; the catch prints the
                            // exception and the filter adapter keeps its previous data.
                            handFilterAdapter.setData(handBigCommands.get(0).getCommands().getFilter().getOptions());
                            handFilterAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } else {
            if (CommonUtils.isConnectNet(getActivity())) {
                AsyncHttpClient httpClient = new AsyncHttpClient();
                httpClient.post("https://api.handbook.example/guides/datafilter/gf", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (statusCode == 200) {
                            try {
                                String response = CommonUtils.getResponse(responseBody);
                                CommonUtils.saveData(localFile, "handbook_filterdata_gf", response);
                                System.out.println("-->" + response);

                                JSONObject jb = JSONObject.parseObject(response);
                                handBigCommands = JSONArray.parseArray(jb.getJSONObject("data").getString("command"), HandBigCommand.class);
                                if (handBigCommands == null) {
                                    handBigCommands = new ArrayList<>();
                                }
                                System.out.println("-->" + handBigCommands);
                                handFilterAdapter.setData(handBigCommands.get(0).getCommands().getFilter().getOptions());
                                handFilterAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
            } else {
                try {
                    // The offline path parses data.command from the cached text and shows section
                    // 0's options, as the online branches do.
                    handBigCommands = JSONArray.parseArray(JSONObject.parseObject(fileStr).getJSONObject("data").getString("command"), HandBigCommand.class);
                    if (handBigCommands == null) {
                        handBigCommands = new ArrayList<>();
                    }
                    System.out.println("-->" + handBigCommands);
                    handFilterAdapter.setData(handBigCommands.get(0).getCommands().getFilter().getOptions());
                    handFilterAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches header clicks by view id: the settings button opens the personal screen when
     * HomeFragmentActivity.hasLogin is set and the login screen otherwise; any other id, including
     * the hidden search button, does nothing.
     */
    private class HandBookOnceClickListener extends BaseViewOnClickListener {

        @Override
        public void onClickOnce(View v) {
            switch (v.getId()){
                case R.id.btn_setting_nav:
                    if(HomeFragmentActivity.hasLogin){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),PersonalActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles the filter panel and its label and stores the new state in hasflitershow, which the
     * top grid handler applies when the user returns to a filterable section.
     */
    private class HandBookOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_filter:
                    if(hasflitershow){
                        filter_layout.setVisibility(View.GONE);
                        btn_filter.setText("点击打开筛选条件~");
                        hasflitershow = false;
                    }else{
                        filter_layout.setVisibility(View.VISIBLE);
                        btn_filter.setText("点击隐藏筛选条件~");
                        hasflitershow = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On the confirm button, builds the upload filter from the selected options and requests the
     * first page of the current section. The bounds check sends no request when the current
     * section has no command. Example: with three commands, section 3 gives lastPositionMenu 3, 3
     * < 3 is false, and only the short toast is shown.
     */
    private class HandBookOnceOnClickListener extends BaseViewOnClickListener {

        @Override
        public void onClickOnce(View v) {
            switch (v.getId()){
                case R.id.btn_sure:
                    // Same selection filtering as the top grid handler; the result is kept in the
                    // field so that later loadMoreData calls send the same filter as this first
                    // page.
                    List<FilterOptions> filterOptionses = handFilterAdapter.getData();
                    uploadfilterOptionses = new ArrayList<>();
                    if(filterOptionses!=null&&lastPositionMenu<handBigCommands.size()) {

                        for (int i = 0; i < filterOptionses.size(); i++) {
                            List<FilterOptionsoption> filterOptionsoptions = filterOptionses.get(i).getOption();
                            List<FilterOptionsoption> uploadfilterOptionoptions = new ArrayList<>();
                            for (int j = 0; j < filterOptionsoptions.size(); j++) {
                                if (filterOptionsoptions.get(j).isSelect()) {
                                    FilterOptionsoption filterOptionsoption = filterOptionsoptions.get(j);
                                    uploadfilterOptionoptions.add(filterOptionsoption);
                                }
                            }
                            FilterOptions filterOptions = new FilterOptions();
                            filterOptions.setTitle(filterOptionses.get(i).getTitle());
                            filterOptions.setField(filterOptionses.get(i).getField());
                            filterOptions.setCondition(filterOptionses.get(i).getCondition());
                            filterOptions.setOption(uploadfilterOptionoptions);
                            uploadfilterOptionses.add(filterOptions);
                        }
                        System.out.println(lastPositionMenu + "-->" + uploadfilterOptionses);
                        // Passing lastPositionMenu lets getHandBookData reset the same section's
                        // page counter that it replaces the list for.
                        getHandBookData(lastPositionMenu, uploadfilterOptionses);
                    }else{
                        Toast.makeText(getActivity(),"让数据飞一会儿..",Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
