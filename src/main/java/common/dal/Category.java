package common.dal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category of an ad or a bureau. Marker and icone are image URLs; the app keeps ids 0 and -1 for
 * its own "choose" and "all" entries.
 */
public class Category
{
    private int idCategory;
    private String name;
    private String marker;
    private String icone;

    public int getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public String getIcone() {
        return icone;
    }

    public void FromJson(JSONObject j) {
        try {
            this.idCategory = j.getInt("idCategory");
            this.name = j.getString("name");
            this.marker = j.getString("marker");
            this.icone = j.getString("icone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
