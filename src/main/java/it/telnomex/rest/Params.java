package it.telnomex.rest;

/**
 * Base URLs; Retrofit needs the endpoint to end with "/".
 */
public class Params {
    public static final String ENDPOINT = "https://api.newsapp.example/api/v1/";
    public static final String URL_DEPLOY = "https://cdn.newsapp.example/_deploy/newsapp/";
}
