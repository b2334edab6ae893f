package ru.jalnezo.simedpatientcommon.core.network;

/**
 * Answer of one HTTP request: the parsed body (only for a 2xx answer), the raw body, the HTTP
 * status code and the transport exception, if any.
 */
public class ResponseModel<T> {
    public T data;
    public String dataString;
    public Exception exception;
    public int statusCode;
    public String message;

    @Override
    public String toString() {
        return "ResponseModel{statusCode=" + statusCode
                + ", message=" + message
                + ", dataString=" + dataString
                + ", exception=" + exception + "}";
    }
}
