/*
 * Holds a static int table, built once when the class loads. Its length is the number of entries
 * returned by TabIndex.copyTabIndices(). Positions TAB_COUNT - 1, STICKER_TAB - 1 and FILTER_TAB -
 * 1 hold 1, 2 and 3.
 */
package com.linecorp.linecast.p7creator;

final class BroadCastingFilterStickerFragment$9 {
    static final int[] $SwitchMap$com$linecorp$linecast$p7creator$BroadCastingFilterStickerFragment$TabIndex;

    static {
        int[] switchMap = new int[BroadCastingFilterStickerFragment.TabIndex.copyTabIndices().length];
        $SwitchMap$com$linecorp$linecast$p7creator$BroadCastingFilterStickerFragment$TabIndex = switchMap;
        // Each store sits in its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0. Slots that are never written also stay 0.
        try {
            BroadCastingFilterStickerFragment$9.$SwitchMap$com$linecorp$linecast$p7creator$BroadCastingFilterStickerFragment$TabIndex[BroadCastingFilterStickerFragment.TabIndex.TAB_COUNT - 1] = 1;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            BroadCastingFilterStickerFragment$9.$SwitchMap$com$linecorp$linecast$p7creator$BroadCastingFilterStickerFragment$TabIndex[BroadCastingFilterStickerFragment.TabIndex.STICKER_TAB - 1] = 2;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            BroadCastingFilterStickerFragment$9.$SwitchMap$com$linecorp$linecast$p7creator$BroadCastingFilterStickerFragment$TabIndex[BroadCastingFilterStickerFragment.TabIndex.FILTER_TAB - 1] = 3;
        }
        catch(NoSuchFieldError e) {
        }
    }
}
