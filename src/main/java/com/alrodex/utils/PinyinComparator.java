/*
 * Orders contacts for an alphabetic list by the first letter that PinYinUtils gives for each
 * username. "@" sorts before everything and "#" after everything. Names whose first letters match,
 * ignoring case, are ordered by the full pinyin of the username.
 */
package com.alrodex.utils;

import com.alrodex.models.ContactMember;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactMember> {
	@Override
	public int compare(ContactMember o1, ContactMember o2) {

		String alpha1 = PinYinUtils.getFirstAlpha(o1.getUsername());
		String alpha2 = PinYinUtils.getFirstAlpha(o2.getUsername());
		if (alpha1.equals("@") && !alpha2.equals("@")
				|| alpha2.equals("#") && !alpha1.equals("#")) {
			return -1;
		} else if (alpha1.equals("#") && !alpha2.equals("#")
				|| alpha2.equals("@") && !alpha1.equals("@")) {
			return 1;
		} else {
			// Two "@" names or two "#" names also reach this branch and are ordered by their full
			// pinyin.
			if (alpha1.equalsIgnoreCase(alpha2)) {
				return PinYinUtils.getPinYin(o1.getUsername()).compareTo(PinYinUtils.getPinYin(o2.getUsername()));
			} else {
				return alpha1.compareTo(alpha2);
			}
		}
	}

}
