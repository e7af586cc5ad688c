/*
 * Reads the error body of a Retrofit HttpException as a ResultContainer and keeps its code and
 * message, which getMessage prefers over the superclass message. An IOException while reading or
 * parsing is logged and leaves code at 0 and message null.
 */
package com.linecorp.linecast.apiclient.caller;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.logging.Logger;

import java.io.IOException;
import java.io.StringReader;

import retrofit2.HttpException;

public class BaseResponse extends com.linecorp.linecast.apiclient.error.ApiError {
    /**
     * Stays 0 when nothing was parsed, for example when the response passed in is null.
     */
    public int code;
    public String message;

    private String rawBody;

    // 응답의 에러 바디를 ResultContainer로 읽어 code와 message를 가져온다.
    public BaseResponse(HttpException response) {
        super();
        try {
            if (response != null) {
                // The body is read once into a String, since an OkHttp ResponseBody can only be
                // consumed once; Gson then parses that copy.
                rawBody = response.response().errorBody().string();

                ResultContainer con = rawBody == null
                        ? null
                        : new Gson().getAdapter(ResultContainer.class).read(new JsonReader(new StringReader(rawBody)));

                if (con != null) {
                    code = con.getCode();
                    message = con.getMessage();
                }
            }
        } catch (IOException ioex) {
            Logger.error(ioex);
        }
    }

    @Override
    public String getMessage() {
        // Falls back to the superclass message when the body gave none, so a null response still
        // yields the superclass text.
        return message != null ? message : super.getMessage();
    }

    public final int getCode() {
        return code;
    }

    public final String getResponseMessage() {
        return message;
    }
}
