// Stand-in for the app's HTTP backend (not in the tree): a small in-process replacement of its API.
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** One incoming request: method, path, params (query and url-encoded form) and path variables. */
public final class Request {
    private final String method;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> pathVars;

    Request(String method, String path, String query, String form, Map<String, String> pathVars)
            throws UnsupportedEncodingException {
        this.method = method;
        this.path = path;
        this.pathVars = pathVars;
        parse(query);
        parse(form);
    }

    private void parse(String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!params.containsKey(key)) {
                params.put(key, value);
            }
        }
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** The param's value from the query or the form (the query wins); null if absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** The param as an int; dflt when absent or empty. */
    public int intParam(String name, int dflt) {
        String v = param(name);
        return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    /** The param as a long; dflt when absent or empty. */
    public long longParam(String name, long dflt) {
        String v = param(name);
        return v == null || v.isEmpty() ? dflt : Long.parseLong(v);
    }

    /** The value of a {name} segment of the route's path. */
    public String pathVar(String name) {
        return pathVars.get(name);
    }
}
