/*
 * Maps emotion images to bracketed text codes and back, using two parallel page tables loaded once
 * from array resources. texts[i][j] is the code for drawable imageIds[i][j], and both lookups rely
 * on that shared shape. setText replaces each known bracketed code in a string with an ImageSpan.
 * toHtml does the reverse, writing each ImageSpan of a Spanned back as its bracketed code.
 */
package com.welvevex.bookshare.view.emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

import com.welvevex.bookshare.R;
import com.welvevex.bookshare.ui.base.MainActivity;

public class EmotionHtml {

    /**
     * Built on first use of the class, so MainActivity.Instance() must already return a usable
     * Context then; resources are read only this once.
     */
    private static final EmotionHtml instance = new EmotionHtml(MainActivity.Instance());

    private int[][] imageIds;
    private String[][] texts;

    private EmotionHtml(Context context) {
        loadResource(context);
    }

    public int[][] getEmotionImagesIds() {
        return imageIds;
    }

    public String[][] getEmotionString() {
        return texts;
    }

    public static EmotionHtml Instance() {
        return instance;
    }

    /**
     * Each top-level entry is itself an array resource for one page. Page i of the string pages
     * must line up item for item with page i of the image pages.
     */
    private void loadResource(Context context) {
        int[] strsIds = getIntArray(R.array.emotion_string_pages, context);
        texts = new String[strsIds.length][];
        for (int i = 0; i < strsIds.length; i++) {
            int id = strsIds[i];
            int[] strIds = getIntArray(id, context);
            String[] value = new String[strIds.length];
            for (int j = 0; j < strIds.length; j++) {
                value[j] = context.getText(strIds[j]).toString();
            }
            texts[i] = value;
        }

        int[] imgsIds = getIntArray(R.array.emotion_pages, context);
        imageIds = new int[imgsIds.length][];
        for (int i = 0; i < imgsIds.length; i++) {
            int id = imgsIds[i];
            int[] imgIds = getIntArray(id, context);
            imageIds[i] = imgIds;
        }
    }

    private int[] getIntArray(int rid, Context context) {
        // A missing entry gives id 0. The TypedArray is recycled before returning, so it must not
        // be read afterwards.
        TypedArray ar = context.getResources().obtainTypedArray(rid);
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            resIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        return resIds;
    }

    public String toHtml(Spanned text) {
        StringBuilder out = new StringBuilder();
        withinHtml(out, text);
        return out.toString();
    }


    private void withinHtml(StringBuilder out, final Spanned text) {
        int len = text.length();

        ImageSpan[] imageSpans = text.getSpans(0, len, ImageSpan.class);
        // Spans come back in no fixed order, so they are sorted by start to copy the text between
        // them from left to right.
        Arrays.sort(imageSpans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        int textIndex = 0;
        for (int j = 0; j < imageSpans.length; j++) {
            ImageSpan span = imageSpans[j];
            int startIndex = text.getSpanStart(span);
            int endIndex = text.getSpanEnd(span);

            // Copies the text up to this span, then skips what the span covers; an overlapping
            // span starts below textIndex, so append copies nothing.
            append(out, text, textIndex, startIndex);

            out.append("[");
            // The span source must be a decimal resource id, or parseInt throws
            // NumberFormatException.
            out.append(getStringByResId(Integer.parseInt(span.getSource())));
            out.append("]");

            textIndex = endIndex;
        }
        append(out, text, textIndex, text.length());
    }


    public String getStringByResId(int rid) {
        for (int i = 0; i < imageIds.length; i++) {
            for (int j = 0; j < imageIds[i].length; j++) {
                if (imageIds[i][j] == rid) {
                    return texts[i][j];
                }
            }
        }
        return null;
    }

    public int getResIdByString(String value) {
        for (int i = 0; i < texts.length; i++) {
            for (int j = 0; j < texts[i].length; j++) {
                if (texts[i][j].equals(value)) {
                    return imageIds[i][j];
                }
            }
        }
        return -1;
    }

    private void append(StringBuilder out, Spanned text, int start, int end) {
        for (int i = start; i < end; i++) {
            out.append(text.charAt(i));
        }
    }


    public void setText(String text, TextView view) {
        final int[] indexs = new int[2];
        SpannableString ss = new SpannableString(text);
        // Each search resumes one past the last ']'. For "hi[smile]!" indexs becomes {2, 8}, the
        // span covers 2 to 9 (end exclusive), and the next search starts at 9.
        for (String value = findMatchIndex(text, 0, indexs); value != null; value = findMatchIndex(text, indexs[1] + 1, indexs)) {
            int resId = getResIdByString(value);
            if (resId > 0) {
                ImageSpan span = new ImageSpan(view.getContext(), resId);
                ss.setSpan(span, indexs[0], indexs[1] + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(ss);
    }


    /**
     * Returns the text inside the first [..] pair at or after start and stores the bracket
     * positions in indexs. A later '[' restarts the match, so "[a[b]" yields "b", and "[]" is
     * skipped.
     */
    private String findMatchIndex(String text, int start, int[] indexs) {
        int firstIndex = -1;
        for (int i = start; i < text.length(); i++) {
            if (text.charAt(i) == '[') {
                firstIndex = i;
            } else if (text.charAt(i) == ']' && firstIndex >= 0 && i > firstIndex + 1) {
                indexs[0] = firstIndex;
                indexs[1] = i;
                return text.substring(firstIndex + 1, i);
            }
        }
        return null;
    }


}
