/*
 * Drives the first column of a two-level pop-up menu: it lists PopUpMenuParent names, colouring
 * the selected one yellow and the rest dark blue. Tapping a row's text layout calls setSelectId,
 * which redraws this list, builds a fresh PopUpMenuChildAdapter from that parent's children,
 * installs it in childView and reports the parent, whether it has children, and its index to the
 * listener. setChildView and setOnChildItemClickListener must be called before the first
 * selection, because setSelectId uses childView directly and hands the child listener only to the
 * adapter it creates.
 */
package com.alrodex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.models.PopUpMenuChild;
import com.alrodex.models.PopUpMenuParent;

import java.util.List;

public class PopUpMenuParentAdapter extends ArrayAdapter<PopUpMenuParent> {
	private Context context;
	private List<PopUpMenuParent> parents;
	/**
	 * -1 matches no position, so nothing is highlighted before the first selection.
	 */
	private int selectId = -1;// 选中的position，用于标记哪个父条目被选中
	private ListView childView;

	private List<PopUpMenuChild> children;
	private PopUpMenuChildAdapter childAdapter;
	private OnItemClickListener onItemClickListener;
	private PopUpMenuChildAdapter.OnItemClickListener onChildItemClickListener;

	public PopUpMenuParentAdapter(Context context, int resource,
			List<PopUpMenuParent> objects) {
		super(context, resource, objects);
		this.context = context;
		this.parents = objects;
	}

	public ListView getChildView() {
		return childView;
	}

	public void setChildView(ListView childView) {
		this.childView = childView;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnChildItemClickListener(
			PopUpMenuChildAdapter.OnItemClickListener onChildItemClickListener) {
		this.onChildItemClickListener = onChildItemClickListener;
	}

	private static class ViewHolder {
		TextView txtName;
		LinearLayout layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String name = parents.get(position).getItemName();
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.popup_menu_item, null);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.tv_item_right);

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.lay_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtName.setText(name);
		holder.layout.setGravity(Gravity.CENTER_VERTICAL);

		if (selectId == position) {
			holder.txtName.setTextColor(context.getResources().getColor(
					R.color.button_yellow));
		} else {
			holder.txtName.setTextColor(context.getResources().getColor(R.color.dark_blue));
		}
		// A new listener per bind captures the current position, so a recycled row selects the
		// parent it now shows.
		holder.layout.setOnClickListener(new OnTextClickListener(position));
		return convertView;
	}

	private class OnTextClickListener implements View.OnClickListener {
		private int position;

		public OnTextClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			setSelectId(position);
		}

	}

	public void setSelectId(int selectId) {
		this.selectId = selectId;
		notifyDataSetChanged();
		// selectId must be a valid index into parents, or get throws IndexOutOfBoundsException.
		children = parents.get(selectId).getMenuChild();

		childAdapter = new PopUpMenuChildAdapter(context,
				R.layout.popup_menu_item, children);

		childAdapter.setOnItemClickListener(onChildItemClickListener);
		childView.setAdapter(childAdapter);
		childAdapter.notifyDataSetChanged();
		// The child adapter reads the parent index only when a child is tapped, so setting it
		// after setAdapter is enough.
		childAdapter.setParentPosition(selectId);
		if (onItemClickListener != null) {
			// For example, a parent whose getMenuChild returns null or an empty list is reported
			// with hasChildren false.
			boolean hasChildren = children != null && children.size() != 0;
			onItemClickListener.ItemClick(parents.get(selectId), hasChildren,
					selectId);
		}
	}

	public PopUpMenuChildAdapter getChildAdapter() {
		return childAdapter;
	}

	public void setChildAdapter(PopUpMenuChildAdapter childAdapter) {
		this.childAdapter = childAdapter;
	}

	public interface OnItemClickListener {
		public void ItemClick(PopUpMenuParent parent, boolean hasChildren,
				int parentPosition);
	}
}
