/*
 * Describes one page of an issue, filled by Gson or built by Timone.parseXml, and derives local
 * file paths for it. Each path method takes the issue folder as an argument and passes file names
 * through Utility.MD5 before appending them. getPathLow chooses between pdf and oldPdf by the
 * xmlOldVersion flag.
 */
package it.telnomex.rest.model.timone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.taldalor.utility.Utility;

import java.io.Serializable;

public class Page implements Serializable{

	@SerializedName("page")
	@Expose
	private Integer page;
	@SerializedName("secret")
	@Expose
	private String secret;
	@SerializedName("width")
	@Expose
	private Double width;
	@SerializedName("height")
	@Expose
	private Double height;
	@SerializedName("section")
	@Expose
	private Integer section;
	@SerializedName("section_description")
	@Expose
	private String sectionDescription;
	@SerializedName("pdf")
	@Expose
	private String pdf;
	/**
	 * Has no JSON annotation; in the shown code only parseXml fills it, with the same "n.pdf"
	 * value it gives pdf.
	 */
	private String oldPdf;
	@SerializedName("thumb")
	@Expose
	private String thumb;
	@SerializedName("thumb_2x")
	@Expose
	private String thumb2x;
	@SerializedName("high")
	@Expose
	private String high;
	@SerializedName("low")
	@Expose
	private String low;
	@SerializedName("splitted")
	@Expose
	private String splitted;

	/**
	 * Starts false until setReady is called; unlike the annotated fields it has no JSON key.
	 */
	private boolean ready = false;

	/**
	 * Makes getPathLow use oldPdf instead of pdf; it defaults to false, so pages read from JSON
	 * use pdf unless a caller sets it.
	 */
	private boolean xmlOldVersion;

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public Double getWidth() {
		return width;
	}

	public void setWidth(Double width) {
		this.width = width;
	}

	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public Integer getSection() {
		return section;
	}

	public void setSection(Integer section) {
		this.section = section;
	}

	public String getSectionDescription() {
		return sectionDescription;
	}

	public void setSectionDescription(String sectionDescription) {
		this.sectionDescription = sectionDescription;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public String getOldPdf() {
		return oldPdf;
	}

	public void setOldPdf(String oldPdf) {
		this.oldPdf = oldPdf;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb2x() {
		return thumb2x;
	}

	public void setThumb2x(String thumb2x) {
		this.thumb2x = thumb2x;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getSplitted() {
		return splitted;
	}

	public void setSplitted(String splitted) {
		this.splitted = splitted;
	}

	/**
	 * Imposta il flag ready 
	 * @param pReady
	 */
	public void setReady(boolean pReady) {
		ready = pReady;
	}

	/**
	 * Restituisce il valore del flag ready 
	 * @return
	 */
	public boolean isReady() {
		return ready;
	}
	
	public boolean isXmlOldVersion() {
		return xmlOldVersion;
	}

	public void setXmlOldVersion(boolean xmlOldVersion) {
		this.xmlOldVersion = xmlOldVersion;
	}

	/**
	 * Restituisce il path dell'immagine low quality della pagina
	 * @param pPathTimone
	 * @return
	 */
	public String getPathLow(String pPathTimone) {
		// Example: with pPathTimone "/x/" and oldPdf "1.pdf", "1.pdf" is hashed, ".pdf" is
		// appended, "/x//" is prefixed, that string is hashed again, and the result goes under
		// "/x/IMG/" with ".jpg".
		if (isXmlOldVersion()) {
			return pPathTimone + "IMG/" + Utility.MD5(pPathTimone + "/" + Utility.MD5(this.getOldPdf()) + ".pdf") + ".jpg";
		} else {
			return pPathTimone + "IMG/" + Utility.MD5(pPathTimone + "/" + Utility.MD5(this.getPdf()) + ".pdf") + ".jpg";
		}
	}

	/**
	 * Reads none of this page's fields: index 4 gives "4.jpg", which is hashed and followed by
	 * whatever Utility.getExtension returns for "4.jpg".
	 */
	public String getPathThumbnail(String pPathTimone, int index) {
		String fileName = index + ".jpg";
		return pPathTimone + Utility.MD5(fileName) + Utility.getExtension(fileName);
	}

	/**
	 * Restituisce il path del PDF
	 * @param pPathTimone
	 * @return
	 */
	public String getPathPDF(String pPathTimone) {
		// Uses the page number, not the pdf field; a null page makes the name "null.pdf" through
		// string concatenation.
		String fileName = page + ".pdf";
		return pPathTimone + Utility.MD5(fileName) + Utility.getExtension(fileName);
	}

}
