package com.dorretor.wim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import application.MyApps;

import common.dal.Ads;
import common.dal.Bureau;
import common.dal.Gallery;
import common.dal.User;
import common.tools.JsonFunction;
import common.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/** What every test starts from: a device with an id and a location, and a fresh backend. */
public class Env {
    public static final double LAT = 48.8566, LNG = 2.3522;

    public static Backend start() throws Exception {
        Backend backend = Backend.start();
        backend.reset();
        // Each test has its own folders; FileProvider keeps the first test's in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MyApps.latitude = MyApps.longitude = 0;
        MyApps.checkCode = 0;
        MyApps.email = null;
        MyApps.pub = false;
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return backend;
    }

    /**
     * Opens the app as a user does: the start screen, its "list" choice, then the main screen at
     * the device's first location fix.
     */
    public static smartphone.MainActivity launch() throws Exception {
        smartphone.MainActivity main = openList(smartphone.MainActivity.class);
        View loading = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.id_progress_loading);
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        return main;
    }

    /** The same on a tablet: the start screen's "list" opens the tablet main screen. */
    public static tablet.MainActivity_t launchTablet() throws Exception {
        tablet.MainActivity_t main = openList(tablet.MainActivity_t.class);
        View list = main.getSupportFragmentManager().findFragmentById(R.id.container_full).getView().findViewById(R.id.cardList);
        waitFor(() -> list.getVisibility() != View.GONE);
        return main;
    }

    /** The start screen's "list" choice opens this main screen, which the first fix fills. */
    static <T extends android.app.Activity> T openList(Class<T> screen) throws Exception {
        Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
        waitFor(() -> !MyApps.categoryList.isEmpty());
        accueil.findViewById(R.id.id_txt_list).performClick();
        T main = Robolectric.buildActivity(screen, next(accueil, screen)).setup().get();
        moveTo(LAT, LNG);
        idle();
        return main;
    }

    /** The activity this one just started, which must be of the given class. */
    public static Intent next(android.app.Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lays the view out on a phone-sized screen, so that lists make their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A small real picture, as PNG bytes. */
    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Moves the device; every listener of the GPS provider hears it. */
    public static void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    /** Posts an ad the way the write screens do (binValue 2 lost, 4 found), with one picture. */
    public static void postAd(int binValue, String title, int idCategory, double lat, double lng, String pseudo, String mail, String phoneId) throws Exception {
        String picture = Tools.Base64Encode(pseudo) + "_" + title.replace(' ', '_') + ".png";
        post(RuntimeEnvironment.getApplication().getString(R.string.imageUploadUrl), "filename", picture, "image",
                android.util.Base64.encodeToString(png(), android.util.Base64.DEFAULT));
        Ads ads = new Ads();
        ads.setTitle(Tools.Base64Encode(title));
        ads.setDescription(Tools.Base64Encode("Description de " + title));
        ads.setAddress(Tools.Base64Encode("1 rue de " + title));
        ads.setIdPhone(phoneId);
        ads.setIdCategory(idCategory);
        ads.setLatitude(lat);
        ads.setLongitude(lng);
        User user = new User();
        user.setPseudo(Tools.Base64Encode(pseudo));
        user.setMail(mail);
        ads.setUser(user);
        Gallery gallery = new Gallery();
        gallery.setIdGallery(1);
        gallery.setImage(picture);
        ads.setGallery(gallery);
        ads.setEffectDate("5/03/2026 ");
        ads.setBinValue(binValue);
        String reply = post(url(), "action", "Ads",
                "data", new JSONObject().put("cas", "2").put("ads", ads.ToJson()).toString());
        if (!reply.contains("\"numError\":\"0\""))
            throw new AssertionError(reply);
    }

    public static String url() {
        return RuntimeEnvironment.getApplication().getString(R.string.url);
    }

    /** Adds a lost-property office the way the bureau form does. */
    public static void postBureau(String title, int idCategory, double lat, double lng, String mail) throws Exception {
        Bureau bureau = new Bureau();
        bureau.setTitle(Tools.Base64Encode(title));
        bureau.setDescription(Tools.Base64Encode("Bureau " + title));
        bureau.setAddress(Tools.Base64Encode("Place de " + title));
        bureau.setIdCategory(idCategory);
        bureau.setLatitude(lat);
        bureau.setLongitude(lng);
        User user = new User();
        user.setPseudo(Tools.Base64Encode("Agent"));
        user.setMail(mail);
        bureau.setUser(user);
        post(url(), "action", "Bureau", "data", new JSONObject().put("cas", "2").put("bureau", bureau.ToJson()).toString());
    }

    /** What the server lists as lost ads around the device. */
    public static String lostAds() {
        try {
            return post(url(), "action", "Ads", "data", "{\"cas\":\"1\",\"binValue\":2,\"latitude\":" + LAT + ",\"longitude\":" + LNG + "}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String post(String url, String... fields) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2)
            form.put(fields[i], fields[i + 1]);
        return JsonFunction.GetJsonStringFromUrlWithPost(url, form);
    }

    /** The text of a view found under the given screen, pane or dialog. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Sends the form and checks the text of the success dialog it answers with. */
    public static void postForm(Activity form, int success) throws Exception {
        form.findViewById(R.id.id_btn_post).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.id_txt_information) != null);
        assertEquals(form.getString(success), text(ShadowDialog.getLatestDialog(), R.id.id_txt_information));
    }

    /** Back as a device sends it: the question takes the focus, so the key-up comes cancelled. */
    public static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), KeyEvent.FLAG_CANCELED));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, while requests go to the backend. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
