/*
 * Passes sample exceptions to ExceptionFactory.analysis and checks the status and message of the
 * ApiException it returns, grouped by kind of failure.
 */
package com.norlalia.palmfactory.data.http.exception;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.HttpException;
import retrofit2.Response;

/** How a failed call becomes the status and message a screen shows. */
public class ExceptionFactoryTest {

    /**
     * Compares both fields, so a case passes only when the status and the message both match.
     */
    private static void assertMapped(Throwable e, int status, String msg) {
        ApiException api = ExceptionFactory.analysis(e);
        assertEquals(status, api.status);
        assertEquals(msg, api.msg);
    }

    @Test
    public void httpAndNetworkFailuresShowTheNetworkMessage() {
        // Builds a real error response with status 404, so the HttpException has a response to
        // carry.
        Response<Object> notFound = Response.error(404, ResponseBody.create(MediaType.get("text/plain"), "x"));
        assertMapped(new HttpException(notFound), CodeType.HTTP_ERROR, "网络异常");
        assertMapped(new NetworkException(), CodeType.HTTP_ERROR, "网络异常");
        assertMapped(new UnknownHostException("h"), CodeType.HTTP_ERROR, "网络异常");
    }

    @Test
    public void refusedOrTimedOutConnectionsShowTheConnectMessage() {
        // Refused and timed-out connections share HTTP_ERROR with the cases above but get a
        // different message.
        assertMapped(new ConnectException("refused"), CodeType.HTTP_ERROR, "连接失败");
        assertMapped(new SocketTimeoutException("slow"), CodeType.HTTP_ERROR, "连接失败");
    }

    @Test
    public void badJsonShowsTheParseMessageAndAnythingElseKeepsItsOwn() {
        assertMapped(new JsonSyntaxException("bad"), CodeType.JSON_ERROR, "数据解析异常");
        // An exception of no listed kind gives UNKNOWN_ERROR, and its own message passes through
        // unchanged.
        assertMapped(new IllegalStateException("boom"), CodeType.UNKNOWN_ERROR, "boom");
    }
}
