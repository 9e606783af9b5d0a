/*
 * Serves HTTP from a thread pool: each request's body fields are merged with its query fields,
 * then handled under the instance's lock, and the in-memory collections, reset() and mails() all
 * share that lock. The path picks the work: /images/ returns a stored or shipped picture,
 * /upload.php stores a MIME-Base64 picture, /sponsor.php builds one product, and /index.php hands
 * the action and its JSON data to answer, which branches again on the cas field. Every success
 * starts from ok(), so the categories, distance bands, Pub switch and version come with it.
 * Refusals carry numError 1, and any exception is sent back as an Error answer with numError -1.
 * Distances use the haversine formula on a 6371 km sphere, and near() sorts matches nearest first.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server, which can't be had: a small working replacement written
 * from what the app sends and reads. It listens on 127.0.0.1 (port 8642 unless told otherwise),
 * where the app's strings url, imageUploadUrl and urlAmazon point, and keeps in memory what it is
 * sent: phones, ads, bureaux, e-mail codes and the pictures. Categories, distances, the Pub switch
 * and the app's versionCode come from data.json beside this file. It has no mail server: every
 * mail it sends is kept in mails() and written under target/mails. The sponsored-products
 * service (urlAmazon) is a plain stand-in that makes one product from the search words.
 */
public class Backend {
    private static Backend running;

    private final String base;
    private final File dir;
    private final JSONObject data;
    private final Map<Integer, JSONObject> ads = new LinkedHashMap<>();
    private final List<JSONObject> bureaux = new ArrayList<>();
    private final Set<String> phones = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Set<Integer>> told = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final List<String> mails = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 1;
    private int pub;

    private Backend(int port, File dir) throws IOException, JSONException {
        this.dir = dir;
        this.base = "http://127.0.0.1:" + port;
        this.data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        this.pub = data.getInt("Pub");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the stand-in once for this process (from stubs/server), or returns the running one. */
    public static synchronized Backend start() throws Exception {
        if (running == null)
            running = new Backend(Integer.getInteger("backend.port", 8642), new File(System.getProperty("backend.dir", "stubs/server")));
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on " + running.base);
    }

    /** Forgets everything it was sent, as a new server would. */
    public synchronized void reset() throws JSONException {
        ads.clear();
        bureaux.clear();
        phones.clear();
        codes.clear();
        told.clear();
        pictures.clear();
        mails.clear();
        nextId = 1;
        pub = data.getInt("Pub");
    }

    /** Turns the sponsored products on (1) or off (0) in the answers that follow. */
    public synchronized void setPub(int pub) {
        this.pub = pub;
    }

    /** The mails sent so far, each as "To: ...\nSubject: ...\n\nbody". */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null)
                form.putAll(parseForm(query.getBytes(StandardCharsets.UTF_8)));
            synchronized (this) {
                if (path.startsWith("/images/")) {
                    body = picture(path.substring("/images/".length()));
                    type = "image/png";
                    if (body == null) {
                        status = 404;
                        body = new byte[0];
                    }
                } else if (path.equals("/upload.php")) {
                    pictures.put(safeName(form.get("filename")), Base64.getMimeDecoder().decode(form.get("image")));
                    body = "OK".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else if (path.equals("/sponsor.php")) {
                    body = sponsor(form.get("search")).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/index.php")) {
                    body = answer(form.get("action"), new JSONObject(form.get("data"))).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    body = new byte[0];
                }
            }
        } catch (Exception e) {
            body = ("{\"Error\":[{\"numError\":\"-1\",\"msgError\":\"Erreur du serveur : " + e + "\"}]}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] raw) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(raw, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** An uploaded picture, else a picture shipped beside this file (category markers, sponsor). */
    private byte[] picture(String name) throws IOException {
        if (pictures.containsKey(name))
            return pictures.get(name);
        File file = new File(new File(dir, "images"), safeName(name));
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static String safeName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private String pictureUrl(String name) {
        return name == null || name.isEmpty() ? "" : base + "/images/" + safeName(name);
    }

    // ------------------------------------------------------------------ answers

    private JSONObject answer(String action, JSONObject in) throws Exception {
        switch (action) {
            case "Param":
                return param(in);
            case "Ads":
                return ads(in);
            case "Bureau":
                return bureau(in);
            case "Code":
                return code(in);
            case "Contact":
                return contact(in);
            case "Mail":
                return invite(in);
            case "Service":
                return service(in);
            default:
                return refusal("Action inconnue : " + action);
        }
    }

    private static JSONObject error(int num, String msg) throws JSONException {
        return new JSONObject().put("Error", new JSONArray().put(new JSONObject().put("numError", String.valueOf(num)).put("msgError", msg)));
    }

    private static JSONObject refusal(String msg) throws JSONException {
        return error(1, msg);
    }

    /** A success, with the lists and switches the app reads from every answer. */
    private JSONObject ok() throws JSONException {
        JSONObject out = error(0, "");
        out.put("Category", categories("Category"));
        out.put("CategoryBureau", categories("CategoryBureau"));
        out.put("Distance", data.getJSONArray("Distance"));
        out.put("Pub", new JSONArray().put(pub));
        out.put("Version", new JSONArray().put(data.getInt("Version")));
        return out;
    }

    private JSONArray categories(String key) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray list = data.getJSONArray(key);
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            out.put(new JSONObject().put("idCategory", c.getInt("idCategory")).put("name", c.getString("name"))
                    .put("marker", pictureUrl(c.getString("picture"))).put("icone", pictureUrl(c.getString("picture"))));
        }
        return out;
    }

    private JSONObject category(int id) throws JSONException {
        JSONArray list = categories("Category");
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getInt("idCategory") == id)
                return list.getJSONObject(i);
        return null;
    }

    private JSONObject param(JSONObject in) throws JSONException {
        String phone = in.optString("PhoneId");
        if (phone.isEmpty() || phone.equals("GetCode"))
            phone = "P" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        phones.add(phone);
        return ok().put("Code", new JSONArray().put(phone));
    }

    // ----- ads

    private JSONObject ads(JSONObject in) throws Exception {
        switch (in.getString("cas")) {
            case "1":
                return listAds(in);
            case "2":
                return createAd(in.getJSONObject("ads"));
            case "3":
                return reportAd(in);
            case "4":
                return myAds(in);
            case "6":
                return deleteAd(in);
            case "7":
                return changeAd(in.getInt("idAds"), in.getJSONObject("ads"));
            default:
                return refusal("Opération inconnue");
        }
    }

    private JSONObject listAds(JSONObject in) throws JSONException {
        int kind = in.getInt("binValue");
        double lat = in.getDouble("latitude"), lng = in.getDouble("longitude");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject ad : ads.values())
            if (ad.getInt("kind") == kind)
                all.add(ad);
        if (all.isEmpty())
            return refusal("Aucune annonce pour le moment");
        JSONObject out = ok();
        JSONArray last = new JSONArray();
        for (int i = all.size() - 1; i >= 0 && last.length() < 10; i--)
            last.put(toApp(all.get(i), lat, lng, false));
        out.put("LastAds", last);
        List<JSONObject> near = near(all, lat, lng, data.getDouble("proximityKm"));
        if (!near.isEmpty()) {
            JSONArray proximity = new JSONArray();
            for (JSONObject ad : near)
                proximity.put(toApp(ad, lat, lng, false));
            out.put("ProximityAds", proximity);
        }
        return out;
    }

    private JSONObject createAd(JSONObject a) throws JSONException {
        int kind = a.getInt("binValue");
        if (kind != 2 && kind != 4)
            return refusal("Type d'annonce inconnu");
        if (category(a.getInt("idCategory")) == null)
            return refusal("Catégorie inconnue");
        JSONObject ad = new JSONObject();
        ad.put("idAds", nextId++);
        ad.put("kind", kind);
        ad.put("idPhone", a.optString("idPhone"));
        ad.put("mail", a.getJSONObject("user").getString("mail").trim().toLowerCase(Locale.ROOT));
        ad.put("pseudo", decode(a.getJSONObject("user").getString("pseudo")));
        ad.put("warning", 0);
        ad.put("creationDate", a.optString("creationDate"));
        JSONObject gallery = a.getJSONObject("gallery");
        for (String key : new String[] {"image", "image2", "image3"})
            ad.put(key, gallery.optString(key));
        fill(ad, a);
        ads.put(ad.getInt("idAds"), ad);
        return ok();
    }

    /** The fields a post and a change both set. */
    private void fill(JSONObject ad, JSONObject a) throws JSONException {
        ad.put("title", decode(a.getString("title")));
        ad.put("description", decode(a.getString("description")));
        ad.put("address", decode(a.getString("address")));
        ad.put("idCategory", a.getInt("idCategory"));
        ad.put("latitude", a.getDouble("latitude"));
        ad.put("longitude", a.getDouble("longitude"));
        ad.put("effectDate", a.getString("effectDate"));
    }

    private JSONObject reportAd(JSONObject in) throws JSONException {
        JSONObject ad = ads.get(in.getInt("idAds"));
        if (ad == null)
            return refusal("Annonce introuvable");
        ad.put("warning", in.getInt("status"));
        return ok();
    }

    private JSONObject myAds(JSONObject in) throws JSONException {
        String mail = in.getString("email").trim().toLowerCase(Locale.ROOT);
        double lat = in.getDouble("latitude"), lng = in.getDouble("longitude");
        JSONArray mine = new JSONArray();
        for (JSONObject ad : ads.values()) {
            if (!ad.getString("mail").equals(mail))
                continue;
            JSONObject own = toApp(ad, lat, lng, true);
            for (JSONObject other : similar(ad))
                own.append("SimilaryAds", toApp(other, lat, lng, false));
            mine.put(own);
        }
        if (mine.length() == 0)
            return refusal("Aucune annonce pour cet email");
        return ok().put("MyAds", mine);
    }

    /** Ads of the other kind, in the same category, near this one. */
    private List<JSONObject> similar(JSONObject ad) throws JSONException {
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject other : ads.values())
            if (other.getInt("kind") != ad.getInt("kind") && other.getInt("idCategory") == ad.getInt("idCategory"))
                others.add(other);
        return near(others, ad.getDouble("latitude"), ad.getDouble("longitude"), data.getDouble("proximityKm"));
    }

    private JSONObject deleteAd(JSONObject in) throws JSONException {
        JSONObject ad = ads.get(in.getInt("idAds"));
        if (ad == null || !ad.getString("idPhone").equals(in.optString("idPhone")))
            return refusal("Cette annonce ne peut pas être supprimée depuis ce téléphone");
        ads.remove(ad.getInt("idAds"));
        return ok();
    }

    /** A picture slot keeps its picture when its check flag is 1, else takes the new name or none. */
    private JSONObject changeAd(int id, JSONObject a) throws JSONException {
        JSONObject ad = ads.get(id);
        if (ad == null || !ad.getString("idPhone").equals(a.optString("idPhone")))
            return refusal("Cette annonce ne peut pas être modifiée depuis ce téléphone");
        if (category(a.getInt("idCategory")) == null)
            return refusal("Catégorie inconnue");
        fill(ad, a);
        JSONObject gallery = a.getJSONObject("gallery");
        String[] keys = {"image", "image2", "image3"}, checks = {"checkImage", "checkImage2", "checkImage3"};
        for (int i = 0; i < 3; i++)
            if (gallery.optInt(checks[i]) != 1)
                ad.put(keys[i], gallery.optString(keys[i]));
        return ok();
    }

    /** An ad as the app reads it; the author's e-mail only goes to the author's own list. */
    private JSONObject toApp(JSONObject ad, double lat, double lng, boolean own) throws JSONException {
        double km = km(lat, lng, ad.getDouble("latitude"), ad.getDouble("longitude"));
        List<String> images = new ArrayList<>();
        for (String key : new String[] {"image", "image2", "image3"})
            if (!ad.getString(key).isEmpty())
                images.add(pictureUrl(ad.getString(key)));
        while (images.size() < 3)
            images.add("");
        String date = ad.getString("effectDate");
        return new JSONObject()
                .put("idAds", ad.getInt("idAds"))
                .put("title", ad.getString("title"))
                .put("description", ad.getString("description"))
                .put("address", ad.getString("address"))
                .put("distance", String.format(Locale.FRANCE, "%.1f km", km))
                .put("effectDate", date.trim())
                .put("effectDate2", date)
                .put("binValue", ad.getInt("kind") + 1)
                .put("warning", ad.getInt("warning"))
                .put("idZone", zone(km))
                .put("idCategory", ad.getInt("idCategory"))
                .put("latitude", ad.getDouble("latitude"))
                .put("longitude", ad.getDouble("longitude"))
                .put("category", category(ad.getInt("idCategory")))
                .put("gallery", new JSONObject().put("idGallery", images.get(0).isEmpty() ? 0 : 1)
                        .put("image", images.get(0)).put("image2", images.get(1)).put("image3", images.get(2)))
                .put("user", new JSONObject().put("pseudo", ad.getString("pseudo")).put("mail", own ? ad.getString("mail") : ""));
    }

    /** The id of the first distance band that holds this distance: 1 is the nearest. */
    private int zone(double km) throws JSONException {
        JSONArray bands = data.getJSONArray("Distance");
        for (int i = 0; i < bands.length(); i++)
            if (km <= Double.parseDouble(bands.getJSONObject(i).getString("distance")))
                return bands.getJSONObject(i).getInt("idDistance");
        return bands.length() + 1;
    }

    // ----- bureaux

    private JSONObject bureau(JSONObject in) throws JSONException {
        if (in.getString("cas").equals("2")) {
            JSONObject b = in.getJSONObject("bureau");
            JSONObject user = b.getJSONObject("user");
            bureaux.add(new JSONObject()
                    .put("title", decode(b.getString("title")))
                    .put("address", decode(b.getString("address")))
                    .put("phone", "")
                    .put("mail", user.getString("mail").trim())
                    .put("idCategory", b.getInt("idCategory"))
                    .put("latitude", b.getDouble("latitude"))
                    .put("longitude", b.getDouble("longitude")));
            return ok();
        }
        int category = in.getInt("categorie");
        double radius = 0;
        JSONArray bands = data.getJSONArray("Distance");
        for (int i = 0; i < bands.length(); i++)
            if (bands.getJSONObject(i).getInt("idDistance") == in.getInt("distance"))
                radius = Double.parseDouble(bands.getJSONObject(i).getString("distance"));
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject b : bureaux)
            if (category == -1 || b.getInt("idCategory") == category)
                chosen.add(b);
        List<JSONObject> near = near(chosen, in.getDouble("latitude"), in.getDouble("longitude"), radius);
        if (near.isEmpty())
            return refusal("Aucun bureau trouvé");
        return ok().put("Bureau", new JSONArray(near));
    }

    // ----- codes, mails

    private JSONObject code(JSONObject in) throws Exception {
        String mail = in.getString("email").trim().toLowerCase(Locale.ROOT);
        if (in.getString("cas").equals("1")) {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mail, code);
            mail(mail, "Votre code WIM", "Votre code pour accéder à vos annonces : " + code);
            return ok();
        }
        if (!in.getString("code").equals(codes.get(mail)))
            return refusal("Code incorrect");
        return ok();
    }

    private JSONObject contact(JSONObject in) throws Exception {
        JSONObject ad = ads.get(in.getInt("idAds"));
        if (ad == null)
            return refusal("Annonce introuvable");
        mail(ad.getString("mail"), "Message à propos de votre annonce : " + ad.getString("title"),
                "De : " + decode(in.getString("pseudo")) + " <" + in.getString("email") + ">\n\n" + decode(in.getString("message")));
        return ok();
    }

    private JSONObject invite(JSONObject in) throws Exception {
        mail(in.getString("to"), in.getString("from") + " vous invite à essayer WIM",
                in.getString("from") + " vous recommande WIM, l'application des objets perdus et trouvés.");
        return ok();
    }

    /** The mail stand-in: keeps the mail and writes it under target/mails. */
    private void mail(String to, String subject, String body) throws IOException {
        String mail = "To: " + to + "\nSubject: " + subject + "\n\n" + body;
        mails.add(mail);
        File out = new File("target/mails");
        out.mkdirs();
        Files.write(new File(out, "mail-" + mails.size() + ".txt").toPath(), mail.getBytes(StandardCharsets.UTF_8));
        System.out.println("[mail stand-in] " + mail.replace('\n', ' '));
    }

    // ----- background check

    /** Lost ads near the phone that it was not told of yet, and the new ads like its own. */
    private JSONObject service(JSONObject in) throws JSONException {
        String phone = in.getString("phoneId");
        Set<Integer> seen = told.computeIfAbsent(phone, k -> new HashSet<>());
        Set<Integer> seenSimilar = told.computeIfAbsent(phone + "/similar", k -> new HashSet<>());
        double lat = in.getDouble("latitude"), lng = in.getDouble("longitude");
        JSONObject out = error(0, "");
        if (in.getInt("nCom") == 1) {
            JSONArray bands = data.getJSONArray("Distance");
            double radius = Double.parseDouble(bands.getJSONObject(Math.min(in.getInt("distance"), bands.length() - 1)).getString("distance"));
            List<JSONObject> lost = new ArrayList<>();
            for (JSONObject ad : ads.values())
                if (ad.getInt("kind") == 2 && !ad.getString("idPhone").equals(phone) && !seen.contains(ad.getInt("idAds")))
                    lost.add(ad);
            JSONArray list = new JSONArray();
            for (JSONObject ad : near(lost, lat, lng, radius)) {
                seen.add(ad.getInt("idAds"));
                list.put(toApp(ad, lat, lng, false));
            }
            out.put("ProximityAdsList", list);
        }
        if (in.getInt("nPerso") == 1) {
            JSONObject similar = new JSONObject();
            for (JSONObject own : ads.values()) {
                if (!own.getString("idPhone").equals(phone))
                    continue;
                JSONArray list = new JSONArray();
                for (JSONObject other : similar(own))
                    if (seenSimilar.add(other.getInt("idAds")))
                        list.put(toApp(other, lat, lng, false));
                if (list.length() > 0)
                    similar.put(String.valueOf(own.getInt("idAds")), list);
            }
            if (similar.length() > 0)
                out.put("SimilaryAdsList", similar);
        }
        return out;
    }

    // ----- sponsored products

    private JSONObject sponsor(String search) throws Exception {
        if (search == null || search.trim().isEmpty())
            return refusal("Aucun produit");
        String words = search.trim();
        return error(0, "").put("Ads", new JSONArray().put(new JSONObject()
                .put("Title", words + " : l'essentiel")
                .put("Description", "<b>" + words + "</b> au meilleur prix")
                .put("Img", base + "/images/sponsor.png")
                .put("Url", base + "/product.php?q=" + URLEncoder.encode(words, "UTF-8"))));
    }

    // ----- helpers

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    /** Those within radius km of the point, nearest first. */
    private static List<JSONObject> near(List<JSONObject> items, double lat, double lng, double radius) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        Map<JSONObject, Double> km = new HashMap<>();
        for (JSONObject item : items) {
            double d = km(lat, lng, item.getDouble("latitude"), item.getDouble("longitude"));
            if (d <= radius) {
                out.add(item);
                km.put(item, d);
            }
        }
        out.sort(Comparator.comparing(km::get));
        return out;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
