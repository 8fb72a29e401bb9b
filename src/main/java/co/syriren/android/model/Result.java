package co.syriren.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Result object for app usage
 */
public class Result implements Serializable {

    @Expose
    private String stat;
    /**
     * If the key is absent, the list stays empty because Gson runs the no-arg constructor; an
     * explicit JSON null still replaces it with null.
     */
    @Expose
    private ArrayList<Listing> listings = new ArrayList<>();
    /**
     * smm and total are Integer objects, so they are null when absent and unboxing them can throw.
     */
    @Expose
    private Integer smm;
    /**
     * limit arrives as text, unlike the numeric total.
     */
    @Expose
    private String limit;
    @SerializedName("json_id")
    @Expose
    private String jsonId;
    @Expose
    private Integer total;

    /**
     * @return Status of request
     */
    public String getStat() {
        return stat;
    }

    /**
     * @param stat Status of request
     */
    public void setStat(String stat) {
        this.stat = stat;
    }

    /**
     * @return List of listings
     */
    public ArrayList<Listing> getListings() {
        // Returns the live list, so changes made through it alter this Result.
        return listings;
    }

    /**
     * @param listings List of listings
     */
    public void setListings(ArrayList<Listing> listings) {
        this.listings = listings;
    }

    /**
     * @return smm value
     */
    public Integer getSmm() {
        return smm;
    }

    /**
     * @param smm smm value
     */
    public void setSmm(Integer smm) {
        this.smm = smm;
    }

    /**
     * @return Limit
     */
    public String getLimit() {
        return limit;
    }

    /**
     * @param limit Limit
     */
    public void setLimit(String limit) {
        this.limit = limit;
    }

    /**
     * @return Json id
     */
    public String getJsonId() {
        return jsonId;
    }

    /**
     * @param jsonId Json id
     */
    public void setJsonId(String jsonId) {
        this.jsonId = jsonId;
    }

    /**
     * @return Total number of listings
     */
    public Integer getTotal() {
        return total;
    }

    /**
     * @param total Total number of listings
     */
    public void setTotal(Integer total) {
        this.total = total;
    }
}
