/*
 * Sends form-encoded POST requests with the Apache HttpClient and reads the response body into one
 * string. post builds the request with explicit Host and Referer headers, encodes the given pairs
 * as the body, executes it and hands the content stream to readStream. Either step returns null on
 * failure, so callers must handle null.
 */
package fr.drarinex.everstreammovies.preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {

    public static String readStream(InputStream is) {
        String s = "";
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                s = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
                    s += line;
                }
            } finally {
                // Closing the reader also closes the response stream under it.
                reader.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // a failed read gives null, as a failed post does
            s = null;
        }
        return s;
    }
    public static String post(String url, String host, String referer, NameValuePair... p)
    {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Host", host);
            httppost.addHeader("Referer", referer);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Passing no pairs gives an empty form body.
            for (NameValuePair nvp : p) {
                nameValuePairs.add(nvp);
            }
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            // The body is read whatever the status code, so an error page comes back as text.
            return readStream(is);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
