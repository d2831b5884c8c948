package it.telnomex.rest.model.timone;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.taldalor.utility.FileUtility;
import it.telnomex.rest.model.arricchimenti.Enrichment;
import it.telnomex.rest.model.arricchimenti.PageEnrichments;
import it.telnomex.rest.model.geometry.Geometry;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Root of an issue description. It is filled by Gson from JSON or by parseXml from the legacy
 * Timone.xml.
 */
public class Timone implements Serializable{

	@SerializedName("newspaper")
	@Expose
	private Newspaper newspaper;
	@SerializedName("edition")
	@Expose
	private Edition edition;
	@SerializedName("issue")
	@Expose
	private Issue issue;
	@SerializedName("version")
	@Expose
	private String version;
	@SerializedName("sqLite")
	@Expose
	private String sqLite;
	@SerializedName("cover")
	@Expose
	private Cover cover;
	@SerializedName("pages")
	@Expose
	private List<Page> pages = null;

	/**
	 * Not mapped to JSON; it starts as an empty list, so getPageEnrichments works before any set
	 * call.
	 */
	private List<PageEnrichments> enrichments = new ArrayList<>();
	/**
	 * Null until setGeometries is called; getGeometries treats null as having no geometries.
	 */
	private LinkedList<Geometry> geometries;
	private boolean xmlOldVersion;

	public Newspaper getNewspaper() {
		return newspaper;
	}

	public void setNewspaper(Newspaper newspaper) {
		this.newspaper = newspaper;
	}

	public Edition getEdition() {
		return edition;
	}

	public void setEdition(Edition edition) {
		this.edition = edition;
	}

	public Issue getIssue() {
		return issue;
	}

	public void setIssue(Issue issue) {
		this.issue = issue;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSqLite() {
		return sqLite;
	}

	public void setSqLite(String sqLite) {
		this.sqLite = sqLite;
	}

	public Cover getCover() {
		return cover;
	}

	public void setCover(Cover cover) {
		this.cover = cover;
	}

	public List<Page> getPages() {
		return pages;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}

	/**
	 * Restituisce il numero di pagine
	 * @return
	 */
	public int getNpagine() {
		int totpagine = 0;
		if (pages != null)
			totpagine = pages.size();
		return totpagine;
	}

	public Page getPage(int indice) {
		// The modulo wraps out-of-range indices, so with 10 pages index 12 gives page 2. It throws
		// on an empty or null list, and on a negative index.
		return this.getPages().get(indice % this.getPages().size());
	}

	/**
	 * Restituisce la lista degli arricchimenti di tutte le pagine
	 * @return
	 */
	public List<PageEnrichments> getEnrichments() {
		return enrichments;
	}

	/**
	 * Imposta la lista degli arricchimenti di tutte le pagine
	 * @param pEnrichments
	 */
	public void setEnrichments(List<PageEnrichments> pEnrichments) {
		enrichments = pEnrichments;
	}

	/**
	 * Restituisce la lista degli arricchimenti della pagina selezionata
	 */
	public List<Enrichment> getPageEnrichments(int page) {
		List<Enrichment> lResult = new ArrayList<>();
		// Returns the first match only. The returned list is the stored one, not a copy, and it is
		// empty when no page matches.
		for (PageEnrichments lE : enrichments) {
			if (lE.getPage() == page) {
				lResult = lE.getEnrichments();
				break;
			}
		}
		return lResult;
	}

	/**
	 * Effettua il parse del file Timone.xml (Vecchia versione)
	 * Il metodo restituisce null se il file è vuoto oppure non è presente
	 * @param pathTimone è il path della cartella di destinazione, dove caricare Timone.xml
	 * @return
	 */
	public static Timone parseXml(String pathTimone) {

		String timoneFile = pathTimone + "Timone.xml";
		File file = new File(timoneFile);
		// A missing file returns null before any parsing. An "error" attribute on <timone>, or a
		// parse or IO failure, also ends in null.
		if (!file.exists()) return null;

		Timone timone = new Timone();
		timone.setXmlOldVersion(true);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//Disabilita le entità esterne, se il parser lo consente
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		}
		try {

			DocumentBuilder builder = factory.newDocumentBuilder();
			//N.B. Disabilitare la connessione per la validazione (se si usa Document)
			Document document = builder.parse(file);
			//Controlla se l'elemento timone ha l'attributo error
			Element elemTimone = (Element) document.getElementsByTagName("timone").item(0);
			// Missing tags or id attributes throw NullPointerException, which none of the catch
			// clauses handles, so the caller receives it.
			if (!elemTimone.hasAttribute("error")) {
				//Legge la versione di Timone
				String versione = elemTimone.getElementsByTagName("versione").item(0).getTextContent();
				// An empty version becomes "0", because the version is used as a folder name in
				// getPathFolderVersion.
				if (versione == null || versione.isEmpty()) {
					versione = "0";
				}
				//Legge e imposta i dati della testata da TImone.xml
				String testata = elemTimone.getElementsByTagName("testata").item(0).getTextContent();
				String edizione = elemTimone.getElementsByTagName("edizione").item(0).getTextContent();
				String issue = elemTimone.getElementsByTagName("issue").item(0).getTextContent();
				String codice_newspaper = elemTimone.getElementsByTagName("testata").item(0).getAttributes().getNamedItem("id").getTextContent();
				String codice_edition = elemTimone.getElementsByTagName("edizione").item(0).getAttributes().getNamedItem("id").getTextContent();
				String codice_issue = elemTimone.getElementsByTagName("issue").item(0).getAttributes().getNamedItem("id").getTextContent();

				/* Creo la testata */
				Newspaper newspaper = new Newspaper();
				newspaper.setCode(codice_newspaper);
				newspaper.setDescription(testata);

				/* Creo l'edizione */
				Edition edition = new Edition();
				edition.setCode(codice_edition);
				edition.setDescription(edizione);

				/* Creo l'issue */
				Issue issue1 = new Issue();
				issue1.setCode(codice_issue);
				issue1.setDescription(issue);

				timone.setVersion(versione);

				timone.setNewspaper(newspaper);
				timone.setEdition(edition);
				timone.setIssue(issue1);

				//Estrae la lista di pagine
				NodeList listPagine = document.getElementsByTagName("page");
				// Pages are collected from every <page> in the document, not only those under
				// <timone>, and are kept in document order.
				timone.pages = new Vector<>();
				for (int i = 0; i < listPagine.getLength(); i++) {
					Element elemPagina = (Element) listPagine.item(i);
					Page pagine = new Page();
					// A missing or non-numeric pgnum, page_width or page_height throws
					// NumberFormatException, which is not caught here.
					pagine.setPage(Integer.valueOf(elemPagina.getAttribute("pgnum")));
					pagine.setSecret(elemPagina.getAttribute("secret"));
					pagine.setWidth(Double.parseDouble(elemPagina.getAttribute("page_width")));
					pagine.setHeight(Double.parseDouble(elemPagina.getAttribute("page_height")));

					// Having no section_firstpage is allowed; the section description then stays
					// null.
					try {
						pagine.setSectionDescription(elemPagina.getElementsByTagName("section_firstpage").item(0).getTextContent());
					} catch (Exception e) {
					}

					// File names come from the position in the list (1-based), not from pgnum, so
					// the third page is always "3.pdf".
					pagine.setPdf((i + 1) + ".pdf");
					pagine.setOldPdf((i + 1) + ".pdf");
					pagine.setThumb((i + 1) + ".jpg");

					pagine.setXmlOldVersion(true);
					timone.pages.add(pagine);
				}
				return timone;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Restituisce il Path della cartella che conterrà i dati della testata
	 * @param pContext
	 * @return
	 */
	public String getPathFolderTimone(Context pContext) {
		// Order is newspaper, issue, edition; it throws if any of these three is null.
		return FileUtility.getApplicationFolder(pContext) + "/" + getNewspaper().getCode() + "/" + getIssue().getCode() + "/" + getEdition().getCode() + "/";
	}

	/**
	 * Restituisce il path della cartella di questa versione di Timone
	 * @return
	 */
	public String getPathFolderVersion(Context pContext) {
		return getPathFolderTimone(pContext) + getVersion() + "/";
	}

	/**
	 * Restituisce il path della copertina low quality
	 * @param pContext
	 * @return
	 */
	public String getPathCover(Context pContext) {
		// There is no separator between the issue code and the version, so issue "12" with version
		// "3" gives "...12" + "3" + "_low.jpg".
		return FileUtility.getFolderCover(pContext) + getNewspaper().getCode() + "_" + getEdition().getCode() + "_" + getIssue().getCode() + getVersion() + "_low.jpg";
	}

	/**
	 * Restituisce il path del DB
	 * @return
	 */
	public String getPathSQLite(String pathTimone) {
	    return pathTimone + "sqlite.db";
	}

	/**
	 * Restituisce le geometrie della pagina indicata
	 * @param pPage
	 * @return
	 */
	public LinkedList<Geometry> getGeometries(int pPage) {
		// Always returns a new list, never the stored one, empty when nothing matches.
		LinkedList<Geometry> ldata = new LinkedList<>();
		if (geometries != null) {
			Iterator<Geometry> lit = geometries.iterator();
			while (lit.hasNext()) {
				Geometry lgeo = lit.next();
				if (lgeo.getPage() == pPage) {
					ldata.add(lgeo);
				}
			}
		}
		return ldata;
	}

	public void setGeometries(LinkedList<Geometry> pGeometries) {
		geometries = pGeometries;
	}

	public boolean isXmlOldVersion() {
		return xmlOldVersion;
	}

	public void setXmlOldVersion(boolean xmlOldVersion) {
		this.xmlOldVersion = xmlOldVersion;
	}
    
}
