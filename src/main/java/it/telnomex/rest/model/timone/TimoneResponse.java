/*
 * Wraps the Timone that Gson reads from the response key timone; it is Serializable, like the
 * Timone it holds.
 */
package it.telnomex.rest.model.timone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimoneResponse implements Serializable {

	@SerializedName("timone")
	@Expose
	private Timone timone;

	public Timone getTimone() {
		return timone;
	}

	public void setTimone(Timone timone) {
		this.timone = timone;
	}

}
