/*
 * Holds account fields that Gson reads from JSON. Each field's JSON key is the snake_case name in
 * its SerializedName, or the field name itself where none is given. The fields are public and have
 * no accessors.
 */
package co.syriren.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    /**
     * Expose only takes effect when the Gson instance is built to exclude unexposed fields, and
     * every field here carries it.
     */
    @Expose
    @SerializedName("account_rules_description")
    public String accountRulesDescription;
    @Expose
    @SerializedName("account_type")
    public String accountType;
    @Expose
    @SerializedName("agent_cea_salesperson_no")
    public String agentCeaSalespersonNo;
    @Expose
    @SerializedName("expiry_date")
    public String expiryDate;
    @Expose
    @SerializedName("agency_cea_license_no")
    public String agencyCeaLicenseNo;
    @Expose
    public String mobile;
    @Expose
    public String email;
    @Expose
    public String stat;
    @Expose
    public String role;
    @Expose
    @SerializedName("json_id")
    public String jsonId;
    @Expose
    @SerializedName("agent_photo")
    public String agentPhoto;
    @Expose
    @SerializedName("agency_logo")
    public String agencyLogo;
    @Expose
    public String fullname;
    /**
     * As a primitive int, this stays 0 when the JSON has no user_id, so 0 cannot be told apart
     * from a missing id.
     */
    @Expose
    @SerializedName("user_id")
    public int userId;
    @Expose
    public String agency;
    /**
     * Like userId, this reads as 0 when the key is absent.
     */
    @Expose
    @SerializedName("agent_subscription")
    public int agentSubscription;
}
