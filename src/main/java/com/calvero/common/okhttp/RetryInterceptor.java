package com.calvero.common.okhttp;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.calvero.common.utils.Logger;

import java.io.IOException;

public class RetryInterceptor implements Interceptor {
    private static final String LOG_TAG = "[RetryInterceptor]";
    public int maxRetry;//最大重试次数

    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    /**
     * Retries only while isSuccessful() is false. An IOException from proceed is thrown at once
     * without retrying. A maxRetry of 0 or below means a single attempt.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        int retryCount = 0;//假如设置为3次重试的话，则最大可能请求4次（默认1次+3次重试）
        while (!response.isSuccessful() && retryCount < maxRetry) {
            retryCount++;
            Logger.log(LOG_TAG,"retryNum="+retryCount);
            // Closes the previous body before sending the request again.
            if (response.body() != null) {
                response.body().close();
            }
            response = chain.proceed(request);
        }
        return response;
    }
}
