/*
 * Country or city record from the weather database that can supply a first letter for sorting,
 * taken from either its English name or the pinyin of its Chinese name.
 */
package com.android.mltcode.happymoving.entity;

import android.text.TextUtils;

import com.android.mltcode.happymoving.utils.Pinyin4jUtils;

import java.io.Serializable;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CountryBean implements Serializable {

    public int id;
    public String namech;
    public String nameen;
    public String enfirst;
    public String createtime;
    public int continent;

    private String chfirst;

    // true 中文拼音首字母，false 英文首字母
    public String getFirstChar(boolean isChinese) {
        // Both initials are computed lazily and cached in fields. enfirst falls back to the first
        // character of nameen, or "#" when nameen is empty. chfirst caches what the pinyin helper
        // returns for namech; if the helper throws, chfirst stays empty and a later call tries
        // again.
        if (TextUtils.isEmpty(enfirst)) {
            enfirst = TextUtils.isEmpty(nameen) ? "#" : nameen.substring(0, 1);
        }
        if (TextUtils.isEmpty(chfirst)) {
            try {
                chfirst = Pinyin4jUtils.toPinYinUppercase(namech);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }

        if (isChinese) {
            return chfirst;
        } else {
            return enfirst;
        }
    }

}
