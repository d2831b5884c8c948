package it.telnomex.rest.model.avvisami;

/**
 * One element of the "keywords" list; nothing reads its content.
 */
public class AvvisamiKeywordGet {
}
