package ru.rp5.rp5weatherhorizontal.http;

/**
 * Callback for delivering a parsed result or signalling failure.
 */
public interface ResponseListener<T>{

    void onDataReceived(T object);
    void errorListener();

}
