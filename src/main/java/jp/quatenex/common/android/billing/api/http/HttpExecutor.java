/*
 * Runs one request against a server: a subclass opens and writes the connection, and readResponse
 * turns the reply into an ApiResponse. execute drives the sequence openConnection, readResponse,
 * disconnect. It never throws; every failure becomes a non-zero status. attemptCount is instance
 * state used by readResponse's retries, so calls on one instance share it.
 */
package jp.quatenex.common.android.billing.api.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.quatenex.common.android.billing.common.HttpRequest;
import jp.quatenex.common.android.billing.common.BillingLogger;
import jp.quatenex.common.android.billing.network.http.HttpUtil;

public abstract class HttpExecutor
{
  public static BillingLogger logger = new BillingLogger("billing");
  private final int maxAttempts = 3;
  private int attemptCount = 0;

  /**
   * HTTP codes of 400 or more give status 92 and leave body as "", without reading the error
   * stream. Other codes read the whole input as UTF-8.
   */
  private ApiResponse readResponse(HttpURLConnection paramHttpURLConnection)
  {
    ApiResponse localApiResponse = new ApiResponse();
    BufferedReader localBufferedReader = null;
    try
    {
      if (paramHttpURLConnection.getResponseCode() >= 400)
      {
        localApiResponse.status = 92;
        new StringBuilder("Http Communication Fail\nHttp Status : ").append(localApiResponse.status).append(localApiResponse.message);
        logger.warn();
      }
      else
      {
        StringBuilder localStringBuilder = new StringBuilder();
        localBufferedReader = new BufferedReader(new InputStreamReader(paramHttpURLConnection.getInputStream(), "UTF-8"));
        while (true)
        {
          // readLine drops line terminators, so a multi-line reply is joined into one string; for
          // example "{\n}" becomes "{}".
          String str = localBufferedReader.readLine();
          if (str == null)
            break;
          localStringBuilder.append(str);
        }
        localApiResponse.status = 0;
        localApiResponse.body = localStringBuilder.toString();
        new StringBuilder("Http Communication Success\nData : ").append(localApiResponse.body);
        logger.debug();
      }
    }
    catch (IOException localIOException)
    {
      // read again on I/O failure until maxAttempts is reached
      if (this.attemptCount < this.maxAttempts)
      {
        this.attemptCount = (1 + this.attemptCount);
        localApiResponse = readResponse(paramHttpURLConnection);
      }
      else
      {
        logger.logError();
        localApiResponse.status = 91;
        localApiResponse.message = "IOException";
      }
    }
    finally
    {
      this.attemptCount = 0;
      if (localBufferedReader != null)
      {
        try
        {
          localBufferedReader.close();
        }
        catch (IOException localIOException2)
        {
          logger.logError();
          localApiResponse.status = 92;
          localApiResponse.message = "IOException";
        }
      }
    }
    return localApiResponse;
  }

  /**
   * HttpUtil.debugDelay runs before every request. An exception from openConnection gives status
   * 92 with message "IOException", and the connection is disconnected on every path where it was
   * opened.
   */
  public final ApiResponse execute(HttpRequest paramApiRequest)
  {
    HttpUtil.debugDelay();
    ApiResponse localApiResponse = new ApiResponse();
    HttpURLConnection localHttpURLConnection = null;
    try
    {
      localHttpURLConnection = openConnection(paramApiRequest);
      localApiResponse = readResponse(localHttpURLConnection);
    }
    catch (Exception localException)
    {
      new StringBuilder("executeAPICall HttpsUrlConnection Create Error").append(paramApiRequest.toString());
      logger.logError();
      localApiResponse.status = 92;
      localApiResponse.message = "IOException";
    }
    finally
    {
      if (localHttpURLConnection != null)
        localHttpURLConnection.disconnect();
    }
    return localApiResponse;
  }

  public abstract HttpURLConnection openConnection(HttpRequest paramApiRequest)
    throws Exception;
}
