/*
 * Serves one accepted client socket on its own thread. The constructor builds an HttpCore
 * pipeline: a processor whose interceptors add Date, Server, content and connection-control
 * headers to each response; an HttpService using the default reuse strategy and response factory;
 * and a registry that routes request URIs to DirCommandHandler. run binds the socket into a server
 * connection, sends one request through the pipeline, and closes the connection whatever happens.
 */
package com.rennevik.http.server;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class HttpThread extends Thread {
    private static final String  LOG_TAG = "HttpThread";
    public BasicHttpProcessor httproc;
    public HttpService httpserv = null;
    Socket soket = null;
    private BasicHttpContext httpContext = null;
    private HttpRequestHandlerRegistry reg = null;
    private static final String DIR_PATTERN = "/dir*";
    private static final String ALL_PATTERN = "*";
    private Context context = null;

    public HttpThread(Context ctx,Socket soket,String threadName)
    {
        setContext(ctx);
        this.soket = soket;
        setName(threadName);
        // Each connection gets its own processor, context and registry, so client threads share no
        // handler state.
        httproc = new BasicHttpProcessor();
        httpContext = new BasicHttpContext();
        httproc.addInterceptor(new ResponseDate());
        httproc.addInterceptor(new ResponseServer());
        httproc.addInterceptor(new ResponseContent());
        httproc.addInterceptor(new ResponseConnControl());
        httpserv = new HttpService(httproc, new DefaultConnectionReuseStrategy(),new DefaultHttpResponseFactory());
        reg = new HttpRequestHandlerRegistry();
        // The pattern "*" matches any request URI, so this one handler instance serves every path
        // on the connection.
        reg.register(ALL_PATTERN, new DirCommandHandler(ctx));
        httpserv.setHandlerResolver(reg);
    }

    public void run()
    {
        DefaultHttpServerConnection  httpserverConn;
        httpserverConn = new DefaultHttpServerConnection();
        try {
            httpserverConn.bind(soket, new BasicHttpParams());
            // handleRequest is called once, so at most one request is served per connection even
            // if the reuse strategy would keep it alive.
            httpserv.handleRequest(httpserverConn, httpContext);
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException to bind by " + e.toString());
        } catch (HttpException e) {
            Log.e(LOG_TAG, "HttpException to bind by " + e.toString());
        } catch (Exception exce)
        {
            Log.e(LOG_TAG, "Exception to bind by " + exce.toString());
        } finally{
            // Closing in finally releases the socket after success or after any of the failures
            // logged above.
            try {
                httpserverConn.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Exception to close by " + e.toString());
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

}
