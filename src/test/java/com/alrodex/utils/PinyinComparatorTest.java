/*
 * Sorts ContactMembers by username with PinyinComparator. Chinese names fall in by the pinyin
 * initial and Latin names by their letter, regardless of case: A (Alice, 阿明), B, L (李四), Z (张三).
 * Names starting with digits come after all of them.
 */
package com.alrodex.utils;

import static org.junit.Assert.assertEquals;

import com.alrodex.JsonHelper;
import com.alrodex.models.ContactMember;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PinyinComparatorTest {

	@Test
	public void chineseAndLatinNamesSortByPinyinWithOthersLast() {
		List<ContactMember> members = new ArrayList<ContactMember>();
		for (String name : new String[] { "张三", "123", "bob", "李四", "Alice", "阿明", "456" })
			members.add(JsonHelper.convert("{\"username\":\"" + name + "\"}", ContactMember.class));
		Collections.sort(members, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (ContactMember m : members)
			names.add(m.getUsername());
		assertEquals(Arrays.asList("Alice", "阿明", "bob", "李四", "张三", "123", "456"), names);
	}
}
