/*
 * Exercises the proxy layer: a factory built from HttpProxyFactoryConfiguration or
 * WsProxyFactoryConfiguration turns a ProxyConfiguration of attributes into a Proxy. That proxy's
 * request takes a parameter map and reports to a RequestCallback through onResponse or onError.
 * The HTTP test runs a local echo server to check that GET parameters join the query and POST
 * parameters go in a form body. It also checks that a 404 gives an unsuccessful Response and that
 * an unsupported method yields no proxy. The web service test logs in against the configured
 * service and checks a success, a refusal message and a transport failure on a closed port.
 */
package yk.ykandroid.NetWork;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;
import yk.ykandroid.NetWork.Http.HttpProxyFactoryConfiguration;
import yk.ykandroid.NetWork.WebService.WsProxyFactoryConfiguration;
import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.ProxyFactory;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest extends AppTestBase {

    /** Runs the request; returns the response, or the exception that reached onError. */
    private static Object call(Proxy proxy, Map<String, String> params) {
        // result is read right after request returns, so call assumes the callback has already run
        // on the calling thread; otherwise it returns null.
        Object[] result = new Object[1];
        proxy.request(params, new RequestCallback() {
            @Override
            public void onError(Proxy proxy, Exception e) {
                result[0] = e;
            }

            @Override
            public void onResponse(Proxy proxy, Response response) {
                result[0] = response;
            }
        });
        return result[0];
    }

    private static Proxy http(ProxyFactory factory, String method, String url) {
        // The url attribute is a path appended to the factory's baseUrl, so /echo on a baseUrl
        // ending in /api reaches /api/echo.
        return factory.build(new ProxyConfiguration().setAttr("method", method).setAttr("url", url));
    }

    @Test
    public void httpProxiesSendGetQueriesAndPostForms() throws Exception {
        // answers "<method> <query> <body>" on /api/echo; other paths get 404
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/api/echo", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            // getRawQuery is null when the URI has no query, which is why the POST answer reads
            // "POST null ...".
            byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent, since the answer holds multi-byte UTF-8 characters.
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        echo.start();
        try {
            ProxyFactory factory = new HttpProxyFactoryConfiguration()
                    .baseUrl("http://127.0.0.1:" + echo.getAddress().getPort() + "/api").buildProxyFactory();
            // A value with a non-ASCII character and a space shows how each method encodes
            // parameters.
            Map<String, String> params = Collections.singletonMap("carNo", "鲁A 1");

            Response get = (Response) call(http(factory, "GET", "/echo?x=1"), params);
            assertTrue(get.isSuccessful());
            // GET keeps the url's own x=1 and appends carNo after it, encoding the space as + and
            // the character as UTF-8 percent escapes. The empty body leaves a trailing space.
            assertEquals("GET x=1&carNo=%E9%B2%81A+1 ", get.getResponse());

            // The method name is matched without regard to case, since "post" is accepted.
            Response post = (Response) call(http(factory, "post", "/echo"), params);
            assertTrue(post.isSuccessful());
            // In the POST body the space is sent as %20 rather than +.
            assertEquals("POST null carNo=%E9%B2%81A%201", post.getResponse());

            // Nothing serves /none, so the server answers 404, and the proxy reports an
            // unsuccessful Response rather than calling onError.
            assertFalse(((Response) call(http(factory, "GET", "/none?"), params)).isSuccessful());
            // PUT is not accepted, so build returns null instead of a proxy.
            assertNull(http(factory, "PUT", "/echo"));
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void wsProxyReportsTheServiceAnswerAndTransportFailures() throws Exception {
        // The namespace and url come from string resources, so the test calls the service the app
        // is configured for.
        String namespace = RuntimeEnvironment.getApplication().getString(R.string.ws_namespace);
        ProxyFactory factory = new WsProxyFactoryConfiguration().nameSpace(namespace)
                .baseUrl(RuntimeEnvironment.getApplication().getString(R.string.ws_url)).buildProxyFactory();
        Proxy login = factory.build(new ProxyConfiguration().setAttr("method", "login"));
        Map<String, String> params = new HashMap<>();
        params.put("account", "admin");
        params.put("password", "123456");

        Response ok = (Response) call(login, params);
        assertTrue(ok.isSuccessful());
        // The successful answer is JSON text that holds the user's name.
        assertTrue(ok.getResponse(), ok.getResponse().contains("\"userName\":\"王建国\""));

        params.put("password", "000000");
        Response refused = (Response) call(login, params);
        assertFalse(refused.isSuccessful());
        // A refusal still arrives through onResponse, with isSuccessful false and the service's
        // message as the response.
        assertEquals("用户名或密码错误", refused.getResponse());

        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Proxy unreachable = new WsProxyFactoryConfiguration().nameSpace(namespace)
                .baseUrl("http://127.0.0.1:" + closedPort + "/WebService.asmx").buildProxyFactory()
                .build(new ProxyConfiguration().setAttr("method", "login"));
        // A transport failure goes to onError, so call returns the exception rather than a
        // Response.
        assertNotNull((Exception) call(unreachable, params));
    }
}
