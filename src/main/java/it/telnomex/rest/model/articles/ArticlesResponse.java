package it.telnomex.rest.model.articles;

/**
 * Answer type of CallAPI.getArticles; nothing reads its content.
 */
public class ArticlesResponse {
}
