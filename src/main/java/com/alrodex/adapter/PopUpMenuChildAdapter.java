/*
 * Shows the second-level entries of a pop-up menu and keeps at most one of them checked. A tap
 * clears every entry in childrens, checks the tapped one, stores it as selectedItemChild, redraws
 * so the checked row turns yellow and the rest dark blue, and then passes the item and
 * parentPosition to the listener. PopUpMenuParentAdapter creates this adapter and sets
 * parentPosition and the listener for the chosen parent.
 */
package com.alrodex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrodex.R;
import com.alrodex.models.PopUpMenuChild;

import java.util.List;

public class PopUpMenuChildAdapter extends ArrayAdapter<PopUpMenuChild> {
	private Context context;
	private List<PopUpMenuChild> childrens;
	private PopUpMenuChild selectedItemChild;
	private OnItemClickListener onItemClickListener;
	/**
	 * Index of the parent entry these children belong to; it is only handed back to the listener.
	 */
	private int parentPosition;

	public int getParentPosition() {
		return parentPosition;
	}

	public void setParentPosition(int parentPosition) {
		this.parentPosition = parentPosition;
	}

	public List<PopUpMenuChild> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<PopUpMenuChild> childrens) {
		this.childrens = childrens;
	}

	public PopUpMenuChild getSelectedItemChild() {
		return selectedItemChild;
	}

	public void setSelectedItemChild(PopUpMenuChild selectedItemChild) {
		this.selectedItemChild = selectedItemChild;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public PopUpMenuChildAdapter(Context context, int resource,
			List<PopUpMenuChild> objects) {
		super(context, resource, objects);
		this.context = context;
		this.childrens = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the entry from the list given to the ArrayAdapter constructor, so while childrens
		// is that same list, the flags set in the click handler show up here after
		// notifyDataSetChanged.
		final PopUpMenuChild item = getItem(position);
		String name = item.getItemName();
		boolean isChecked = item.isChecked();

		LinearLayout itemView = null;

		if (convertView == null) {
			itemView = (LinearLayout) View.inflate(context,
					R.layout.popup_menu_item, null);
		} else {
			itemView = (LinearLayout) convertView;
		}
		final TextView nameView = (TextView) itemView
				.findViewById(R.id.tv_item_right);
		nameView.setText(name);
		
		if (isChecked) {
			nameView.setTextColor(context.getResources().getColor(
					R.color.button_yellow));
		} else {
			nameView.setTextColor(context.getResources().getColor(R.color.dark_blue));
		}
		nameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped view is recolored now; the redraw below shows the other rows cleared.
				nameView.setTextColor(context.getResources().getColor(
						R.color.button_yellow));
				// Clearing all flags before checking the tapped item keeps the selection single;
				// without it, earlier taps would stay yellow.
				for (PopUpMenuChild children : childrens) {
					children.setChecked(false);
				}
				item.setChecked(true);
				selectedItemChild = item;
				notifyDataSetChanged();
				if (onItemClickListener != null) {
					onItemClickListener.ItemClick(item, parentPosition);
				}
			}
		});

		return itemView;
	}

	public interface OnItemClickListener {
		public void ItemClick(PopUpMenuChild item, int parentPosition);
	}

}
