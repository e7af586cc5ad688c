/*
 * Abstract base type for billing handlers; it adds no members to Android's Handler.
 */
package jp.quatenex.common.android.billing.handler;

import android.os.Handler;

public abstract class BillingHandler extends Handler {
}
