/*
 * Holds an id, three image strings and three integer check flags for a gallery. FromJson fills
 * only the id and the images, while ToJson writes all seven fields, so the check flags reach the
 * JSON only through their setters. Both methods catch JSONException and print it instead of
 * throwing. A partly filled object can therefore result from bad input.
 */
package common.dal;

import common.tools.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Gallery
{
    private int idGallery;
    private String image;
    private String image2;
    private String image3;

    /**
     * Check flags default to 0 and are never read from JSON; set them before calling ToJson if the
     * output must carry other values.
     */
    private int checkImage;

    private int checkImage2;
    private int checkImage3;

    public int getIdGallery() {
        return idGallery;
    }

    public void setIdGallery(int idGallery) {
        this.idGallery = idGallery;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public int getCheckImage() {
        return checkImage;
    }

    public void setCheckImage(int checkImage) {
        this.checkImage = checkImage;
    }

    public int getCheckImage2() {
        return checkImage2;
    }

    public void setCheckImage2(int checkImage2) {
        this.checkImage2 = checkImage2;
    }

    public int getCheckImage3() {
        return checkImage3;
    }

    public void setCheckImage3(int checkImage3) {
        this.checkImage3 = checkImage3;
    }

    public void FromJson(JSONObject j){
        try {
            // Keys are read one after another: if "image2" is missing, the id and image are
            // already updated while image2 and image3 keep their previous values.
            this.idGallery=j.getInt("idGallery");
            this.image=j.getString("image");
            this.image2=j.getString("image2");
            this.image3=j.getString("image3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a non-null object, and logs its full text on each call.
     */
    public JSONObject ToJson(){
        JSONObject ret=new JSONObject();

        try {
            ret.put("idGallery", this.idGallery);
            ret.put("image", this.image);
            ret.put("image2", this.image2);
            ret.put("image3", this.image3);
            ret.put("checkImage", this.checkImage);
            ret.put("checkImage2", this.checkImage2);
            ret.put("checkImage3", this.checkImage3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.Write("GALLERY : ToJson()", ret.toString());
        return ret;
    }
}
