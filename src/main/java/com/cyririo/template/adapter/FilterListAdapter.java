/*
 * Shows filter groups as list rows, each with a title and a grid of options. Each row entry
 * carries a "name" and a list of option maps under "items". The grid adapter for each row is
 * cached in gridAdapters by row position. Tapping an option toggles its checked state in that grid
 * adapter and adds or removes a "row;value" string in choicelist, which getChoiceList hands back
 * to the caller.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.moegr.gf.R;
import com.cyririo.template.views.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterListAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> mList;
	private Context context;
    private LayoutInflater mInflater;
    /**
     * choicelist is the caller's list and is changed in place by clicks. saveList holds one seed
     * entry per row, indexed by row position, so it needs at least as many entries as mList.
     */
    private ArrayList<String>
    choicelist,
    saveList;
   private String value;
   /**
    * The key is the row position, and nothing here ever clears the map, so replacing mList's
    * contents without a new adapter keeps the old grids.
    */
   private HashMap<Integer, FilterGridAdapter> gridAdapters = new HashMap<Integer, FilterGridAdapter>();
   
	public FilterListAdapter(Context context,List<HashMap<String, Object>> list,ArrayList<String> choicelist,
			ArrayList<String>
			    saveList){
		  this.mList=list;
		  this.context=context;
		  this.mInflater=LayoutInflater.from(context);
		  this.choicelist=choicelist;
		  this.saveList=saveList;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	    public ArrayList<String> getChoiceList(){
	    	return choicelist;
		}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		 if(convertView== null){
			 holder=new ViewHolder();
			 convertView=mInflater.inflate(R.layout.filter_list_item,parent,false);
			 holder.filter_name=(TextView) convertView.findViewById(R.id.filter_name);
			 holder.filter_name.setTypeface(Typeface.MONOSPACE);
			 holder.filter_grid=(MyGridView)convertView.findViewById(R.id.filter_grid);
			 
			 
			 convertView.setTag(holder);
		 }else{
			holder=(ViewHolder) convertView.getTag();
		 }
		 
		 
		 holder.filter_name.setText(mList.get(position).get("name").toString());
		 final List<HashMap<String, String>> filterList=(ArrayList<HashMap<String, String>>)mList.get(position).get("items");
		 // Each row's grid adapter is built once, seeded from saveList, and kept, so a redraw keeps
		 // the choices made since.
		 if(gridAdapters.get(position)==null){
			 gridAdapters.put(position, new FilterGridAdapter(context,filterList,saveList.get(position)));
		 }
		 final FilterGridAdapter
		 mAdapter=gridAdapters.get(position);
		 holder.filter_grid.setAdapter(mAdapter);
		 holder.filter_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					
                           value=new String();
                           // The choice key is the row position plus the option value; for
                           // example, row 2 and value "red" give "2;red". The same string is
                           // rebuilt to remove the choice, and remove drops only the first equal
                           // entry.
                           value=position+";"+filterList.get(arg2).get("value");
                           if(mAdapter.getisChoice(arg2)){
                        	   mAdapter.setisChoice(arg2, false);
                            	   choicelist.remove(value);
                           }else{
                        	      mAdapter.setisChoice(arg2, true);
                        	      choicelist.add(value);
                           }
                               mAdapter.notifyDataSetChanged();
					
				}
		        });
		 
		 
		 return convertView;
	}
	
	private class ViewHolder{
		private TextView filter_name;
		private MyGridView filter_grid;
	}

}
