/*
 * Binds PersonalAppListBean entries to rows of the programlistiterm layout, showing name,
 * description and an image loaded through the shared ApplicationHelper.imageLoader. Rows are
 * recycled through a ViewHolder stored in each row's tag.
 */
package com.ixtalor.countrypd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.countrypd.R;
import com.ixtalor.countrypd.pojo.PersonalAppListBean;
import com.ixtalor.countrypd.utils.ApplicationHelper;
import com.ixtalor.countrypd.utils.Constants;

import java.util.List;

/**
 * 更多页面的推荐应用列表
 */
public class ProgramListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PersonalAppListBean> list;

	public ProgramListViewAdapter(Context context, List<PersonalAppListBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the ID, so IDs are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three child views are looked up only once; recycled rows
		// reuse the holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.programlistiterm, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.programimage);
			holder.name = (TextView) convertView.findViewById(R.id.programname);
			holder.content = (TextView) convertView.findViewById(R.id.programcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, because a recycled row still shows the previous entry's
		// text and image.
		PersonalAppListBean bean = list.get(position);
		holder.name.setText(bean.getProgramName());
		holder.content.setText(bean.getProgramContent());
		// The image loads asynchronously into the recycled ImageView with the type-two display
		// options and the first-display listener from Constants.
		ApplicationHelper.imageLoader.displayImage(bean.getProgramImage(), holder.image,
				Constants.DiOptionsTypeTwo, Constants.animateFirstListener);
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView content;
	}
}
