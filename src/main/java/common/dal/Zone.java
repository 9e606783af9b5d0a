/*
 * Data holder for a zone id and its distance string, filled from a JSON object by FromJson.
 */
package common.dal;

import org.json.JSONException;
import org.json.JSONObject;

public class Zone
{
    private int idZone;
    private String distance;

    public int getIdZone() {
        return idZone;
    }

    public void setIdZone(int idZone) {
        this.idZone = idZone;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void FromJson(JSONObject j)
    {
        try {
            // A missing key throws, which is printed and caught; fields read before that point
            // keep the new values.
            this.idZone = j.getInt("idZone");
            this.distance = j.getString("distance");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
