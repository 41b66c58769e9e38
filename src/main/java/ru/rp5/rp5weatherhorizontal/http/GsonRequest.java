package ru.rp5.rp5weatherhorizontal.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

import ru.rp5.rp5weatherhorizontal.utils.GsonHelper;

/**
 * Volley GET request whose body is decoded by RequestDecoder.What and then parsed by GsonHelper
 * into the given class.
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener){
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is built with the platform default charset, and decoding must happen before
            // parsing because the raw body is not plain JSON.
            String json = RequestDecoder.What(new String(response.data));
            Log.d("----DATA RECEIVED: ", json);
            long time = System.currentTimeMillis();
            // Only JsonSyntaxException is turned into a ParseError; any other exception thrown
            // here escapes this method.
            T gsonResponse = GsonHelper.fromJson(json, clazz, true);
            Log.d("----GSON PARSE: ", ( System.currentTimeMillis() - time) + " ms");
            // Cache headers come from the raw response, so Volley caching follows the server
            // headers, not the decoded content.
            return Response.success(gsonResponse, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            Log.d("----DATA RECEIVED ERROR", " JsonSyntaxException " + e.toString());
            return Response.error(new ParseError(e));
        }
    }
}
