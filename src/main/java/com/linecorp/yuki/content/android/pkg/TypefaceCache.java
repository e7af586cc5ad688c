package com.linecorp.yuki.content.android.pkg;

import android.graphics.Typeface;

import java.util.LinkedHashMap;

/**
 * Caches Typefaces per style for each font path so the same file is not loaded again. This is not
 * thread-safe.
 */
public final class TypefaceCache {
    // Small per-style caches mapping a font file path to its Typeface;
    // each holds at most four entries.
    public LinkedHashMap<String, Typeface> regularTypefaces = new LinkedHashMap<>();
    public LinkedHashMap<String, Typeface> boldTypefaces = new LinkedHashMap<>();
    public LinkedHashMap<String, Typeface> italicTypefaces = new LinkedHashMap<>();
    public LinkedHashMap<String, Typeface> boldItalicTypefaces = new LinkedHashMap<>();

    /**
     * A style other than the four Typeface constants falls back to the regular cache. The method
     * returns null if loading fails.
     */
    final Typeface getTypeface(final String aPath, final int aStyle) {
        LinkedHashMap<String, Typeface> pTypefaceCache = regularTypefaces;
        switch (aStyle) {
            case Typeface.NORMAL:
                pTypefaceCache = regularTypefaces;
                break;
            case Typeface.BOLD:
                pTypefaceCache = boldTypefaces;
                break;

            case Typeface.ITALIC:
                pTypefaceCache = italicTypefaces;
                break;
            case Typeface.BOLD_ITALIC:
                pTypefaceCache = boldItalicTypefaces;
                break;
        }
        Typeface typeface = pTypefaceCache.get(aPath);
        if (typeface == null) {
            // Make sure we don't keep adding typefaces ...
            if (pTypefaceCache.size() >= 4) {
                // Evict the oldest entry
                pTypefaceCache.remove(pTypefaceCache.keySet().iterator().next());
            }
            try {
                if (aStyle == Typeface.NORMAL) {
                    // Load NORMAL Typeface from file
                    typeface = Typeface.createFromFile(aPath);
                } else {
                    // Derive the styled typeface from the NORMAL one for this file,
                    // loading it first if it is not cached yet
                    Typeface regular = getTypeface(aPath, Typeface.NORMAL);
                    if (regular != null) {
                        typeface = Typeface.create(regular, aStyle);
                    }
                }
                if (typeface != null) {
                    // Save in cache
                    pTypefaceCache.put(aPath, typeface);
                }
            } catch (Exception e) {
                // Could not load typeface from font file
            }
        }
        // Return the font (whether from cache or freshly loaded)
        return typeface;
    }

}
