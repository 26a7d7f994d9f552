/*
 * Checked exception holding a numeric status and a display message for a failed request, built
 * from a server response or from a caught throwable.
 */
package com.norlalia.palmfactory.data.http.exception;

public class ApiException extends Exception {
    public int status;
    public String msg = "";

    public ApiException(int status, String msg) {
        super(msg);
        this.status = status;
        this.msg = msg;
    }

    /**
     * Leaves status at 0 and msg empty; ExceptionFactory.analysis fills both in right after
     * calling this.
     */
    public ApiException(Throwable e) {
        super(e);
    }

    public ApiException(Throwable e, int status, String msg) {
        super(msg, e);
        this.status = status;
        this.msg = msg;
    }
}
