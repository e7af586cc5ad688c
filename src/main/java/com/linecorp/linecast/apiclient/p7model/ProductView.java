/*
 * Immutable purchasable item with an id, a title, an image URL and either an amount or a duration
 * in seconds, plus two methods that turn it into display text. Both formatters try amount first,
 * then durationSec, and otherwise append the literal "null". The duration branch converts seconds
 * to whole days and fills an Android plural string resource with that day count. getFormatTitle
 * puts a currency mark in front, defaulting to the title, while getCountString returns the count
 * text alone.
 */
package com.linecorp.linecast.apiclient.p7model;

import android.content.Context;
import android.text.TextUtils;

import com.linecorp.live.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ProductView {

    private final long itemId;
    /**
     * Boxed so that either value may be absent. When both are set, amount wins in both formatters.
     */
    private final Long durationSec;
    private final Long amount;
    private final String title;
    private final String listImageUrl;

    public ProductView(final long itemId, final Long durationSec, final Long amount, final String title, final String listImageUrl) {
        this.itemId = itemId;
        this.durationSec = durationSec;
        this.amount = amount;
        this.title = title;
        this.listImageUrl = listImageUrl;
    }

    public final long getItemId() {
        return itemId;
    }

    public final Long getDurationSec() {
        return durationSec;
    }

    public final Long getAmount() {
        return amount;
    }

    public final String getTitle() {
        return title;
    }

    public final String getListImageUrl() {
        return listImageUrl;
    }

    public final String getFormatTitle(final Context context) {
        // Uses the title as the prefix, so a product titled "Gold" with amount 5 yields "Gold x5".
        return getFormatTitle(context, title);
    }

    public final String getFormatTitle(final Context context, String currencyMark) {
        // An empty or null mark becomes the literal text "null" rather than an empty prefix.
        final StringBuilder fmtTitle = new StringBuilder(TextUtils.isEmpty(currencyMark) ? "null" : currencyMark);
        // Resources can't be read without a context, so only the prefix is returned, even when the
        // amount branch would not need resources.
        if (context == null) {
            return fmtTitle.toString();
        }

        if (amount != null) {
            fmtTitle.append(String.format(Locale.ENGLISH, " x%d", amount));
        } else if (durationSec != null) {
            // Days are truncated: 172800 seconds gives 2, 100000 seconds gives 1, and anything
            // under 86400 gives 0, which still selects a plural form.
            final int day = (int) TimeUnit.SECONDS.toDays(durationSec);
            // The plural text is chosen by the day count and then used as a format pattern with
            // day as its argument. The formatted text is wrapped in parentheses after the prefix.
            final StringBuilder fmtDaysAgo = new StringBuilder(context.getResources().getQuantityText(R.plurals.liveglobal_chat_desc_daysago, day));
            fmtTitle.append(String.format(Locale.ENGLISH, "(%s)", String.format(Locale.ENGLISH, fmtDaysAgo.toString(), day)));
        } else {
            fmtTitle.append("null");
        }
        return fmtTitle.toString();
    }

    public final String getCountString(final Context context) {
        // Unlike getFormatTitle, this adds no prefix, and a null context yields an empty string.
        final StringBuilder fmtTitle = new StringBuilder();
        if (context == null) {
            return fmtTitle.toString();
        }

        if (amount != null) {
            // Note the spacing: amount 5 gives "x 5" here but " x5" after the prefix in
            // getFormatTitle.
            fmtTitle.append(String.format(Locale.ENGLISH, "x %d", amount));
        } else if (durationSec != null) {
            final int day = (int) TimeUnit.SECONDS.toDays(durationSec);
            final StringBuilder fmtDaysAgo = new StringBuilder(context.getResources().getQuantityText(R.plurals.liveglobal_chat_desc_daysago, day));
            // Same day-count formatting as getFormatTitle, but without the surrounding
            // parentheses.
            fmtTitle.append(String.format(Locale.ENGLISH, "%s", String.format(Locale.ENGLISH, fmtDaysAgo.toString(), day)));
        } else {
            fmtTitle.append("null");
        }
        return fmtTitle.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ProductView)) {
            return false;
        }
        final ProductView other = (ProductView) o;
        if (this.getItemId() != other.getItemId()) {
            return false;
        }
        final Object this$durationSec = this.getDurationSec();
        final Object other$durationSec = other.getDurationSec();
        if (this$durationSec == null ? other$durationSec != null : !this$durationSec.equals(other$durationSec)) {
            return false;
        }
        final Object this$amount = this.getAmount();
        final Object other$amount = other.getAmount();
        if (this$amount == null ? other$amount != null : !this$amount.equals(other$amount)) {
            return false;
        }
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) {
            return false;
        }
        final Object this$listImageUrl = this.getListImageUrl();
        final Object other$listImageUrl = other.getListImageUrl();
        if (this$listImageUrl == null ? other$listImageUrl != null : !this$listImageUrl.equals(other$listImageUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $itemId = this.getItemId();
        result = result * PRIME + (int) ($itemId >>> 32 ^ $itemId);
        final Object $durationSec = this.getDurationSec();
        result = result * PRIME + ($durationSec == null ? 0 : $durationSec.hashCode());
        final Object $amount = this.getAmount();
        result = result * PRIME + ($amount == null ? 0 : $amount.hashCode());
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 0 : $title.hashCode());
        final Object $listImageUrl = this.getListImageUrl();
        result = result * PRIME + ($listImageUrl == null ? 0 : $listImageUrl.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "ProductView(itemId=" + this.getItemId() + ", durationSec=" + this.getDurationSec() + ", amount=" + this.getAmount() + ", title=" + this.getTitle() + ", listImageUrl=" + this.getListImageUrl() + ")";
    }
}
