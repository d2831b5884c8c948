package it.telnomex.rest.model.ricerca;

import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope for a search call: a status code, a message and the payload.
 */
public class RicercaResult {

	/**
	 * Kept as a String, so the code is compared as text, not as a number.
	 */
	@SerializedName("code")
    private String mCode;
	/**
	 * Null when the response has no "data" key, so callers must check it before reading items.
	 */
	@SerializedName("data")
    private RicercaData mData;
	@SerializedName("msg")
    private String mMsg;

    /**
     * 
     * @return
     *     The code
     */
    public String getCode() {
        return mCode;
    }

    /**
     * 
     * @param code
     *     The code
     */
    public void setCode(String code) {
        this.mCode = code;
    }

    /**
     * 
     * @return
     *     The data
     */
    public RicercaData getData() {
        return mData;
    }

    /**
     * 
     * @param data
     *     The data
     */
    public void setData(RicercaData data) {
        this.mData = data;
    }

    /**
     * 
     * @return
     *     The msg
     */
    public String getMsg() {
        return mMsg;
    }

    /**
     * 
     * @param msg
     *     The msg
     */
    public void setMsg(String msg) {
        this.mMsg = msg;
    }

}
