/*
 * Holds one HTTP exchange's outcome; fields keep these defaults until HttpExecutor overwrites
 * them.
 */
package jp.quatenex.common.android.billing.api.http;

public final class ApiResponse
{
  public int status = 99;
  public String message = "";
  public String body = "";
}
