/*
 * List adapter showing the users a device is shared with: one row per UserShare, with the
 * destination user name and a delete control. notify swaps in a new list and refreshes. Delete
 * taps are passed by position to an optional OnDeviceClickListener.
 */
package com.ixralin.std.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixralin.std.clean.smartcontrol.R;
import com.ixralin.std.entity.UserShare;

import java.util.List;

/**
 * 共享用户列表适配器
 */
public class ShareDeviceAdapter extends BaseAdapter {

	private Context context;

	private List<UserShare> list;

	private OnDeviceClickListener listener;

	public ShareDeviceAdapter(Context context, List<UserShare> list) {
		this.context = context;
		this.list = list;
	}

	public List<UserShare> getData() {
		return list;
	}

	/** 替换数据并刷新 **/
	public void notify(List<UserShare> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnDeviceClickListener(OnDeviceClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public UserShare getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a view is inflated only when none is passed in, and the name and the
		// click handler are reset on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share_device, parent, false);
		}
		TextView user_text = (TextView) convertView.findViewById(R.id.share_user_text);
		TextView delete_text = (TextView) convertView.findViewById(R.id.share_delete_text);
		user_text.setText(getItem(position).getDestUser());
		// 删除共享
		delete_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDeleteClickListener(position);
				}
			}
		});
		return convertView;
	}

	/** 删除点击回调 **/
	public interface OnDeviceClickListener {
		void onDeleteClickListener(int position);
	}
}
