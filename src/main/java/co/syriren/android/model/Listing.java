package co.syriren.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Listing object for app usage
 */
public class Listing implements Serializable {

    @SerializedName("agency_id")
    @Expose
    private int agencyId;
    @SerializedName("hdb_type")
    @Expose
    private String hdbType;
    @SerializedName("street_number")
    @Expose
    private String streetNumber;
    @SerializedName("property_id")
    @Expose
    private int propertyId;
    /**
     * Price type is kept separate from the price text and nothing in this class combines the two.
     */
    @SerializedName("price_type")
    @Expose
    private String priceType;
    @SerializedName("property_name")
    @Expose
    private String propertyName;
    @SerializedName("street_name")
    @Expose
    private String streetName;
    @SerializedName("property_type_code")
    @Expose
    private String propertyTypeCode;
    @SerializedName("type_code")
    @Expose
    private String typeCode;
    @SerializedName("thumb_url")
    @Expose
    private String thumbUrl;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @Expose
    private String tenure;
    /**
     * Price and floor area are stored exactly as the text received and must be parsed before any
     * arithmetic; psf, by contrast, is already a double.
     */
    @Expose
    private String price;
    @Expose
    private String floorarea;
    /**
     * An absent coordinate becomes 0.0, which is still a valid point on a map, so check both
     * values before plotting.
     */
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private String furnishing;
    @Expose
    private double psf;
    /**
     * This is a Boolean object rather than a primitive, so it stays null when the key is absent
     * and throws a NullPointerException if unboxed into a boolean.
     */
    @Expose
    private Boolean specialist;
    @Expose
    private int bedrooms;
    @Expose
    private int bathrooms;
    /**
     * An absent listing_id leaves 0, so 0 should not be used as a key or lookup id.
     */
    @SerializedName("listing_id")
    @Expose
    private int listingId;
    @SerializedName("property_type_group")
    @Expose
    private String propertyTypeGroup;

    /**
     * @return Property Type Code
     */
    public String getPropertyTypeCode() {
        return propertyTypeCode;
    }

    /**
     * @param propertyTypeCode Property Type Code
     */
    public void setPropertyTypeCode(String propertyTypeCode) {
        this.propertyTypeCode = propertyTypeCode;
    }

    /**
     * @return Bathroom numbers
     */
    public int getBathrooms() {
        return bathrooms;
    }

    /**
     * @param bathrooms Bathroom numbers
     */
    public void setBathrooms(int bathrooms) {
        this.bathrooms = bathrooms;
    }

    /**
     * @return Street Name
     */
    public String getStreetName() {
        return streetName;
    }

    /**
     * @param streetName Street Name
     */
    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    /**
     * @return Furnishing Status
     */
    public String getFurnishing() {
        return furnishing;
    }

    /**
     * @param furnishing Furnishing Status
     */
    public void setFurnishing(String furnishing) {
        this.furnishing = furnishing;
    }

    /**
     * @return Floor Area
     */
    public String getFloorarea() {
        return floorarea;
    }

    /**
     * @param floorarea Floor Area
     */
    public void setFloorarea(String floorarea) {
        this.floorarea = floorarea;
    }

    /**
     * @return Property Name
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * @param propertyName Property Name
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * @return Listing id
     */
    public int getListingId() {
        return listingId;
    }

    /**
     * @param listingId Listing id
     */
    public void setListingId(int listingId) {
        this.listingId = listingId;
    }

    /**
     * @return Street Number
     */
    public String getStreetNumber() {
        return streetNumber;
    }

    /**
     * @param streetNumber Street Number
     */
    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    /**
     * @return Property ID
     */
    public int getPropertyId() {
        return propertyId;
    }

    /**
     * @param propertyId Property ID
     */
    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * @return Latitude coordinate
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude Latitude coordinate
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return Specialist flag
     */
    public Boolean getSpecialist() {
        // May be null; compare with Boolean.TRUE.equals rather than unboxing.
        return specialist;
    }

    /**
     * @param specialist Specialist flag
     */
    public void setSpecialist(Boolean specialist) {
        this.specialist = specialist;
    }

    /**
     * @return Price of the property
     */
    public String getPrice() {
        return price;
    }

    /**
     * @param price Price of the property
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * @return Number of bedrooms
     */
    public int getBedrooms() {
        return bedrooms;
    }

    /**
     * @param bedrooms Number of bedrooms
     */
    public void setBedrooms(int bedrooms) {
        this.bedrooms = bedrooms;
    }

    /**
     * @return PSF
     */
    public double getPsf() {
        return psf;
    }

    /**
     * @param psf PSF
     */
    public void setPsf(double psf) {
        this.psf = psf;
    }

    /**
     * @return HDB Type
     */
    public String getHdbType() {
        return hdbType;
    }

    /**
     * @param hdbType HDB Type
     */
    public void setHdbType(String hdbType) {
        this.hdbType = hdbType;
    }

    /**
     * @return ID of the agency associated with this listing
     */
    public int getAgencyId() {
        return agencyId;
    }

    /**
     * @param agencyId ID of the agency associated with this listing
     */
    public void setAgencyId(int agencyId) {
        this.agencyId = agencyId;
    }

    /**
     * @return Thumbnail image url
     */
    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * @param thumbUrl Thumbnail image url
     */
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * @return Price type
     */
    public String getPriceType() {
        return priceType;
    }

    /**
     * @param priceType Price type
     */
    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    /**
     * @return Property type group
     */
    public String getPropertyTypeGroup() {
        return propertyTypeGroup;
    }

    /**
     * @param propertyTypeGroup Property type group
     */
    public void setPropertyTypeGroup(String propertyTypeGroup) {
        this.propertyTypeGroup = propertyTypeGroup;
    }

    /**
     * @return Longitude coordinate
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude Longitude coordinate
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return Image url
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @param imageUrl Image url
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return Tenure
     */
    public String getTenure() {
        return tenure;
    }

    /**
     * @param tenure Tenure
     */
    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    /**
     * @return Type code
     */
    public String getTypeCode() {
        return typeCode;
    }

    /**
     * @param typeCode Type code
     */
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
