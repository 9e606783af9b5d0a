/*
 * Plain data holder for an id and a distance string, filled from a JSON object; a missing or
 * mistyped key is printed and leaves the fields not yet read unchanged.
 */
package common.dal;

import org.json.JSONException;
import org.json.JSONObject;

public class Distance
{
    private int idDistance;
    private String distance;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getIdDistance() {
        return idDistance;
    }

    public void setIdDistance(int idDistance) {
        this.idDistance = idDistance;
    }

    public void FromJson(JSONObject j) {
        try {
            // Keys are read in order, so if "distance" is missing the new id is kept alongside the
            // old distance.
            this.idDistance = j.getInt("idDistance");
            this.distance = j.getString("distance");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
