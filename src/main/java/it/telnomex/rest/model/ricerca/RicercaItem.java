package it.telnomex.rest.model.ricerca;

/**
 * One element of the search "items" list; nothing reads its content.
 */
public class RicercaItem {
}
