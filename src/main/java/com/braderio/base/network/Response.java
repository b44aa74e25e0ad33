/*
 * Holder for a reply: numeric code, payload of type T, message.
 */
package com.braderio.base.network;

public class Response<T> {

    public int code;

    public T data;

    public String msg;
}
