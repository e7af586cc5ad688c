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

import f.m;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import rx.Single;

/**
 * Wraps the standard Rx adapter so that every failed call comes out as an ApiFailure subtype
 * instead of a raw exception.
 */
public final class RxErrorCallAdapterFactory extends f.c_2.a_2 {
  private final f.a.a.e_2 adapterFactory = new f.a.a.e_2();

  RxErrorCallAdapterFactory() {
  }

  @Override public f.c_2<?> a(final Type returnType, final Annotation[] annotations, final m retrofit) {
    return new RxErrorCallAdapter(adapterFactory.a(returnType, annotations, retrofit));
  }

  static final class RxErrorCallAdapter implements f.c_2 {

    private final f.c_2<?> delegate;

    public RxErrorCallAdapter(f.c_2<?> delegate) {
      this.delegate = delegate;
    }

    @Override public Type a() {
      return delegate.a();
    }

    @Override public Object a(f.b_2 call) {
      @SuppressWarnings("unchecked") final Single<Object> single = (Single<Object>) delegate.a(call);

      // every error is turned into the app's API failure type
      return single.a(
          new rx.c.f_2() {
            @Override
            public Object a(Object o) {
              Throwable throwable = (Throwable) o;

              Logger.error("RxError throwable=" + throwable);

              return Single.a(toApiException(throwable));
            }
          });
    }

    /**
     * Never throws: a null throwable or an error during mapping both give a plain ApiFailure.
     */
    static ApiFailure toApiException(Throwable throwable) {
      try {
        if (throwable != null) {
          if (throwable instanceof f.a.a.b_2) {
            f.a.a.b_2 httpException = (f.a.a.b_2) throwable;
            // The switch picks the exception type from the HTTP status code, including codes 202
            // and 299, which are normally successful but are delivered here as errors. Unlisted
            // codes become BaseResponse.
            final int statusCode = httpException.a;

            try {
              Logger.info("P7API", "asXApiException errorCode=" + statusCode);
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
            } catch (IOException ioe) {
              return new ApiResponseException(httpException);
            }
          }

          // Network-level I/O errors that come with no HTTP response are kept apart from other
          // failures.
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
