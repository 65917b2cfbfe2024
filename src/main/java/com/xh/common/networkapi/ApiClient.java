/*
 * Sends HTTP requests to the backend base URL and unwraps replies in the {code, msg, data}
 * envelope. The async path runs enqueue, then apiUrl and queryOf to build the URL, buildRequest to
 * attach the bearer token only for the backend origin, an OkHttp call, readReply and convert to
 * turn data into the type dataType reads off the listener, and deliver to post the outcome to the
 * main thread. execute, upload, uploadAll and download block the caller; deliverInBackground runs
 * such a task on the cached pool and then delivers it. The OkHttp client and the main-thread
 * Handler are created lazily under the class lock. Apart from download, which throws IOException,
 * failures come back as a ResponseBean with code -1 or the HTTP status.
 */
package com.xh.common.networkapi;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xh.android.bean.RequestFailBean;
import com.xh.common.manager.UserManager;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.response.ResponseBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The HTTP layer under every API class: OkHttp against {@link ApiSettings#getBaseUrl()}, JSON
 * bodies with Gson, replies in the {code, msg, data} envelope ({@link ResponseBean}), callbacks
 * on the main thread.
 */
public final class ApiClient {

    /** Files go up here (multipart, field "file"); the reply's data is the URL the file is served at. */
    public static final String URL_UPLOAD = "/api/v1/file/upload";

    /**
     * Public and shared: it encodes request bodies and decodes data, and callers may reuse it.
     */
    public static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Message given to the listener whenever the envelope or its data cannot be parsed.
     */
    private static final String PARSE_ERROR = "接口数据解析异常";

    /**
     * Built on first use by client(); every request shares its connection pool.
     */
    private static OkHttpClient client;
    private static Handler mainHandler;
    /**
     * A cached pool creates threads on demand, reuses idle ones and has no upper bound, so many
     * blocking tasks at once mean as many threads.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    private ApiClient() {
    }

    /**
     * synchronized so two first callers cannot build two clients; connect gives up after 15 s, and
     * each read waits at most 60 s.
     */
    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * post always queues, even when called on the main thread, so a callback never runs inline
     * inside the caller.
     */
    public static synchronized void runOnMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        IO.execute(runnable);
    }

    /**
     * Sends one request; the reply's data, parsed into the listener's type argument, reaches
     * onSuccess, a failure reaches onError, both on the main thread.
     */
    public static <T> void enqueue(String method, String path, Object params, Object body,
                                   final AbstractOnApiListener<T> listener) {
        // Resolved from the listener's class before sending, for example an anonymous
        // AbstractOnApiListener<WorkFilterResponse>() {} gives WorkFilterResponse.
        final Type type = dataType(listener);
        Request request;
        // apiUrl throws when no base URL is set or the URL is bad, and serialising the body may
        // throw; these are caught so the listener still hears back, with code -1 on the main
        // thread.
        try {
            request = buildRequest(method, apiUrl(path, params), body == null ? null : RequestBody.create(GSON.toJson(body), JSON));
        } catch (RuntimeException e) {
            deliver(new ResponseBean<T>(-1, e.getMessage(), null), listener);
            return;
        }
        // OkHttp runs these callbacks on its own dispatcher threads; deliver moves them to the
        // main thread.
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection failure, timeout and cancellation, with the exception's
                // message as msg.
                deliver(new ResponseBean<T>(-1, e.getMessage(), null), listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Non-2xx statuses also pass through readReply: if such a reply carries a JSON
                // envelope, its code field decides the outcome, not the HTTP status.
                ResponseBean<T> result = readReply(response, type);
                deliver(result, listener);
            }
        });
    }

    /** Sends one request and waits for it; failures come back as a non-OK code. */
    public static <T> ResponseBean<T> execute(String method, String path, Object params, Object body, Type type) {
        // Runs on the calling thread, so it must not be called on Android's main thread, where
        // network access throws NetworkOnMainThreadException.
        try {
            Request request = buildRequest(method, apiUrl(path, params), body == null ? null : RequestBody.create(GSON.toJson(body), JSON));
            return readReply(client().newCall(request).execute(), type);
        } catch (IOException | RuntimeException e) {
            return new ResponseBean<>(-1, e.getMessage(), null);
        }
    }

    /** Uploads one local file and waits; data is the URL the backend serves it at. */
    public static ResponseBean<String> upload(String filePath, String folder) {
        // A null path or a directory fails with -1 without touching the network.
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            return new ResponseBean<>(-1, "文件不存在: " + filePath, null);
        }
        // The file is streamed from disk as octet-stream under the field "file"; the folder field
        // is added only when folder is non-null.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
        if (folder != null) {
            form.addFormDataPart("folder", folder);
        }
        try {
            Request request = buildRequest("POST", apiUrl(URL_UPLOAD, null), form.build());
            // String.class makes convert return the URL text without JSON quotes.
            return readReply(client().newCall(request).execute(), String.class);
        } catch (IOException | RuntimeException e) {
            return new ResponseBean<>(-1, e.getMessage(), null);
        }
    }

    /** Uploads each file in turn and waits; data maps each given path to its URL. Stops at the first failure. */
    public static ResponseBean<Map<String, String>> uploadAll(List<String> filePaths) {
        // LinkedHashMap keeps the order of filePaths; a path listed twice is uploaded twice but
        // keeps a single entry.
        Map<String, String> urls = new LinkedHashMap<>();
        for (String path : filePaths) {
            // An empty list returns OK with an empty map. Example: with ["a.jpg", "b.jpg"] where b
            // fails, b's code and msg come back and a's URL is dropped.
            ResponseBean<String> one = upload(path, null);
            if (!one.isOk()) {
                return new ResponseBean<>(one.getCode(), one.getMsg(), null);
            }
            urls.put(path, one.getData());
        }
        return new ResponseBean<>(ResponseBean.CODE_OK, null, urls);
    }

    /** Fetches a URL (absolute, or a path on the backend) into target and waits. */
    public static File download(String url, File target) throws IOException {
        // HttpUrl.parse returns null for text without an http or https scheme, so "/files/x.png"
        // is resolved against the base URL by apiUrl, which throws when none is set.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            httpUrl = apiUrl(url, null);
        }
        // Parent directories are created first because FileOutputStream cannot create them.
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // Bytes go to target plus ".part" and are moved into place only after a complete read, so
        // target never holds a half-written file; FileOutputStream truncates any earlier .part.
        File part = new File(target.getPath() + ".part");
        try (Response response = client().newCall(buildRequest("GET", httpUrl, null)).execute()) {
            ResponseBody responseBody = response.body();
            // The body is raw file bytes, not an envelope; any non-2xx status throws.
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            try (InputStream in = responseBody.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        // && binds tighter than ||: if an existing target cannot be deleted, the rename is not
        // attempted and this throws; otherwise a failed rename throws.
        if (target.exists() && !target.delete() || !part.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
        return target;
    }

    /** Runs a waiting task off the main thread and delivers its reply to listener on the main thread. */
    public static <T> void deliverInBackground(final Callable<ResponseBean<T>> task, final AbstractOnApiListener<T> listener) {
        // Runs on the pool; any exception from the task, checked ones included, becomes code -1
        // and is still delivered.
        runInBackground(() -> {
            ResponseBean<T> result;
            try {
                result = task.call();
            } catch (Exception e) {
                result = new ResponseBean<>(-1, e.getMessage(), null);
            }
            deliver(result, listener);
        });
    }

    /**
     * msg fills both the business message and the tip the UI can show.
     */
    public static RequestFailBean failBean(int code, String msg) {
        RequestFailBean bean = new RequestFailBean();
        bean.setErrorCode(code);
        bean.setBusinessErrorMsg(msg);
        bean.setTipInfo(msg);
        return bean;
    }

    /** Calls the listener on the main thread: onSuccess for an OK reply, onError otherwise. */
    public static <T> void deliver(final ResponseBean<T> result, final AbstractOnApiListener<T> listener) {
        // With no listener the result is discarded and nothing is posted.
        if (listener == null) {
            return;
        }
        runOnMain(() -> {
            // An OK reply may still carry null data, for example when data is absent or JSON null.
            if (result.isOk()) {
                listener.onSuccess(result.getData());
            } else {
                listener.onError(failBean(result.getCode(), result.getMsg()));
            }
        });
    }

    static HttpUrl apiUrl(String path, Object params) {
        String base = ApiSettings.getBaseUrl();
        if (base == null) {
            throw new IllegalStateException("backend base URL not set (" + ApiSettings.KEY_BASE_URL + ")");
        }
        HttpUrl url = HttpUrl.parse(base + (path.startsWith("/") ? path : "/" + path));
        if (url == null) {
            throw new IllegalArgumentException("bad URL: " + base + path);
        }
        HttpUrl.Builder builder = url.newBuilder();
        // Parameters are added in queryOf's order, and addQueryParameter percent-encodes each name
        // and value.
        for (Map.Entry<String, String> entry : queryOf(params).entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private static Request buildRequest(String method, HttpUrl url, RequestBody body) {
        // OkHttp's method() rejects POST, PUT and PATCH without a body, so an empty body with no
        // media type is put in.
        if (body == null && ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method))) {
            body = RequestBody.create(new byte[0], null);
        }
        Request.Builder builder = new Request.Builder().url(url).method(method, body);
        // The token is read again for every request, so a sign-in change takes effect on the next
        // call.
        String token = UserManager.getInstance().getAccessToken();
        if (token != null && !token.isEmpty() && onBackend(url)) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder.build();
    }

    /** Whether url has the backend's scheme, host and port: the token goes nowhere else. */
    private static boolean onBackend(HttpUrl url) {
        String baseUrl = ApiSettings.getBaseUrl();
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        return base != null && base.scheme().equals(url.scheme()) && base.host().equalsIgnoreCase(url.host())
                && base.port() == url.port();
    }

    /** Query parameters from a Map or from a bean's non-null fields. */
    static Map<String, String> queryOf(Object params) {
        if (params == null) {
            return Collections.emptyMap();
        }
        Map<String, String> query = new LinkedHashMap<>();
        // Strings, numbers and booleans are sent as plain text and other values as JSON, for
        // example a list [1,2] becomes "[1,2]"; null values are skipped.
        if (params instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                Object value = entry.getValue();
                if (value != null) {
                    query.put(String.valueOf(entry.getKey()), value instanceof String || value instanceof Number
                            || value instanceof Boolean ? String.valueOf(value) : GSON.toJson(value));
                }
            }
            return query;
        }
        // A bean is turned into a Gson tree; nested objects and arrays go out as JSON text, and a
        // param that does not serialise to an object yields no query.
        JsonElement tree = GSON.toJsonTree(params);
        if (tree.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (!value.isJsonNull()) {
                    // getAsString turns primitives into text: 3 gives "3" and true gives "true".
                    query.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        }
        return query;
    }

    private static <T> ResponseBean<T> readReply(Response response, Type type) {
        String text;
        // Closing the response releases the connection; isSuccessful, code and message are still
        // readable afterwards because they do not come from the body.
        try (Response r = response) {
            ResponseBody body = r.body();
            // string() reads the whole body into memory at once.
            text = body == null ? "" : body.string();
        } catch (IOException e) {
            return new ResponseBean<>(-1, e.getMessage(), null);
        }
        JsonObject envelope;
        try {
            // Text that is not a JSON object, such as an HTML error page, becomes PARSE_ERROR on a
            // 2xx status and the HTTP code and message otherwise.
            envelope = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return response.isSuccessful() ? new ResponseBean<>(-1, PARSE_ERROR, null)
                    : new ResponseBean<>(response.code(), "HTTP " + response.code() + " " + response.message(), null);
        }
        JsonElement code = envelope.get("code");
        JsonElement msg = envelope.get("msg");
        // A missing or null code becomes -1, which is not OK; a missing msg stays null.
        ResponseBean<T> result = new ResponseBean<>(code == null || code.isJsonNull() ? -1 : code.getAsInt(),
                msg == null || msg.isJsonNull() ? null : msg.getAsString(), null);
        // data is converted only for OK replies; if that conversion fails, the OK reply is turned
        // into -1 with PARSE_ERROR.
        if (result.isOk()) {
            try {
                result.setData(convert(envelope.get("data"), type));
            } catch (RuntimeException e) {
                return new ResponseBean<>(-1, PARSE_ERROR, null);
            }
        }
        return result;
    }

    /** Gson into type; a String type takes a JSON string as is and anything else as its JSON text. */
    @SuppressWarnings("unchecked")
    static <T> T convert(JsonElement data, Type type) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (type == String.class) {
            return (T) (data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        return GSON.fromJson(data, type);
    }

    /** T of AbstractOnApiListener&lt;T&gt; as the listener's class fixes it (Object if it does not). */
    static Type dataType(Object listener) {
        // With no listener Object is used, so Gson yields maps, lists, strings, Doubles or
        // booleans.
        if (listener == null) {
            return Object.class;
        }
        Map<TypeVariable<?>, Type> bindings = Collections.emptyMap();
        Class<?> current = listener.getClass();
        // Walks up the superclasses, mapping each class's type variables to the arguments its
        // subclass supplied. For class A<X> extends AbstractOnApiListener<X> and class B extends
        // A<WorkFilterResponse>: at B, X maps to WorkFilterResponse; at A, the argument X is
        // looked up, so T maps to WorkFilterResponse.
        while (current != null && current != AbstractOnApiListener.class) {
            Type superType = current.getGenericSuperclass();
            Map<TypeVariable<?>, Type> next = new HashMap<>();
            Class<?> raw;
            if (superType instanceof ParameterizedType) {
                raw = (Class<?>) ((ParameterizedType) superType).getRawType();
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    Type arg = args[i];
                    next.put(vars[i], arg instanceof TypeVariable && bindings.containsKey(arg) ? bindings.get(arg) : arg);
                }
            } else {
                // A raw superclass supplies no arguments, so the bindings empty out and T ends up
                // unresolved.
                raw = (Class<?>) superType;
            }
            bindings = next;
            current = raw;
        }
        Type type = bindings.get(AbstractOnApiListener.class.getTypeParameters()[0]);
        // An unresolved T, as with a listener created inside a generic method, falls back to
        // Object.
        return type == null || type instanceof TypeVariable ? Object.class : type;
    }
}
