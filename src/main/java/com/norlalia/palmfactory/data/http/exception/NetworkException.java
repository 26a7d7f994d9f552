/*
 * Empty exception type that ExceptionFactory maps to HTTP_ERROR.
 */
package com.norlalia.palmfactory.data.http.exception;

public class NetworkException extends Exception {
}
