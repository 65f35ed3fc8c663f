/*
 * Builds a new HttpClient on each call. Each client has its own multi-threaded connection manager
 * allowing 20 connections per host, compatibility cookie handling, a 10 second wait for a pooled
 * connection and the shared retry handler. Proxy settings come from system properties and apply
 * only when setProxy is "true". A missing proxy host or port leaves the client without a proxy.
 * Any error while reading the proxy settings is printed, and the client is still returned without
 * a proxy.
 */
package com.ixleria.io;

import com.ixleria.util.StringUtils;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpClientFactory
{
    protected static Log log = LogFactory.getLog(HttpClientFactory.class);
    /**
     * Shared by every client built here. It allows at most one retry, and none once the request
     * has been fully sent.
     */
    protected static HttpMethodRetryHandler retryHandler = new DefaultHttpMethodRetryHandler(1,
            false);
    protected static int connectionTimeout = 10000;

    public static HttpClient getHttpClient()
    {
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        connectionManager.setMaxConnectionsPerHost(20);
        HttpClient httpClient = new HttpClient(connectionManager);
        httpClient.getParams().setCookiePolicy("compatibility");
        httpClient.getParams().setConnectionManagerTimeout(connectionTimeout);
        httpClient.getParams().setParameter("http.method.retry-handler", retryHandler);
        try
        {
            boolean setProxy = Boolean.valueOf(System.getProperty("setProxy", "false"))
                    .booleanValue();
            String proxyHost = System.getProperty("http.proxyHost");
            String portString = System.getProperty("http.proxyPort"	);
            String userName = System.getProperty("http.proxyUsername");
            String password = System.getProperty("http.proxyPassword");
            if (log.isDebugEnabled())
            {
            	StringBuffer sb = new StringBuffer("getHttpClient()").append("\r\n");;
                sb.append("  - setProxy = " + setProxy);
                sb.append("  - port     = " + portString);
                sb.append("  - userNaem = " + userName);
                sb.append("  - password = " + password);
            }
            if (setProxy)
            {
                if (StringUtils.isEmpty(proxyHost) || StringUtils.isEmpty(portString))
                    return httpClient;
                // A port that is not a number throws here and is caught below, so the client comes
                // back without a proxy.
                int port = Integer.parseInt(portString);
                if (!StringUtils.isEmpty(userName))
                {
                    // The credentials are scoped to this proxy host and port, and they are set
                    // only when a user name is given.
                    AuthScope scope = new AuthScope(proxyHost, port);
                    Credentials credential = new UsernamePasswordCredentials(userName, password);
                    httpClient.getState().setProxyCredentials(scope, credential);
                }
                httpClient.getHostConfiguration().setProxy(proxyHost, port);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return httpClient;
    }
}
