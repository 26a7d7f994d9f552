/*
 * Integer status codes that ExceptionFactory writes into ApiException.status to tell HTTP, JSON
 * and unknown failures apart; the class and its constants are package-private.
 */
package com.norlalia.palmfactory.data.http.exception;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class CodeType {
    @Retention(RetentionPolicy.SOURCE)
    @interface Code {

    }

    /**网络错误**/
    static final int NETWORK_ERROR = 1;

    /**http错误**/
    static final int HTTP_ERROR = 2;

    /**json解析错误**/
    static final int JSON_ERROR = 3;

    /**未知错误**/
    static final int UNKNOWN_ERROR = 4;
}
