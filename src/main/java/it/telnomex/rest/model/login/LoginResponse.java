package it.telnomex.rest.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the backend login answer; on "OK" the data hold the backend token and the user id.
 */
public class LoginResponse {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * On statuses other than "OK" the data may be missing, so read the token only after checking.
     */
    @SerializedName("result")
    @Expose
    private Result result;

    public String getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

}
