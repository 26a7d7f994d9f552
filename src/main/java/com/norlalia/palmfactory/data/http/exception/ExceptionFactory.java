/*
 * Turns any throwable from a request into an ApiException by testing its type against four groups
 * in order, each giving a fixed status and message. A SocketTimeoutException, for example, fails
 * the first test, matches the second, and yields status 2 with CONNECT_EXCEPTION_MSG.
 */
package com.norlalia.palmfactory.data.http.exception;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class ExceptionFactory {
    private static final String HTTP_EXCEPTION_MSG = "网络异常";
    private static final String CONNECT_EXCEPTION_MSG = "连接失败";
    private static final String JSON_EXCEPTION_MSG = "数据解析异常";

    public static ApiException analysis(Throwable e) {
        // The original throwable stays attached as the cause, so the stack trace survives even
        // though status and msg are overwritten below.
        ApiException apiException = new ApiException(e);
        if (e instanceof HttpException || e instanceof NetworkException || e instanceof UnknownHostException) {
            apiException.status = CodeType.HTTP_ERROR;
            apiException.msg = HTTP_EXCEPTION_MSG;
        } else if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
            apiException.status = CodeType.HTTP_ERROR;
            apiException.msg = CONNECT_EXCEPTION_MSG;
        } else if (e instanceof JsonSyntaxException || e instanceof MalformedJsonException) {
            apiException.status = CodeType.JSON_ERROR;
            apiException.msg = JSON_EXCEPTION_MSG;
        } else {
            apiException.status = CodeType.UNKNOWN_ERROR;
            // Anything unrecognised keeps its own message, which may be null if the throwable
            // carried none.
            apiException.msg = e.getMessage();
        }
        return apiException;
    }
}
