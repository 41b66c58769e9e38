package ru.rp5.rp5weatherhorizontal.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

public abstract class HttpGsonRequest<T> {

    /**
     * Shared by every subclass and created lazily from the first context passed in.
     */
    public static RequestQueue queue;

    protected abstract void successListener(T object);
    protected abstract void errorListener();

    protected void requestData(String url, Context context, Class<T> dataClass) {
        GsonRequest<T> request = getGsonRequest(url, dataClass, null);
        putRequestInQueue(context, dataClass, request);
    }
	
	    /**
	     * Logs the request to SharedPreferences before queueing, then blocks the calling thread
	     * for 270 ms, so this must not be called on the main thread.
	     */
	    protected void requestData(String url, Context context, Class<T> dataClass, String tag, int id, String target) {
        GsonRequest<T> request = getGsonRequest(url, dataClass, tag);
        try {

            Logger.getInstance(context).addLOG(id,target,true);

            putRequestInQueue(context, dataClass, request);
			Thread.sleep(270);
        } catch (InterruptedException ignored) { }
    }

    private GsonRequest<T> getGsonRequest(String url, Class<T> dataClass, String tag) {
        GsonRequest<T> request = new GsonRequest<>(url, dataClass, createMyReqSuccessListener(), createMyReqErrorListener());
        if(tag != null) {
            request.setTag(tag);
        }
        return request;
    }

    private void putRequestInQueue(Context ctx, Class<T> dataClass, GsonRequest<T> request) {
        if (queue == null) {
            queue = Volley.newRequestQueue(ctx);
        }
        // cancelAll(Object) cancels requests whose tag equals the class object, but tags set here
        // are strings or null, so this matches none of them.
        queue.cancelAll(dataClass);
        queue.add(request);
    }

    private Response.Listener<T> createMyReqSuccessListener() {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A null parse result is dropped silently: neither listener is called.
                if (response != null) {
                    successListener(response);
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener();
            }
        };
    }
}
