/*
 * Holds one ad and converts it to and from the server's JSON. FromJson fills the fields in a fixed
 * key order and passes the nested category, gallery and user objects to their own FromJson; ToJson
 * writes a different set of keys for sending. The category, gallery and user start as empty
 * instances, so their getters return null only if a setter stored null, while similaryAdsList
 * stays null until it is set.
 */
package common.dal;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One lost or found ad. Viewtype tells the lists how to draw it: 0 header, 1 ad (the default for
 * every parsed ad), 2 empty row, 3 sponsored row. BinValue 2 is a lost ad and 4 a found one when
 * posted; the server answers 5 for found ads.
 */
public class Ads
{
    private int idAds;
    private String title;
    private String description;
    private String address;
    private String distance;
    private String effectDate;
    private String effectDate2;
    private String creationDate;
    private String modificationDate;
    private String url;
    private String idPhone;
    private int binValue;
    private int viewtype = 1;
    private int warning;
    private int idZone;
    private int idCategory;
    private double latitude;
    private double longitude;
    /**
     * Created up front so that FromJson can fill these objects in place and getPseudo can read the
     * user before any data arrives.
     */
    private Category category = new Category();
    private Gallery gallery = new Gallery();
    private User user = new User();
    /**
     * Null until setSimilaryAdsList is called.
     */
    private ArrayList<Ads> similaryAdsList;

    public int getIdAds() {
        return idAds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The author's pseudo, as the user data holds it.
     */
    public String getPseudo() {
        // Reads through whichever User is held now, so a User stored later by setUser is the one
        // that answers.
        return user.getPseudo();
    }

    public String getDistance() {
        return distance;
    }

    public String getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(String effectDate) {
        this.effectDate = effectDate;
    }

    public String getEffectDate2() {
        return effectDate2;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIdPhone(String idPhone) {
        this.idPhone = idPhone;
    }

    public int getBinValue() {
        return binValue;
    }

    public void setBinValue(int binValue) {
        this.binValue = binValue;
    }

    public int getViewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    public int getWarning() {
        return warning;
    }

    public int getIdZone() {
        return idZone;
    }

    public int getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Category getCategory() {
        return category;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public void setGallery(Gallery gallery) {
        this.gallery = gallery;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Ads> getSimilaryAdsList() {
        return similaryAdsList;
    }

    public void setSimilaryAdsList(ArrayList<Ads> similaryAdsList) {
        this.similaryAdsList = similaryAdsList;
    }

    /**
     * Reads an ad as the server sends it; the first missing key stops the reading.
     */
    public void FromJson(JSONObject j) {
        try {
            // A missing or mistyped key ends the method, and the fields after it keep their
            // previous values; for example, without "warning" the title and binValue are set, but
            // idZone, the coordinates, category, gallery and user are not.
            this.idAds = j.getInt("idAds");
            this.title = j.getString("title");
            this.description = j.getString("description");
            this.address = j.getString("address");
            // distance and both effect dates are kept as the strings the server sends, with no
            // parsing.
            this.distance = j.getString("distance");
            this.effectDate = j.getString("effectDate");
            this.effectDate2 = j.getString("effectDate2");
            this.binValue = j.getInt("binValue");
            this.warning = j.getInt("warning");
            this.idZone = j.getInt("idZone");
            this.idCategory = j.getInt("idCategory");
            this.latitude = j.getDouble("latitude");
            this.longitude = j.getDouble("longitude");
            // The nested objects parse into the instances already held and catch their own errors,
            // so a bad field inside one does not stop the next; only a missing nested object
            // itself stops the reading here.
            this.category.FromJson(j.getJSONObject("category"));
            this.gallery.FromJson(j.getJSONObject("gallery"));
            this.user.FromJson(j.getJSONObject("user"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * What the app sends when it posts or changes an ad; the id travels beside it.
     */
    public JSONObject ToJson() {
        // The sent keys differ from the parsed ones: idPhone, creationDate and modificationDate
        // are only sent, while idAds, distance, effectDate2, warning, idZone and category are only
        // read.
        JSONObject ret = new JSONObject();
        try {
            // org.json removes a key that is put with a null value, so an unset string field such
            // as creationDate is left out of the object instead of being sent as null.
            ret.put("title", this.title);
            ret.put("description", this.description);
            ret.put("address", this.address);
            ret.put("idPhone", this.idPhone);
            ret.put("idCategory", this.idCategory);
            ret.put("latitude", this.latitude);
            ret.put("longitude", this.longitude);
            ret.put("user", this.user.ToJson());
            ret.put("gallery", this.gallery.ToJson());
            ret.put("effectDate", this.effectDate);
            ret.put("creationDate", this.creationDate);
            ret.put("modificationDate", this.modificationDate);
            ret.put("binValue", this.binValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the latitude or longitude put can fail, for a NaN or infinite value; the object
        // then holds the keys put before it.
        return ret;
    }
}
