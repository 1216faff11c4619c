package com.raltebex.client.view;

import com.raltebex.client.bean.SortModel;
import com.raltebex.client.comm.PinyinConverter;

import java.util.Comparator;

/**
 * Orders cities by their sort letter (A-Z, "#" last), then by the pinyin of their names.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		PinyinConverter converter = PinyinConverter.getInstance();
		return converter.toPinyin(o1.getName()).compareTo(converter.toPinyin(o2.getName()));
	}
}
