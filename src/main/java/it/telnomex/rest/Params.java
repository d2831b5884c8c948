package it.telnomex.rest;

/**
 * Base URLs; Retrofit needs the endpoint to end with "/".
 */
public class Params {
    public static final String ENDPOINT = host("https://api.newsapp.example/api/v1/");
    public static final String URL_DEPLOY = host("https://cdn.newsapp.example/_deploy/newsapp/");

    /**
     * With the system property backend.host set (e.g. "http://127.0.0.1:8089"), returns url with
     * its scheme and host replaced by it, path kept; unset, url as written.
     */
    public static String host(String url) {
        String backend = System.getProperty("backend.host");
        if (backend == null || backend.isEmpty()) return url;
        return backend + url.replaceFirst("^[A-Za-z]+://[^/]*", "");
    }
}
