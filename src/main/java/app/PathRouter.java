/*
 * Routes WebView resource requests to handlers chosen by scheme, host and path prefix. The Builder
 * creates each Route as a handler is added, copying the domain and the HTTP flag as they stand at
 * that moment. handle tries the routes in the order they were added, and the first non-null
 * response wins; if none matches, it returns null.
 */
package app;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

public final class PathRouter
{
    /**
     * The same list the Builder fills, so handlers added after build() also reach this router.
     */
    private final List<Route> handlers;

    PathRouter(List<Route> handlers)
    {
        this.handlers = handlers;
    }

    /** Builder for {@link PathRouter} objects. */
    public static final class Builder
    {
        private boolean httpAllowed;

        private String domain;

        private List<Route> handlers;

        public Builder()
        {
            this.httpAllowed = false;
            this.domain = "appassets.androidplatform.net";
            this.handlers = new ArrayList<Route>();
        }

        /**
         * Applies only to handlers added after this call, because each Route keeps its own copy.
         */
        public Builder setDomain(String domain)
        {
            this.domain = domain;
            return this;
        }

        public Builder setHttpAllowed(boolean httpAllowed)
        {
            this.httpAllowed = httpAllowed;
            return this;
        }

        public Builder addPathHandler(String path, ResponseHandler handler)
        {
            // The Route constructor throws IllegalArgumentException unless the path starts and
            // ends with '/'.
            handlers.add(new Route(domain, path, httpAllowed, handler));
            return this;
        }

        public PathRouter build()
        {
            return new PathRouter(handlers);
        }
    }

    public WebResourceResponse handle(Uri url)
    {
        for (Route handler : handlers)
        {
            ResponseHandler ruleMatch = handler.match(url);
            // A route that matches but whose handler returns null lets later routes try.
            if (ruleMatch == null)
            {
                continue;
            }
            // The handler gets the path without the prefix: with the prefix "/assets/",
            // "/assets/img/a.png" becomes "img/a.png".
            WebResourceResponse response = ruleMatch.handle(handler.removePrefix(url.getPath()));
            if (response == null)
            {
                continue;
            }
            return response;
        }
        return null;
    }


    public interface ResponseHandler
    {
        WebResourceResponse handle(String path);
    }

    static class Route
    {
        final String domain;

        final String pathPrefix;

        final boolean httpAllowed;

        final ResponseHandler handler;

        Route(String domain, String pathPrefix, boolean httpAllowed, ResponseHandler handler)
        {
            if (pathPrefix.isEmpty() || pathPrefix.charAt(0) != '/')
            {
                throw new IllegalArgumentException("Path should start with a slash '/'.");
            }
            if (!pathPrefix.endsWith("/"))
            {
                throw new IllegalArgumentException("Path should end with a slash '/'");
            }
            this.domain = domain;
            this.pathPrefix = pathPrefix;
            this.httpAllowed = httpAllowed;
            this.handler = handler;
        }

        public ResponseHandler match(Uri loadingUrl)
        {
            // "http" passes only when allowed, and any scheme other than http or https is
            // rejected.
            if (loadingUrl.getScheme().equals("http"))
            {
                if (!httpAllowed)
                {
                    return null;
                }
            } else if (!loadingUrl.getScheme().equals("https"))
            {
                return null;
            }

            // The authority must equal the domain exactly, port included.
            if (!loadingUrl.getAuthority().equals(domain))
            {
                return null;
            }

            if (!loadingUrl.getPath().startsWith(pathPrefix))
            {
                return null;
            }
            return handler;
        }

        public String removePrefix(String url)
        {
            // replaceFirst treats the prefix as a regular expression; a prefix without special
            // characters removes its leading occurrence, since match already checked startsWith.
            return url.replaceFirst(pathPrefix, "");
        }
    }
}
