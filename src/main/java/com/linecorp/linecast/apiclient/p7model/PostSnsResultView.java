/*
 * Immutable response value that pairs a success flag with the SnsType it refers to. equals,
 * hashCode and toString are based on both fields.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.SnsType;

public final class PostSnsResultView {

    private final boolean result;
    private final SnsType type;

    public PostSnsResultView(final boolean result, final SnsType type) {
        this.result = result;
        this.type = type;
    }

    public final boolean isResult() {
        return result;
    }

    public final SnsType getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PostSnsResultView)) {
            return false;
        }
        final PostSnsResultView other = (PostSnsResultView) o;
        if (this.isResult() != other.isResult()) {
            return false;
        }
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        // The type is compared null-safely, so two results with a null type and the same flag are
        // equal.
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The flag enters the hash as 79 for true and 97 for false. For example, a true result
        // with a null type gives (1*59+79)*59+0 = 8142.
        result = result * PRIME + (this.isResult() ? 79 : 97);
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 0 : $type.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "PostSnsResultView(result=" + this.isResult() + ", type=" + this.getType() + ")";
    }
}
