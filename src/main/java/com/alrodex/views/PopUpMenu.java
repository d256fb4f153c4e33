/*
 * A CheckBox that toggles a drop-down PopupWindow under a given container, holding either a single
 * list or a parent list paired with a child list. init must run first: it inflates the matching
 * layout, binds the adapters and registers this view as its own checked-change listener. The first
 * check change builds the window and shows it. Later changes close a visible window, or else show
 * or hide it by the new checked state. Closing the window unchecks the box, and every change is
 * passed on to an optional listener.
 */
package com.alrodex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alrodex.R;
import com.alrodex.adapter.PopUpMenuChildAdapter;
import com.alrodex.adapter.PopUpMenuParentAdapter;
import com.alrodex.models.PopUpMenuChild;
import com.alrodex.models.PopUpMenuParent;

import java.util.List;

/**
 * 带有一个或者两个ListView的下拉菜单
 */
public class PopUpMenu extends CheckBox implements CompoundButton.OnCheckedChangeListener {


	public interface OnMenuCheckedChangedListener {
        void menuCheckedChanged(boolean isCheck);
    }


	private OnMenuCheckedChangedListener onMenuCheckedChangedListener;
	public OnMenuCheckedChangedListener getOnMenuCheckedChangedListener() {
		return onMenuCheckedChangedListener;
	}

	public void setOnMenuCheckedChangedListener(
			OnMenuCheckedChangedListener onMenuCheckedChangedListener) {
		this.onMenuCheckedChangedListener = onMenuCheckedChangedListener;
	}

	private List<PopUpMenuParent> parentData;	//父项数据
	private List<PopUpMenuChild> childData;	    //子项数据
	
	private ListView listParent;      //父ListView
	private ListView listChild;       //子ListView
	private View popupView;

	private PopUpMenuParentAdapter popUpMenuParentAdapter;
	private PopUpMenuChildAdapter popUpMenuChildAdapter;
	
	private PopupWindow popupWindow;
	private RelativeLayout parentContainer;
	private int popupWindowHeight;
	private boolean needChild;
	private Context context;
	
	/**
	 * -2 means no stored selection; init and the first show then select parent row 0 instead.
	 */
	private int prePosition = -2; 	//上次选中项
	
	public int getPrePosition() {
		return prePosition;
	}

	public void setPrePosition(int prePosition) {
		this.prePosition = prePosition;
	}

	public PopupWindow getPopupWindow() {
		return this.popupWindow;
	}
	
	public PopUpMenuParentAdapter getPopUpMenuParentAdapter(){
		return popUpMenuParentAdapter;
	}
	
	public PopUpMenuChildAdapter getPopUpMenuChildAdapter(){
		return this.popUpMenuChildAdapter;
	}
	
	/**
	 * Needs init with needChild true, since only that branch assigns the parent adapter.
	 */
	public PopUpMenuChildAdapter getChildAdapterWithParent(){
		return this.popUpMenuParentAdapter.getChildAdapter();
	}

	public PopUpMenu(Context context) {
		super(context);
		this.context = context;
	}
	
	public PopUpMenu(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
		this.context = context;
	}
	
	public PopUpMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 初始化数据
	 * @param parentContainer  PopupWindow的父容器
	 * @param popupWindowHeight  PopupWindow窗体高度
	 * @param needChild  是否需要两个ListView
	 * @param parent  父项数据
	 * @param child  子项数据
	 */
	public void init(RelativeLayout parentContainer, int popupWindowHeight, 
			Boolean needChild, List<PopUpMenuParent> parent, List<PopUpMenuChild> child){
		this.popupWindowHeight = popupWindowHeight;
		this.parentContainer = parentContainer;
		this.parentData = parent;
		this.childData = child;
		// needChild is a Boolean unboxed by the if below, so passing null throws a
		// NullPointerException.
		this.needChild = needChild;
		
		if(needChild){  //需要两个ListView,从布局文件中加载ListView
			popupView = LayoutInflater.from(context).inflate(R.layout.popup_menu_parent, null);
			listParent = (ListView) popupView.findViewById(R.id.lv_shop_neighborhood_left);
			listChild = (ListView) popupView.findViewById(R.id.lv_shop_neighborhood_right);
			popUpMenuParentAdapter = new PopUpMenuParentAdapter(context, R.layout.popup_menu_item, parentData);
			// The parent adapter is handed the child ListView, so the right-hand list is driven
			// from it; childData is not bound in this branch.
			popUpMenuParentAdapter.setChildView(listChild);
	    	listParent.setAdapter(popUpMenuParentAdapter);
	    	if(prePosition!=-2){
	    		popUpMenuParentAdapter.setSelectId(prePosition);
	    	}else{
	    		popUpMenuParentAdapter.setSelectId(0);
	    	}
		}else{	//仅需要一个ListView
			popupView = LayoutInflater.from(context).inflate(R.layout.popup_menu_child, null);
			listChild = (ListView) popupView.findViewById(R.id.lv_shop_smart);
			popUpMenuChildAdapter = new PopUpMenuChildAdapter(context, R.layout.popup_menu_item, childData);
	    	listChild.setAdapter(popUpMenuChildAdapter);
		}
		
		// Registered last, so toggling the box before init only flips its state and opens no
		// window.
		this.setOnCheckedChangeListener(this);
	
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The window is built on the first change whatever isChecked is, so that first change
		// always shows it.
		if(popupWindow==null){
			popupWindow = new PopupWindow(context);
			popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, 0);
			popupWindow.setHeight(popupWindowHeight);
			popupWindow.setContentView(popupView);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(null);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Unchecking re-enters onCheckedChanged with false. The window is no
						// longer showing, so that call reaches the dismiss in the else branch and
						// also notifies the listener.
						PopUpMenu.this.setChecked(false);
					}
			});
			
			if(needChild){
				if(prePosition != -2){
		    		popUpMenuParentAdapter.setSelectId(prePosition);
		    	}else{
		    		popUpMenuParentAdapter.setSelectId(0);
		    	}
			}
			//显示在父容器的下面，0，1表示X轴和Y轴的偏移量
			popupWindow.showAsDropDown(parentContainer, 0, 1);
		}else {
			// While the window is visible, any change closes it; its dismiss callback then
			// unchecks the box.
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}else{
				if(isChecked){
					// Unlike the first show, there is no fallback to row 0 here, so with
					// prePosition still -2 the adapter keeps its current selection.
					if(needChild){	//需要两个ListView时恢复父ListView的上次选中项
						if(prePosition != -2){
				    		popUpMenuParentAdapter.setSelectId(prePosition);
				    	}
					}
					popupWindow.showAsDropDown(parentContainer, 0, 1);
				}else{
					popupWindow.dismiss();
				}
			}
		}
		// Runs after the window handling, including for the call caused by a dismissal.
		if (onMenuCheckedChangedListener != null) {
			onMenuCheckedChangedListener.menuCheckedChanged(isChecked);
		}
	}
	
}
