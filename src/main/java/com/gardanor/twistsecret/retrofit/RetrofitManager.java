/*
 * Builds Retrofit service proxies, plain or authenticated, on one shared base setup: the endpoint
 * from resources, a Gson converter with underscore field naming and a UTC date adapter, and an
 * error handler. Each getter call builds a fresh RestAdapter. Its interceptor adds the timezone
 * header, the session headers for authenticated services, and any caller-supplied headers to each
 * request. MyErrorHandler turns failures into a MyTwistErrorException carrying the HTTP status and
 * WSError list.
 */
package com.gardanor.twistsecret.retrofit;

import android.util.Pair;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.application.MyTwistApplication;
import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.model.Session;
import com.gardanor.twistsecret.model.WSError;
import com.gardanor.twistsecret.retrofit.model.ErrorsResponse;
import com.gardanor.twistsecret.utils.DebugLog;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * Singleton class for retrofit services.
 */
public class RetrofitManager {
    /**
     * Created eagerly when the class loads; the manager holds no other state.
     */
    private static RetrofitManager ourInstance = new RetrofitManager();

    public static RetrofitManager getInstance() {
        return ourInstance;
    }

    private RetrofitManager() {
    }

    /**
     * Builds a new adapter and Gson on every call; additionalHeaders may be null.
     */
    public RetrofitService getRetrofitService(final List<Pair<String, String>> additionalHeaders) {
        RestAdapter restAdapter = getCommonRestAdapterBuilder().setRequestInterceptor(getDefaultRequestInterceptor(additionalHeaders)).build();
        return restAdapter.create(RetrofitService.class);
    }


    public RetrofitService getRetrofitService() {
        return getRetrofitService(null);
    }

    /**
     * The session is read inside the interceptor, so the headers reflect the session current when
     * each request is sent, not when this service was created.
     */
    public RetrofitService getAuthenticatedRetrofitService(final List<Pair<String, String>> additionalHeaders) {
        RestAdapter restAdapter = getCommonRestAdapterBuilder().setRequestInterceptor(getAuthenticatedRequestInterceptor(additionalHeaders)).build();
        return restAdapter.create(RetrofitService.class);
    }

    public RetrofitService getAuthenticatedRetrofitService() {
        return getAuthenticatedRetrofitService(null);
    }

    private RestAdapter.Builder getCommonRestAdapterBuilder() {
        // Build gson instance for json to object conversion (map keys from lower_case_with_underscores json keys to camelCase java object fields, handle date conversion).
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).registerTypeAdapter(Date.class, new GmtDateTypeAdapter()).create();

        // Base URL comes from the ws_endpoint string resource; the builder is returned unbuilt so
        // each caller attaches its own interceptor first.
        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder().setEndpoint(MyTwistApplication.getContext().getString(R.string.ws_endpoint)).setConverter(new GsonConverter(gson)).setErrorHandler(new MyErrorHandler());
        return restAdapterBuilder;
    }

    private RequestInterceptor getDefaultRequestInterceptor(final List<Pair<String, String>> additionalHeaders) {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The timezone id is read per request, so a change of device timezone applies to
                // later calls without a new service.
                request.addHeader("X-Device-Timezone", TimeZone.getDefault().getID());
                // Extra headers go after the built-in one; a null list adds nothing.
                if (additionalHeaders != null) {
                    for (Pair<String, String> additionalHeader : additionalHeaders) {
                        request.addHeader(additionalHeader.first, additionalHeader.second);
                    }
                }
            }
        };
    }

    private RequestInterceptor getAuthenticatedRequestInterceptor(final List<Pair<String, String>> additionalHeaders) {
        return new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("X-Device-Timezone", TimeZone.getDefault().getID());
                Session session = SessionManager.getInstance().getSession();
                // With no session, the email and token headers are left out and the request goes
                // out like one from the plain service.
                if (session != null) {
                    request.addHeader("X-User-Email", session.getUserEmail());
                    request.addHeader("X-User-Token", session.getToken());
                }
                if (additionalHeaders != null) {
                    for (Pair<String, String> additionalHeader : additionalHeaders) {
                        request.addHeader(additionalHeader.first, additionalHeader.second);
                    }
                }
            }
        };
    }

    /**
     * Turns every RetrofitError into a MyTwistErrorException holding the HTTP status and the WS
     * error list.
     */
    public class MyErrorHandler implements ErrorHandler {

        @Override
        public Throwable handleError(RetrofitError cause) {
            DebugLog.e("cause : " + cause.getLocalizedMessage());

            // Starts empty, so a failure that yields no parsed errors still produces an exception,
            // with an empty list.
            List<WSError> errors = new ArrayList<>();

            WSError error = new WSError();
            // NETWORK and UNEXPECTED get one locally built WSError with only its code set; the
            // other kinds, HTTP and CONVERSION, rely on the server body.
            switch (cause.getKind()) {
                case NETWORK:
                    error.setCode(WSError.Code.NETWORK_UNAVAILABLE);
                    errors.add(error);
                    break;
                case UNEXPECTED:
                    error.setCode(WSError.Code.UNEXPECTED);
                    errors.add(error);
                    break;
                default:
                    // Get WS errors. An empty body gives none, and the status alone tells the
                    // failure.
                    ErrorsResponse errorsResponse = (ErrorsResponse) cause.getBodyAs(ErrorsResponse.class);
                    if (errorsResponse != null) {
                        // The server's list replaces the empty one as parsed, and it is null if
                        // the body lacks the errors field.
                        errors = errorsResponse.errors;
                    }
                    break;
            }

            // -1 marks the absence of an HTTP response; for example, a NETWORK failure yields
            // status -1 with a single NETWORK_UNAVAILABLE error.
            int status = -1;
            if (cause.getResponse() != null) {
                status = cause.getResponse().getStatus();
            }

            return new MyTwistErrorException(status, errors);
        }
    }

    /**
     * This deserializer is used to parse dates in GMT (so the value won't change according to user timezone). The "Z" character must be present at the end.
     */
    private static class GmtDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        /**
         * SimpleDateFormat keeps mutable parse state, so this shared instance is only used while
         * holding a lock on it.
         */
        private final DateFormat dateFormat;

        private GmtDateTypeAdapter() {
            // The Z is a quoted literal that must be present but is not read as a zone; the zone
            // comes from the UTC setting below. For example, a value ending in "T10:20:30.123Z" is
            // read as 10:20:30.123 UTC whatever the device timezone.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            synchronized (dateFormat) {
                String dateFormatAsString = dateFormat.format(date);
                return new JsonPrimitive(dateFormatAsString);
            }
        }

        @Override
        public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            try {
                synchronized (dateFormat) {
                    return dateFormat.parse(jsonElement.getAsString());
                }
            } catch (ParseException e) {
                // Strings that do not start with this exact layout, such as ones without
                // milliseconds or without the Z, become a JsonSyntaxException, so Gson reports a
                // malformed field.
                throw new JsonSyntaxException(jsonElement.getAsString(), e);
            }
        }
    }


}
