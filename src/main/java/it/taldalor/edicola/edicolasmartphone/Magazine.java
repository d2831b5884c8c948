/*
 * Holds one private link string, set to empty when constructed.
 */
package it.taldalor.edicola.edicolasmartphone;

public class Magazine {

	public Magazine() {
		super();
		this.link = "";
	}

	private String link;

}
