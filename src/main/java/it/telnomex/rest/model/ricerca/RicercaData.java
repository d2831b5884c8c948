package it.telnomex.rest.model.ricerca;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the "data" block of a search response; every field is a boxed type, so any key
 * missing from the JSON leaves it null.
 */
public class RicercaData {
	@SerializedName("rows")
    private Long mRows;
	@SerializedName("start")
    private Long mStart;
	/**
	 * The list is stored and returned as is, so callers share it, and it is null when the response
	 * has no "items" key.
	 */
	@SerializedName("items")
    private List<RicercaItem> mItems;
	/**
	 * Read from the "total_articles" key; with "rows" and "start" it describes the slice of
	 * results this response carries.
	 */
	@SerializedName("total_articles")
    private Long mTotalArticles;

    /**
     * 
     * @return
     *     The items
     */
    public List<RicercaItem> getItems() {
        return mItems;
    }

    /**
     * 
     * @param items
     *     The items
     */
    public void setItems(List<RicercaItem> items) {
        this.mItems = items;
    }

    /**
     * 
     * @return
     *     The rows
     */
    public Long getRows() {
        return mRows;
    }

    /**
     * 
     * @param rows
     *     The rows
     */
    public void setRows(Long rows) {
        this.mRows = rows;
    }

    /**
     * 
     * @return
     *     The start
     */
    public Long getStart() {
        return mStart;
    }

    /**
     * 
     * @param start
     *     The start
     */
    public void setStart(Long start) {
        this.mStart = start;
    }

    /**
     * 
     * @return
     *     The totalArticles
     */
    public Long getTotalArticles() {
        return mTotalArticles;
    }

    /**
     * 
     * @param totalArticles
     *     The total_articles
     */
    public void setTotalArticles(Long totalArticles) {
        this.mTotalArticles = totalArticles;
    }
}
