/*
 * Declares an empty class with no fields or methods.
 */
package it.taldalor.edicola.edicola.list;

public class EdicolaListEditionAdapterRecycler {}
