/*
 * Sends synchronous HTTP requests through one lazily created HttpUtils per service instance and
 * returns either the raw body or the data of a status envelope. The typed variants parse the body
 * as ApiResult, throw HttpException with the server message when status is not "1", and otherwise
 * convert the data field to the requested class. The WholeUrl variants do the same with a full URL
 * instead of a base-relative path.
 */
package com.alrodex.services;

import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alrodex.JsonHelper;
import com.alrodex.AlrodexApp;
import com.alrodex.models.ApiResult;

import java.io.IOException;

/**
 * Base for API services. Relative paths are appended to one base URL, the system property
 * alrodex.api.url read at each request (default https://v1.android.api.example/), and all services
 * share the app-wide DbUtils from AlrodexApp.
 */
public abstract class ServiceBase {
    /**
     * Created on first use by getHttpClient; each new service object gets its own client.
     */
    private HttpUtils httpClient;


    protected DbUtils getDbUtils() {
        return AlrodexApp.getDbUtils();
    }

    protected HttpUtils getHttpClient() {
        if (httpClient == null) httpClient = new HttpUtils();
        return httpClient;
    }

    /**
     * sendSync waits for the reply before returning. For status "1", the data field's string form
     * is parsed again as type, so it must render as JSON for that class.
     */
    protected <T> T execute(HttpRequest.HttpMethod method, String url, RequestParams params,Class<T> type) throws HttpException, IOException {
        String apiUrl = System.getProperty("alrodex.api.url", "https://v1.android.api.example/") + url;
        ResponseStream stream = getHttpClient().sendSync(method,apiUrl,params);
        String content = stream.readString();
        // response bodies may carry login tokens, so only the request URL is logged
        Log.d("ApiClient","response received from " + apiUrl);
        ApiResult result = JsonHelper.convert(content,ApiResult.class);
        if(!"1".equals(result.getStatus())){
            throw new HttpException(result.getMessage());
        }else{
            return JsonHelper.convert(result.getData().toString(),type);
        }
    }


    protected String execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException, IOException {
        String apiUrl = System.getProperty("alrodex.api.url", "https://v1.android.api.example/") + url;
        ResponseStream stream = getHttpClient().sendSync(method,apiUrl,params);
        String content = stream.readString();
        Log.d("ApiClient","response received from " + apiUrl);
        return content;
    }


    /**
     * Same as the typed execute, but url is used exactly as given, with no base prefix.
     */
    protected <T> T executeWholeUrl(HttpRequest.HttpMethod method, String url, RequestParams params,Class<T> type) throws HttpException, IOException {
        ResponseStream stream = getHttpClient().sendSync(method,url,params);
        String content = stream.readString();
        Log.d("ApiClient","response received from " + url);
        ApiResult result = JsonHelper.convert(content,ApiResult.class);
        if(!"1".equals(result.getStatus())){
            throw new HttpException(result.getMessage());
        }else{
            return JsonHelper.convert(result.getData().toString(),type);
        }
    }


    /**
     * Returns the raw body from a full URL without checking any status.
     */
    protected String executeWholeUrl(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException, IOException {
        ResponseStream stream = getHttpClient().sendSync(method, url, params);
        String content = stream.readString();
        Log.d("ApiClient", "response received from " + url);
        return content;
    }

}
