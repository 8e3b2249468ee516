/*
 * Turns a string font key into an Android Typeface, and tracks which key the reader has chosen.
 * XITONG and SIYUAN_HEITI are built from platform typefaces. The other keys are read from the file
 * that FileUtils.getFontFile returns, and each result is kept in its own field once loaded.
 * getCurrentFont and setCurrentFont read and write the chosen key through CachePrefs, and
 * isSelected compares against it. getFontData pairs each key with its display name from getName,
 * and with a file URL for the file-based fonts.
 */
package com.zalratec.hailiangxs.manager

import android.graphics.Typeface
import android.text.TextUtils
import com.zalratec.hailiangxs.bean.FontData
import com.zalratec.hailiangxs.utils.FileUtils

object FontManager {

    /**
     * Per-key typeface cache. A field stays null until loadFont finds that key's file, and once
     * set it is reused without reading the file again; nothing here ever resets it.
     */
    var ht: Typeface? = null
    var xk: Typeface? = null
    var xs: Typeface? = null
    var zy: Typeface? = null
    var yp: Typeface? = null
    var mw: Typeface? = null
    var wqy: Typeface? = null
    var hksn: Typeface? = null

    val XITONG: String = "XITONG"
    val SIYUAN_HEITI: String = "SIYUAN_HEITI"
    val FANGZHENG_XINKAI: String = "FANGZHENG_XINKAI"
    val FANGZHENG_XINSONG: String = "FANGZHENG_XINSONG";
    val FANGZHENG_ZHUNYUAN: String = "FANGZHENG_ZHUNYUAN";
    val YAPI: String = "YAPI"
    val MIAOWU: String = "MIAOWU"
    val WENQUANYI: String = "WENQUANYI"
    val HUAKANGSHAONV: String = "HUAKANGSHAONV";


    fun isExist(font: String): Boolean {
        // The system and sans-serif fonts need no downloaded file
        if (font == XITONG || font == SIYUAN_HEITI) {
            return true
        }
        // A null file and a file that is not on disk both give false, so only a present file
        // counts as available.
        return FileUtils.getFontFile(font)?.exists() ?: false
    }

    fun isSelected(font: String): Boolean {
        return getCurrentFont() == font
    }

    /**
     * Runs the callback on the calling thread, and only when a typeface was resolved. An unknown
     * key, or a file-based key whose file is missing, leaves typeface null, so the callback is
     * never called.
     */
    fun loadFont(font: String, callback: (Typeface) -> Unit) {
        var typeface: Typeface? = null;
        try {
            if (font == XITONG) {
                typeface = Typeface.DEFAULT;
            } else if (font == SIYUAN_HEITI) {
                // Built once from the platform sans-serif face, not from a file, which is why
                // isExist always reports this key as present.
                if (ht == null) {
                    ht = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
                }
                typeface = ht;
            } else if (font == FANGZHENG_XINKAI) {
                // Reads the file only while the cache is empty and the file exists. If the file is
                // absent the field stays null, so a later call after the file appears will load
                // it.
                if (xk == null) {
                    val file = FileUtils.getFontFile(font);
                    if (file != null && file.exists()) {
                        xk = Typeface.createFromFile(file);
                    }
                }
                typeface = xk;
            } else if (font == FANGZHENG_XINSONG) {
                if (xs == null) {
                    val file = FileUtils.getFontFile(font);
                    if (file != null && file.exists()) {
                        xs = Typeface.createFromFile(file);
                    }
                }
                typeface = xs;
            } else if (font == FANGZHENG_ZHUNYUAN) {
                if (zy == null) {
                    val file = FileUtils.getFontFile(font);
                    if (file != null && file.exists()) {
                        zy = Typeface.createFromFile(file);
                    }
                }
                typeface = zy;
            } else if (font == YAPI) {
                if (yp == null) {
                    val file = FileUtils.getFontFile(font);
                    if (file != null && file.exists()) {
                        yp = Typeface.createFromFile(file);
                    }
                }
                typeface = yp;
            } else if (font == MIAOWU) {
                if (mw == null) {
                    val file = FileUtils.getFontFile(font);
                    if (file != null && file.exists()) {
                        mw = Typeface.createFromFile(file);
                    }
                }
                typeface = mw;
            } else if (font == WENQUANYI) {
                if (wqy == null) {
                    val file = FileUtils.getFontFile(font);
                    if (file != null && file.exists()) {
                        wqy = Typeface.createFromFile(file);
                    }
                }
                typeface = wqy;
            } else if (font == HUAKANGSHAONV) {
                if (hksn == null) {
                    val file = FileUtils.getFontFile(font);
                    if (file != null && file.exists()) {
                        hksn = Typeface.createFromFile(file);
                    }
                }
                typeface = hksn;
            }

        } catch (e: Exception) {
            // For example, a corrupt file that makes createFromFile throw ends here, so the caller
            // still gets the default face instead of no callback.
            typeface = Typeface.DEFAULT;
        }

        if (typeface != null) {
            callback.invoke(typeface);
        }
    }

    fun getName(font: String): String {
        // The starting value also covers unknown keys: any key not matched below returns the same
        // label as XITONG.
        var fontName = "系统字体";
        if (font == XITONG) {
            fontName = "系统字体";
        } else if (font == SIYUAN_HEITI) {
            fontName = "思源黑体";
        } else if (font == FANGZHENG_XINKAI) {
            fontName = "方正新楷";
        } else if (font == FANGZHENG_XINSONG) {
            fontName = "方正新宋";
        } else if (font == FANGZHENG_ZHUNYUAN) {
            fontName = "方正准圆体";
        } else if (font == YAPI) {
            fontName = "雅痞体";
        } else if (font == MIAOWU) {
            fontName = "方正喵呜体";
        } else if (font == WENQUANYI) {
            fontName = "文泉驿微米黑";
        } else if (font == HUAKANGSHAONV) {
            fontName = "华康少女";
        }
        return fontName;
    }

    fun getCurrentFont(): String {
        var currentFont: String? = CachePrefs.getReadFont();
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank stored value reads as
        // XITONG, and the !! is reached only with a non-empty string.
        return if (TextUtils.isEmpty(currentFont)) XITONG else currentFont!!;
    }


    fun setCurrentFont(font: String) {
        // The key is stored as given, without checking it against the constants; an unknown key
        // later yields the XITONG label from getName and no callback from loadFont.
        CachePrefs.setReadFont(font);
    }

    fun getFontData(): List<FontData> {
        // The two platform fonts carry no third argument, while the other seven carry a URL of a
        // .ttf or .ttc file. The entries are not in the order the constants are declared.
        return listOf(
            FontData(getName(XITONG), XITONG),
            FontData(getName(SIYUAN_HEITI), SIYUAN_HEITI),
            FontData(getName(MIAOWU), MIAOWU, "http://cdn.example/fonts/fzmiaowuti.ttf"),
            FontData(getName(FANGZHENG_XINKAI), FANGZHENG_XINKAI, "http://cdn.example/fonts/fzxinkaiti.ttf"),
            FontData(getName(FANGZHENG_XINSONG), FANGZHENG_XINSONG, "http://cdn.example/fonts/fzxinshusong.ttf"),
            FontData(getName(YAPI), YAPI, "http://cdn.example/fonts/yapiti.ttf"),
            FontData(getName(FANGZHENG_ZHUNYUAN), FANGZHENG_ZHUNYUAN, "http://cdn.example/fonts/fzzhunyuanti.ttf"),
            FontData(getName(HUAKANGSHAONV), HUAKANGSHAONV, "http://cdn.example/fonts/huakangshaonv.ttc"),
            FontData(getName(WENQUANYI), WENQUANYI, "http://cdn.example/fonts/wqywmh.ttf")
        );
    }

}
