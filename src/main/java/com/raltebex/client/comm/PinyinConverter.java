/*
 * Turns Chinese text into lowercase, toneless pinyin through pinyin4j, keeping digits and dropping
 * every other character. A shared instance can hold a source string for getPinyin.
 */
package com.raltebex.client.comm;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinConverter {

    private static PinyinConverter INSTANCE = new PinyinConverter();

    private String resource;

    private static String convertToPinyin(String chinese) {

        String pinyinName = "";

        // Keeps only ASCII digits and characters in the U+4E00 to U+9FA5 range, so letters, spaces
        // and punctuation vanish; "a1中" becomes "1中" and converts to "1zhong".
        char[] nameChar = chinese.replaceAll("[^0-9\\u4e00-\\u9fa5]", "").toCharArray();

        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < nameChar.length; i++) {
            // 如果字符时汉字，先去到对应的拼音并加到pinyinName
            if (nameChar[i] > 128) {
                try {
                    pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0];
                } catch (BadHanyuPinyinOutputFormatCombination ex) {
                    ex.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }

    public static PinyinConverter getInstance() {
        return INSTANCE;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String toPinyin(String text) {
        return convertToPinyin(text);
    }

    public String getPinyin() {
        // setResource must be called first; with a null resource, the replaceAll call throws.
        return toPinyin(getResource());
    }

}
