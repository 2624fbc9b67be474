/*
 * Backs a two-level list where each group is a ColumnMonthBean, shown by its month text with an
 * open or closed arrow, and each child is an AudioBean, shown by its play time and name. The
 * children of group g sit in listChild.get(g), a map read only under the key
 * ColumnIDActivity.FATHER.get(g), so listFather, listChild and FATHER must line up position by
 * position. A group whose map has nothing under that key counts zero children.
 */
package com.ixtalor.countrypd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.countrypd.ColumnIDActivity;
import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.pojo.AudioBean;
import com.ixtalor.countrypd.pojo.ColumnMonthBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 二级列表适配器
 *
 */
public class ExpandablebaseAdapter extends BaseExpandableListAdapter {
	
	List<ColumnMonthBean> listFather = new ArrayList<ColumnMonthBean>();
	/**
	 * One map per group, in the same order as listFather; keys other than the group's FATHER entry
	 * are never read.
	 */
	List<Map<String, List<AudioBean>>> listChild = new ArrayList<Map<String, List<AudioBean>>>();
	private Context context;
	
	public ExpandablebaseAdapter(Context context,List<ColumnMonthBean> listFather,List<Map<String, List<AudioBean>>> listChild) {
		this.listFather = listFather;
		this.listChild = listChild;
		this.context = context;
	}
	
	/**
	 * 必须重写方法
	 */
	@Override
	public int getGroupCount() {
		return listFather.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the map holds no list under the group's key, so such a group expands to
		// no rows.
		return  listChild.get(groupPosition).get(ColumnIDActivity.FATHER.get(groupPosition))!=null?listChild.get(groupPosition).get(ColumnIDActivity.FATHER.get(groupPosition)).size():0;
	}
	
	/**
	 * 必须重写方法
	 */
	@Override
	public ColumnMonthBean getGroup(int groupPosition) {
		return listFather.get(groupPosition);
	}
	
	@Override
	public AudioBean getChild(int groupPosition, int childPosition) {
		// Same lookup as getChildrenCount; childPosition must stay below that count.
		return listChild.get(groupPosition).get(ColumnIDActivity.FATHER.get(groupPosition)).get(childPosition);
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return listChild.get(groupPosition).get(ColumnIDActivity.FATHER.get(groupPosition))!=null?childPosition:0;
	}
	
	/**
	 * 必须重写方法
	 */
	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they only stay stable while both lists keep their order.
		return true;
	}
	
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView==null){
			// Group rows keep no holder, so both views are looked up on every bind.
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.column_id_lay1_list, null);
		}
		TextView txtFathre = (TextView) convertView.findViewById(R.id.column_id_lay1_tv);
		txtFathre.setText(getGroup(groupPosition).getMonth());
		ImageView image = (ImageView) convertView.findViewById(R.id.column_id_lay1_iv);
		if(isExpanded){
			image.setImageResource(R.drawable.icon_jiemuxiangqing_open);
		}else{
			image.setImageResource(R.drawable.icon_jiemuxiangqing_close);
		}
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		AudioBean vodio = getChild(groupPosition, childPosition);
		if(convertView ==null){
			holder = new ChildHolder();
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.column_id_lay1_childitem, null);
			holder.data = (TextView) convertView.findViewById(R.id.column_id_lay1_childitem_date);
			holder.content = (TextView) convertView.findViewById(R.id.column_id_lay1_childitem_content);
			convertView.setTag(holder);
		}else{
			holder = (ChildHolder) convertView.getTag();
		}
		if(getChild(groupPosition, childPosition)!=null){
			// Drops the first five characters of playTime, so a ten-character value shows its last
			// five; playTime must be at least five characters long or substring throws.
			holder.data.setText(vodio.getPlayTime().substring(5, vodio.getPlayTime().length()));
			holder.content.setText("   " + vodio.getAudioName());
		}
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Caches a child row's two text views on its tag so recycled rows skip findViewById.
	 */
	class ChildHolder{
		TextView data;
		TextView content;
	}

}
