/*
 * Opens its underlying stream only when it is first read, marked or queried, then passes each
 * InputStream call on to it. getInputStream chooses the source: a stream given to the constructor,
 * else the local URL, else the external URL. getURLStream opens a URL either through java.net.URL
 * or as an HTTP GET. Only externalUrl is serialized, so a deserialized instance has no stream,
 * local URL or client, and it reopens from the external URL on first use. Setters have to run
 * before the first read, because once a stream is held the URLs are not consulted again.
 */
package com.ixleria.io;

import com.ixleria.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeferredInputStream extends InputStream implements Serializable
{
    private static Log log = LogFactory.getLog(DeferredInputStream.class);
    private static final long serialVersionUID = 946756857856785L;
    /**
     * Held once opened and reused by later calls; a null here is what triggers the lazy opening.
     */
    protected transient InputStream inputStream;
    protected transient String localUrl;
    /**
     * Created by HttpClientFactory on the first HTTP request, unless setHttpClient supplied a
     * client before that.
     */
    protected transient HttpClient httpClient;
    protected String externalUrl;

    public DeferredInputStream()
    {
    }

    public DeferredInputStream(InputStream inputStream, String externalUrl)
    {
        this.inputStream = inputStream;
        this.externalUrl = externalUrl;
    }

    public DeferredInputStream(String localUrl, String externalUrl)
    {
        this.localUrl = localUrl;
        this.externalUrl = externalUrl;
    }

    public DeferredInputStream(String localUrl)
    {
        this.localUrl = localUrl;
    }

    public void setLocalUrl(String localUrl)
    {
        this.localUrl = localUrl;
    }

    public void setExternalUrl(String externalUrl)
    {
        this.externalUrl = externalUrl;
    }

    protected InputStream getInputStream() throws IOException
    {
        if (log.isTraceEnabled())
            log.trace("getInputStream()");
        // localUrl wins whenever both URLs are non-empty; either one being set is enough to open a
        // stream.
        if (inputStream == null)
        {
            if (!StringUtils.isEmpty(localUrl))
                inputStream = getURLStream(localUrl);
            else if (!StringUtils.isEmpty(externalUrl))
                inputStream = getURLStream(externalUrl);
            else
                throw new IOException("URL is null, you must set a URL into this input stream.");
        }
        return inputStream;
    }

    protected InputStream getURLStream(String url) throws IOException
    {
        if (log.isTraceEnabled())
            log.trace("getURLStream(" + url + ")");
        InputStream is = null;
        // A URL with a scheme other than http or https, such as "file:/tmp/a.txt", is opened by
        // java.net.URL. Everything else, including http and https URLs and paths with no colon,
        // goes through HttpClient.
        if (url.indexOf(":") >= 0 && !url.startsWith("http"))
        {
            URL srcUrl = new URL(url);
            is = srcUrl.openStream();
        }
        else
        {
            // Relative paths get a leading slash and then the client's host URL in front, so "a/b"
            // becomes host URL + "/a/b". Without setHttpClient, the factory's client is used.
            if (httpClient == null)
                httpClient = HttpClientFactory.getHttpClient();
            if (!url.startsWith("http") && !url.startsWith("/"))
                url = "/" + url;
            if (!url.startsWith("http"))
                url = httpClient.getHostConfiguration().getHostURL() + url;
            final GetMethod get = new GetMethod(url);
            try
            {
                // Any status other than 200, even another 2xx code, becomes an IOException that
                // carries the status text.
                int responseCode = httpClient.executeMethod(get);
                if (responseCode != HttpStatus.SC_OK)
                    throw new IOException("Error connecting to host " + url + ": " + HttpStatus.getStatusText(responseCode));
            }
            catch (IOException e)
            {
                // A failed request hands its connection back to the pool at once.
                get.releaseConnection();
                throw e;
            }
            is = new BufferedInputStream(get.getResponseBodyAsStream())
            {
                public void close() throws IOException
                {
                    try
                    {
                        super.close();
                    }
                    finally
                    {
                        get.releaseConnection();
                    }
                }
            };
        }
        return is;
    }

    public void setHttpClient(HttpClient httpClient)
    {
        this.httpClient = httpClient;
    }

    public int available() throws IOException
    {
        return getInputStream().available();
    }

    /**
     * Closes only a stream that was already opened, so an unopened instance does not connect just
     * to be closed.
     */
    public void close() throws IOException
    {
        if (inputStream != null)
            inputStream.close();
    }

    /**
     * InputStream.mark cannot throw IOException, so a failure to open the source is logged and
     * rethrown unchecked. Calling mark may therefore open the stream.
     */
    public synchronized void mark(int readlimit)
    {
        try
        {
            getInputStream().mark(readlimit);
        }
        catch (IOException e)
        {
            log.error("Error trying to mark the current position in the stream", e);
            throw new RuntimeException("Error trying to mark the current position in the stream", e);
        }
    }

    /**
     * Asking this opens the source as a side effect, and a failure to open surfaces as a
     * RuntimeException.
     */
    public boolean markSupported()
    {
        try
        {
            return getInputStream().markSupported();
        }
        catch (IOException e)
        {
            log.error("Error trying to see if mark is supported.", e);
            throw new RuntimeException("Error trying to see if mark is supported.", e);
        }
    }

    public int read(byte buff[], int off, int len) throws IOException
    {
        return getInputStream().read(buff, off, len);
    }

    public int read(byte buff[]) throws IOException
    {
        return getInputStream().read(buff);
    }

    public synchronized void reset() throws IOException
    {
        getInputStream().reset();
    }

    public long skip(long by) throws IOException
    {
        return getInputStream().skip(by);
    }

    public int read() throws IOException
    {
        return getInputStream().read();
    }

    public String getExternalUrl()
    {
        return externalUrl;
    }

    public String getLocalUrl()
    {
        return localUrl;
    }
}
