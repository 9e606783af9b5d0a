/*
 * Holds one lost-property office and maps it to and from JSON. FromJson reads title, address,
 * phone, mail, category and coordinates, stopping at the first missing key; ToJson sends title,
 * description, address, category, coordinates and the user. Description is only sent, phone and
 * mail are only read, and the user exists only after setUser stores one.
 */
package common.dal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lost-property office. Phone and mail may be empty.
 */
public class Bureau
{
    private String title;
    private String description;
    private String address;
    private String phone;
    private String mail;
    private int idCategory;
    private double latitude;
    private double longitude;
    /**
     * There is no default instance, and ToJson calls into this object, so setUser must be called
     * before ToJson.
     */
    private User user;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getPhone() {
        return phone;
    }

    public String getMail() {
        return mail;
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

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Description is not read here, so a parsed bureau keeps whatever description it already had.
     */
    public void FromJson(JSONObject j) {
        try {
            this.title = j.getString("title");
            this.address = j.getString("address");
            this.phone = j.getString("phone");
            this.mail = j.getString("mail");
            this.idCategory = j.getInt("idCategory");
            this.latitude = j.getDouble("latitude");
            this.longitude = j.getDouble("longitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject ToJson() {
        JSONObject ret = new JSONObject();
        try {
            // org.json removes a key put with null, so an unset title, description or address is
            // left out.
            ret.put("title", this.title);
            ret.put("description", this.description);
            ret.put("address", this.address);
            ret.put("idCategory", this.idCategory);
            ret.put("latitude", this.latitude);
            ret.put("longitude", this.longitude);
            ret.put("user", this.user.ToJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
