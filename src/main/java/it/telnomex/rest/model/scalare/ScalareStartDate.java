package it.telnomex.rest.model.scalare;

/**
 * The nested "start_date" object of a user package; nothing reads its content.
 */
public class ScalareStartDate {
}
