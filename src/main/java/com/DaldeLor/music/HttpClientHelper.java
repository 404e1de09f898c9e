/*
 * Sends a GET or POST with Apache HttpClient and returns the response body as a string. Each call
 * builds a new DefaultHttpClient. Form parameters go in a url-encoded body for POST, or are
 * appended to the URL as a UTF-8 query string for GET. The body is stored in the static
 * lastResponse, which all instances share, and then returned. On an I/O or protocol error the
 * stack trace is printed and the previous lastResponse is returned, which is null if no request
 * has succeeded yet.
 */
package com.DaldeLor.music;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper {

    static String lastResponse = null;

    public final static int GET = 1;
    public final static int POST = 2;

    public HttpClientHelper() {
    }

    public String request(String url, int method) {
        return this.request(url, method, null);
    }

    public String request(String url, int method, List<NameValuePair> params) {
        try {
            HttpResponse httpResponse = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();

            if (method == POST) {
                HttpPost httpPost = new HttpPost(url);
                if (params != null) {
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }

                httpResponse = httpClient.execute(httpPost);

            } else if (method == GET) {
                if (params != null) {
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    // For params name=a and page=2 this gives url + "?name=a&page=2".
                    url += "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(url);

                httpResponse = httpClient.execute(httpGet);

            }
            // With a method other than GET or POST, httpResponse is still null here, so this
            // throws a NullPointerException that none of the catches below handle.
            lastResponse = EntityUtils.toString(httpResponse.getEntity());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On failure this is still the body of the last successful call made by any instance.
        return lastResponse;
    }
}
