/*
 * Opens the HTTP connection for HttpExecutor.execute and writes the request body to it before the
 * response is read. The URL, method and content type come from the request. Any failure while
 * creating the connection, writing or closing disconnects where a connection exists and rethrows,
 * and execute turns that into status 92.
 */
package jp.quatenex.common.android.billing.api.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import jp.quatenex.common.android.billing.common.HttpRequest;
import jp.quatenex.common.android.billing.common.HttpBodyRequest;
import jp.quatenex.common.android.billing.network.http.HttpUtil;

public class HttpConnector extends HttpExecutor
{
  /**
   * The returned connection has its body fully written and its output stream closed; the caller
   * must read the response and disconnect.
   */
  @Override
  public final HttpURLConnection openConnection(HttpRequest paramApiRequest)
    throws Exception
  {
    HttpURLConnection localHttpURLConnection;
    OutputStream localOutputStream = null;
    try
    {
      localHttpURLConnection = HttpUtil.createConnection(paramApiRequest.getUrl(), paramApiRequest.getMethod(), paramApiRequest.getContentType());
    }
    catch (IOException localIOException1)
    {
      new StringBuilder("HttpsUrlConnection Create Error").append(paramApiRequest.toString());
      logger.logError();
      throw localIOException1;
    }
    try
    {
      // Every request must be a HttpBodyRequest; other HttpRequest types fail here with
      // ClassCastException, which propagates to execute.
      byte[] arrayOfByte = ((HttpBodyRequest)paramApiRequest).getBody();
      // Calling getOutputStream on HttpURLConnection enables nothing by itself. The connection
      // must already allow output, which is assumed to be set by HttpUtil.createConnection.
      localOutputStream = new BufferedOutputStream(localHttpURLConnection.getOutputStream());
      localOutputStream.write(arrayOfByte);
    }
    catch (ClassCastException localClassCastException)
    {
      logger.logError();
      localHttpURLConnection.disconnect();
      throw localClassCastException;
    }
    catch (IOException localIOException2)
    {
      logger.logError();
      localHttpURLConnection.disconnect();
      throw localIOException2;
    }
    finally
    {
      // The stream is closed here so buffered bytes are flushed before the response is read. A
      // close failure disconnects and throws, replacing any exception already in flight.
      if (localOutputStream != null)
      {
        try
        {
          localOutputStream.close();
        }
        catch (IOException localIOException3)
        {
          logger.logError();
          localHttpURLConnection.disconnect();
          throw localIOException3;
        }
      }
    }
    return localHttpURLConnection;
  }
}
