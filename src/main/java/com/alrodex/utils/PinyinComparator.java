package com.alrodex.utils;

import com.alrodex.models.ContactMember;

import java.util.Comparator;

/**
 * Sorts contacts by first letter, with "@" before everything and "#" after everything. When the
 * letters match, ignoring case, the full pinyin decides. Pinyin is recomputed on every comparison.
 */
public class PinyinComparator implements Comparator<ContactMember> {
	@Override
	public int compare(ContactMember o1, ContactMember o2) {

		if (PinYinUtils.getFirstAlpha(o1.getUsername()).equals("@") && !PinYinUtils.getFirstAlpha(o2.getUsername()).equals("@")
				|| PinYinUtils.getFirstAlpha(o2.getUsername()).equals("#") && !PinYinUtils.getFirstAlpha(o1.getUsername()).equals("#")) {
			return -1;
		} else if (PinYinUtils.getFirstAlpha(o1.getUsername()).equals("#") && !PinYinUtils.getFirstAlpha(o2.getUsername()).equals("#")
				|| PinYinUtils.getFirstAlpha(o2.getUsername()).equals("@") && !PinYinUtils.getFirstAlpha(o1.getUsername()).equals("@")) {
			return 1;
		} else {
			if (PinYinUtils.getFirstAlpha(o1.getUsername()).equalsIgnoreCase(
					PinYinUtils.getFirstAlpha(o2.getUsername()))) {
				return PinYinUtils.getPinYin(o1.getUsername()).compareTo(PinYinUtils.getPinYin(o2.getUsername()));
			} else {
				return PinYinUtils.getFirstAlpha(o1.getUsername()).compareTo(PinYinUtils.getFirstAlpha(o2.getUsername()));
			}
		}
	}

}
