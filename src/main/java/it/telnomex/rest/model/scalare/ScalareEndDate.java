package it.telnomex.rest.model.scalare;

/**
 * The nested "end_date" object of a user package; nothing reads its content.
 */
public class ScalareEndDate {
}
