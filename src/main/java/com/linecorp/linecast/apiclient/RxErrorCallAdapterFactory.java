/*
 * Wraps the RxJava call adapter that Retrofit would use so every Single returned by an API
 * interface turns its errors into ApiFailure subtypes. get asks RxJavaCallAdapterFactory for the
 * normal adapter and wraps it; adapt lets the delegate build the Single, then attaches
 * onErrorResumeNext, which logs the error and re-emits it through toApiException. HTTP errors are
 * mapped by status code, while I/O errors and other throwables get general types.
 */
package com.linecorp.linecast.apiclient;

import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.caller.ApiFailure;
import com.linecorp.linecast.apiclient.caller.ApiResponseException;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.caller.ErrorResponse;
import com.linecorp.linecast.apiclient.caller.FailureResponse;
import com.linecorp.linecast.apiclient.caller.GuestResponse;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.caller.InfoResponse;
import com.linecorp.linecast.apiclient.caller.JsonResponse;
import com.linecorp.linecast.apiclient.caller.ListResponse;
import com.linecorp.linecast.apiclient.caller.MetaResponse;
import com.linecorp.linecast.apiclient.caller.NoticeResponse;
import com.linecorp.linecast.apiclient.caller.PrimaryApiCaller;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.linecast.apiclient.caller.SecondaryApiCaller;
import com.linecorp.linecast.apiclient.caller.SuccessResponse;
import com.linecorp.linecast.apiclient.caller.TertiaryApiCaller;
import com.linecorp.linecast.logging.Logger;

import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import rx.Single;

public final class RxErrorCallAdapterFactory extends retrofit2.CallAdapter.Factory {
  private final retrofit2.adapter.rxjava.RxJavaCallAdapterFactory adapterFactory = retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create();

  RxErrorCallAdapterFactory() {
  }

  @Override public retrofit2.CallAdapter<?, ?> get(final Type returnType, final Annotation[] annotations, final Retrofit retrofit) {
    // Applied to every return type Retrofit asks about; the wrapper passes the delegate's response
    // type through unchanged.
    return new RxErrorCallAdapter(adapterFactory.get(returnType, annotations, retrofit));
  }

  static final class RxErrorCallAdapter implements retrofit2.CallAdapter {

    private final retrofit2.CallAdapter<?, ?> delegate;

    public RxErrorCallAdapter(retrofit2.CallAdapter<?, ?> delegate) {
      this.delegate = delegate;
    }

    @Override public Type responseType() {
      return delegate.responseType();
    }

    @Override public Object adapt(retrofit2.Call call) {
      // The cast requires the interface method to return a Single; the delegate's adapter builds
      // it from the Retrofit call.
      @SuppressWarnings("unchecked") final Single<Object> single = (Single<Object>) ((retrofit2.CallAdapter) delegate).adapt(call);

      // every error is turned into the app's API failure type
      return single.onErrorResumeNext(
          new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
              Throwable throwable = (Throwable) o;

              // Logged before mapping, so the original throwable is recorded even though
              // subscribers only see the ApiFailure.
              Logger.error("RxError throwable=" + throwable);

              return Single.error(toApiException(throwable));
            }
          });
    }

    /**
     * No Exception escapes: null input and any Exception raised while mapping both yield a
     * no-argument ApiFailure.
     */
    static ApiFailure toApiException(Throwable throwable) {
      try {
        if (throwable != null) {
          if (throwable instanceof retrofit2.HttpException) {
            retrofit2.HttpException httpException = (retrofit2.HttpException) throwable;
            final int statusCode = httpException.code();

            try {
              Logger.info("P7API", "asXApiException errorCode=" + statusCode);
              // Each listed status code picks one ApiFailure subtype; for example a 404 response
              // becomes MetaResponse and 429 becomes InfoResponse, while an unlisted code such as
              // 500 becomes BaseResponse.
              switch (statusCode) {
                case 202:
                  return new ErrorResponse(httpException);
                case 299:
                  return new ListResponse(httpException);
                case 400:
                  return new SecondaryApiCaller(httpException);
                case 401:
                  return new QueryResponse(httpException);
                case 403:
                  return new HeaderResponse(httpException);
                case 404:
                  return new MetaResponse(httpException);
                case 429:
                  return new InfoResponse(httpException);
                case 444:
                  return new NoticeResponse(httpException);
                case 472:
                  return new TertiaryApiCaller(httpException);
                case 473:
                  return new PrimaryApiCaller(httpException);
                case 477:
                  return new FailureResponse(httpException);
                case 478:
                  return new GuestResponse(httpException);
                case 483:
                  return new SuccessResponse(httpException);
                case 484:
                  return new JsonResponse(httpException);
                default:
                  return new BaseResponse(httpException);
              }
            } catch (RuntimeException ioe) {
              // the error body could not be parsed
              return new ApiResponseException(httpException);
            }
          }

          // Non-HTTP I/O failures, such as a dropped connection or socket timeout, become
          // ApiException; any other throwable becomes a plain ApiFailure carrying it.
          if (throwable instanceof IOException) {
            return new ApiException(throwable);
          }

          return new ApiFailure(throwable);
        }

        return new ApiFailure();

      } catch (Exception e) {

        return new ApiFailure();
      }
    }
  }
}
