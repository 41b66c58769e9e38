package ru.rp5.rp5weatherhorizontal.client;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.rp5.rp5weatherhorizontal.controller.GeoLocation;
import ru.rp5.rp5weatherhorizontal.db.FeedReaderDbHelper;
import ru.rp5.rp5weatherhorizontal.http.HttpGsonRequest;
import ru.rp5.rp5weatherhorizontal.http.ResponseListener;
import ru.rp5.rp5weatherhorizontal.model.ArchiveResponse;
import ru.rp5.rp5weatherhorizontal.model.J;
import ru.rp5.rp5weatherhorizontal.service.LazyUpload;
import ru.rp5.rp5weatherhorizontal.utils.Helper;
import ru.rp5.rp5weatherhorizontal.utils.Link;

/**
 * Each constructor fires its request right away, so building a Client is the request; the
 * constructor chosen sets the query kind and whether the reply is cached.
 */
public class Client<T> extends HttpGsonRequest<T> {

    public static final String SEARCH_REQUEST = "searchRequest";
    private static final String POINT_REQUEST = "pointRequest";
    private static final String GALLERY_REQUEST = "galleryRequest";
    public static final String GEO_LOCATION_REQUEST = "geoLocationRequest";

    private Class<T> clazz;
    private int pointId;
    private String field;
    private Context context;
    private ResponseListener<T> listener;
    private String cityNameQuery;
    private boolean needToSave = true;
    private boolean runOnAnotherThread = false;
    private Activity activity;

    public Client(Context context, int pointId, Class<T> clazz, String field, ResponseListener<T> listener, boolean runOnAnotherThread) {
        this(context, pointId, clazz, field, listener);
        this.runOnAnotherThread = runOnAnotherThread;
    }

    public Client(Context context, int pointId, Class<T> clazz, String field) {
        this.pointId = pointId;
        this.clazz = clazz;
        this.field = field;
        this.context = context;
        getRemoteData(RemoteDataParameterEnum.CITY_ID_SEARCH_QUERY);
    }

    /**
     * Point data comes from the database unless the field is marked for update or nothing is
     * cached; then the server is asked and the mark is cleared at once, before the reply arrives.
     * Cached data goes to the listener synchronously, inside the constructor.
     */
    public Client(Context context, int pointId, Class<T> clazz, String field, ResponseListener<T> listener) {
        this.pointId = pointId;
        this.clazz = clazz;
        this.field = field;
        this.context = context;
        this.listener = listener;

        DataVerifier dataVerifier = new DataVerifier( context, pointId);

        if (dataVerifier.getParamsToUpdate(pointId).contains(field)) {
            getRemoteData(RemoteDataParameterEnum.CITY_ID_SEARCH_QUERY);
            dataVerifier.removeParam(pointId, field);
        } else {
            T weatherObject = (T) FeedReaderDbHelper.getInstance(context).getPointWeatherByID(pointId, field);
            if (weatherObject == null) {
                getRemoteData(RemoteDataParameterEnum.CITY_ID_SEARCH_QUERY);
                dataVerifier.removeParam(pointId, field);
            } else {
                needToSave = false;
                if (listener != null) {
                    listener.onDataReceived(weatherObject);
                }
            }
        }
    }

    /**
     * Search, gallery and geolocation replies are never written to the point cache.
     */
    public Client(Context context, String cityNameQuery, Class<T> clazz, ResponseListener<T> listener) {
        this.cityNameQuery = cityNameQuery;
        this.clazz = clazz;
        this.context = context;
        this.listener = listener;
        this.needToSave = false;
        getRemoteData(RemoteDataParameterEnum.CITY_NAME_SEARCH_QUERY);
    }

    public Client(Context context, Class<T> clazz, ResponseListener<T> listener) {
        this.clazz = clazz;
        this.context = context;
        this.listener = listener;
        this.needToSave = false;
        getRemoteData(RemoteDataParameterEnum.GALLERY_QUERY);
    }

    public Client(Context context, Activity activity, Class<T> clazz, ResponseListener<T> listener) {
        this.clazz = clazz;
        this.context = context;
        this.listener = listener;
        this.needToSave = false;
        this.activity = activity;
        getRemoteData(RemoteDataParameterEnum.GEOLOCATION_SEARCH_QUERY);
    }

    private void getRemoteData(RemoteDataParameterEnum parameterEnum) {

        String currentLanguage = Helper.getStingLocale(context);
        String script = J.SCRIPT;

        // Field "a" uses a different script than the forecast fields.
        if (field != null && field.equals("a")) {
            script = J.SCRIPT_C;
        }

        Link link = new Link(J.DEBUG ? J.TEST_SERVER : J.SERVER, script, pointId);
        String requestType = null;

        if (RemoteDataParameterEnum.CITY_ID_SEARCH_QUERY.equals(parameterEnum)) {
            link.put("v", String.valueOf(J.SCRIPT_VER));
            link.put("l", Helper.ReDrawImage(currentLanguage.getBytes()));
            link.put("fields", field);
            requestType = POINT_REQUEST;
        } else if (RemoteDataParameterEnum.CITY_NAME_SEARCH_QUERY.equals(parameterEnum)) {
            String city_name = null;
            try {
                city_name = URLEncoder.encode(cityNameQuery, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            link.put("v", String.valueOf(J.SCRIPT_VER));
            link.put("l", Helper.ReDrawImage(currentLanguage.getBytes()));
            link.put("s", city_name);
            requestType = SEARCH_REQUEST;
        } else if (RemoteDataParameterEnum.GEOLOCATION_SEARCH_QUERY.equals(parameterEnum)) {
            // Without a location the "g" parameter is still sent, but empty; the last fix is also
            // kept globally in J.
            Location location = GeoLocation.locate(context, activity);
            link.put("v", String.valueOf(J.SCRIPT_VER));
            link.put("l", Helper.ReDrawImage(currentLanguage.getBytes()));
            if (location != null) {
                J.GEO_LATITUDE = location.getLatitude();
                J.GEO_LONGITUDE = location.getLongitude();

                link.put("g", Helper.ReDrawImage((J.GEO_LATITUDE + "," + J.GEO_LONGITUDE).getBytes()));
            } else {
                link.put("g", "");
            }
            requestType = GEO_LOCATION_REQUEST;
        } else if (RemoteDataParameterEnum.GALLERY_QUERY.equals(parameterEnum)) {
            link.put("v", String.valueOf(J.SCRIPT_VER));
            link.put("b", "");
            requestType = GALLERY_REQUEST;
        }
        // pointId here is 0 for searches, which do not set it.
        Log.d(J.TAG, "URL FOR " + pointId + " " + link.build());
        requestData(link.build(), context, clazz, requestType, pointId, field);
    }


    @Override
    protected void successListener(final T response) {
        // Set by the long constructor so the database write in successAction can leave the calling
        // thread.
        if (runOnAnotherThread) {
            new Thread() {
                public void run() {
                    successAction(response);
                }
            }.start();
        } else {
            successAction(response);
        }
    }

    private void successAction(T response) {
        // Writes only for server replies to point requests; cached results never reach here.
        if (needToSave && response != null) {
            FeedReaderDbHelper.getInstance(context).savePointWeatherData(pointId, response, field);
        }
        if (listener != null) {
            // The archive delta is computed only for freshly fetched, non-null archive data.
            if (field != null && field.equals("a")) {
                if (needToSave && response != null) {
                    ((ArchiveResponse) response).getResponseObject().setDelta();
                }
            }
            // A null reply reaches only LazyUpload listeners; others get no call at all.
            if (response != null || listener instanceof LazyUpload) {
                listener.onDataReceived(response);
            }
        }
    }

    @Override
    protected void errorListener() {
        if (listener != null) {
            listener.errorListener();
        }
    }

    private enum RemoteDataParameterEnum {
        CITY_ID_SEARCH_QUERY,
        CITY_NAME_SEARCH_QUERY,
        GEOLOCATION_SEARCH_QUERY,
        GALLERY_QUERY
    }
}
