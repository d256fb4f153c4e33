/*
 * Validation and parsing helpers for forms and popup menus. The email and phone checks accept null
 * or empty input as valid and otherwise match the trimmed text against a regex. The two Convert
 * methods turn a JSON object into popup-menu items, optionally mark a preselected child and write
 * the first key into a TextView. On malformed JSON they print the error and return whatever they
 * had built so far.
 */
package com.alrodex.utils;

import android.widget.TextView;

import com.alrodex.models.DefaultMenu;
import com.alrodex.models.PopUpMenuChild;
import com.alrodex.models.PopUpMenuParent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class StringUtils {
	/**
	 * 验证电子邮箱
	 * 
	 * @param email
	 *            电子邮箱字符串
	 * @return 电子邮箱格式是正确。格式正则表达式为
	 *         ："\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"
	 */
	public static boolean IsEmailAddress(String email) {
		// Null or "" returns true, so a missing email passes; only non-empty text is matched,
		// after trimming.
		if (IsNullOrEmpty(email)) {
			return true;
		} else {
			Pattern pattern = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			Matcher mc = pattern.matcher(email.trim());
			return mc.matches();
		}
	}

	/**
	 * 验证电话号码
	 * 
	 * @param phoneNumber
	 *            手机号码字符串 以13,15(154除外),180,185-189开头,后面接8位数的字符串
	 * @return true 可用，false 不可用
	 */
	public static boolean IsMobileNumber(String phoneNumber) {
		// As with the email check, null or empty input returns true.
		if (IsNullOrEmpty(phoneNumber)) {
			return true;
		} else {
			Pattern pattern = Pattern
					.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
			Matcher mc = pattern.matcher(phoneNumber.trim());
			return mc.matches();
		}
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 *            需要验证的字符串
	 * @return true 为空，false 不为空
	 */
	public static boolean IsNullOrEmpty(String str) {
		// Only null and "" count as empty; whitespace such as " " does not.
		return str == null || "".equals(str);
	}

	/**
	 * 把json字符串转换为菜单parent集合
	 * 
	 * @param json
	 *            json字符串
	 * @param needUseValue
	 *            是否需要使用value
	 * @param defaultMenu
	 *            默认选中的菜单
	 * @param tv
	 *            显示值的TextView
	 * @return
	 */
	public static List<PopUpMenuParent> ConvertToMenuParent(String json,
			boolean needUseValue, DefaultMenu defaultMenu, TextView tv) {
		// Each top-level key becomes a parent, indexed in iterator order. With needUseValue, each
		// value is read as a string holding a JSON object whose entries become the children.
		// Otherwise each value must be a JSON array whose elements become the children. On
		// JSONException the parents built so far are returned.
		int position = 0;

		List<PopUpMenuParent> list = new ArrayList<PopUpMenuParent>();
		JSONObject jasonObj;
		try {
			jasonObj = new JSONObject(json);

			// 遍历所有子节点
			Iterator<String> jasonKeys = jasonObj.keys();

			while (jasonKeys.hasNext()) {
				String parentKey = jasonKeys.next();

				PopUpMenuParent menuParent = new PopUpMenuParent();
				menuParent.setChecked(false);
				menuParent.setPosition(position);
				menuParent.setNeedUseValue(needUseValue);
				menuParent.setItemName(parentKey);

				if (needUseValue) {
					// The value stored is the raw text of the nested object.
					menuParent.setItemValue(jasonObj.getString(parentKey));
				}

				// parent项 显示第一个
				if (position == 0 && tv != null) {
					tv.setText(parentKey);
				}

				// Incremented before the children are built, so position - 1 below is this
				// parent's index: for the second key, position becomes 2 and a match records
				// parent 1.
				position++;

				// 填充child 列表

				if (needUseValue) {
					List<PopUpMenuChild> listChild = new ArrayList<PopUpMenuChild>();
					JSONObject jasonChild;

					// The value text is parsed again here. If it is not an object, the
					// JSONException ends the whole loop and this parent is not added.
					jasonChild = new JSONObject(jasonObj.getString(parentKey));

					// 遍历所有子节点

					Iterator<String> childKeys = jasonChild.keys();
					while (childKeys.hasNext()) {
						String childKey = childKeys.next();
						PopUpMenuChild childItem = new PopUpMenuChild();

						// 初始化选中
						if (defaultMenu != null
								&& !IsNullOrEmpty(defaultMenu.getChildString())
								&& jasonChild.getString(childKey).toString()
										.equals(defaultMenu.getChildString())) {
							// The child's value, not its key, is compared with getChildString. If
							// several children match, the last match sets the parent index, since
							// setParentPosition is overwritten each time.
							childItem.setChecked(true);

							// 显示选中所在的parent
							defaultMenu.setParentPosition(position - 1);
						} else {
							childItem.setChecked(false);
						}

						childItem.setItemName(childKey);
						childItem.setItemValue(jasonChild.getString(childKey));

						listChild.add(childItem);
					}
					menuParent.setMenuChild(listChild);
				}

				else {
					// Throws JSONException if the value is not an array, which ends the loop as
					// above.
					JSONArray childArray = jasonObj.getJSONArray(parentKey);
					List<PopUpMenuChild> listChild = new ArrayList<PopUpMenuChild>();

					for (int index = 0, length = childArray.length(); index < length; index++) {
						PopUpMenuChild itemChild = new PopUpMenuChild();

						// Elements are converted to strings, so numbers are compared with
						// getChildString by their text form.
						itemChild.setItemName(childArray.get(index).toString());

						// 初始化选中
						if (defaultMenu != null
								&& !IsNullOrEmpty(defaultMenu.getChildString())
								&& childArray.get(index).toString()
										.equals(defaultMenu.getChildString())) {
							itemChild.setChecked(true);
							defaultMenu.setParentPosition(position - 1);
						}

						else
							itemChild.setChecked(false);

						itemChild.setNeedUseValue(needUseValue);
						listChild.add(itemChild);

					}

					menuParent.setMenuChild(listChild);

				}
				// 添加parent节点
				list.add(menuParent);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Turns each key/value pair of a flat JSON object into a child, in iterator order, checks the
	 * first child and shows its key in tv. tv must be non-null when the object has any key; an
	 * empty object leaves tv untouched and returns an empty list.
	 */
	public static List<PopUpMenuChild> ConvertToMenuChild(String json,
			boolean needUseValue, TextView tv) {
		int position = 0;

		List<PopUpMenuChild> list = new ArrayList<PopUpMenuChild>();
		JSONObject jasonObj;
		try {
			jasonObj = new JSONObject(json);

			// 遍历所有子节点
			Iterator<String> jasonKeys = jasonObj.keys();
			while (jasonKeys.hasNext()) {
				String childKey = jasonKeys.next();

				PopUpMenuChild childItem = new PopUpMenuChild();
				childItem.setChecked(false);
				childItem.setItemName(childKey);
				childItem.setItemValue(jasonObj.getString(childKey));
				list.add(childItem);

				// 第一项显示并默认选中
				if (position == 0) {
					tv.setText(childKey);
					childItem.setChecked(true);
				}
				position++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
}
