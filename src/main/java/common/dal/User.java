/*
 * Carries an author's pseudo and e-mail and copies them to and from a JSON object with the keys
 * "pseudo" and "mail".
 */
package common.dal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Author of an ad or a bureau: the pseudo (Base64 when sent) and the e-mail.
 */
public class User
{
    private String pseudo;
    private String mail;

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void FromJson(JSONObject j) {
        try {
            // A missing pseudo leaves both fields as they were, because mail is read only after
            // it.
            this.pseudo = j.getString("pseudo");
            this.mail = j.getString("mail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject ToJson() {
        JSONObject ret = new JSONObject();
        try {
            // Values go out exactly as stored, with no encoding done here, so a pseudo meant to
            // travel as Base64 must already be encoded when it is set.
            ret.put("pseudo", this.pseudo);
            ret.put("mail", this.mail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
