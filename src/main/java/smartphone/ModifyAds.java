/*
 * Lets the user edit an existing ad and save it to the server, or delete it. onCreate takes the ad
 * from MyApps.ModifyAds and fills the form. The user can change the category, the map position,
 * the date and up to three photo slots; the map and photo pickers send their results to
 * onActivityResult. Saving runs CheckForm, then ModifAds sends the ad as JSON through CommonTask.
 * After that succeeds, each newly chosen photo is uploaded one at a time: uploadImage, then
 * encodeImagetoString, then makeHTTPCall, which picks the next slot. The upload steps share
 * params, indexPhoto, encodedString and the per-slot fileName, path and checkImage fields.
 */
package smartphone;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApps;

import com.dorretor.wim.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import common.adapter.SpinnerCategoryAdapter;
import common.dal.Ads;
import common.dal.Category;
import common.dal.Gallery;
import common.myInterfaces.I_CommonTask;
import common.task.CommonTask;
import common.tools.Constants;
import common.tools.MyLog;
import common.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAds extends ActionBarActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request codes for the Capture screen, one per photo slot. onActivityResult matches them to
     * the slot's branch, and the take-photo handlers below use the same values as literals 100,
     * 200 and 300.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1 = 100;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2 = 200;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3 = 300;

    private EditText edit_title, edit_description, edit_pseudo, edit_confirmEmail, edit_email;
    private TextView txt_date, txt_position, txt_post;
    private Spinner mySpinner;
    private String[] mydata1;
    private ImageView imageView, imageView2, imageView3;
    private RelativeLayout rel_photo1, rel_photo2, rel_photo3;
    /**
     * Request codes for the system image picker. They differ from the capture codes and from
     * POSITION_REQUEST (4), so every result reaches exactly one branch of onActivityResult.
     */
    private int PICK_IMAGE_REQUEST_PHOTO1 = 1, PICK_IMAGE_REQUEST_PHOTO2 = 2, PICK_IMAGE_REQUEST_PHOTO3 = 3;
    private String pathPhoto1, pathPhoto2, pathPhoto3;
    private Toolbar toolbar;
    private Ads ads;

    private int pYear;
    private int pMonth;
    private int pDay;
    /**
     * Filled from the map screen's result extras; the latitude and longitude stay strings until
     * ModifAds parses them.
     */
    private String addresseString, latString, longString;
    private ProgressDialog prgDialog;
    private View view;
    private int POSITION_REQUEST = 4;
    Bitmap bitmap;
    /**
     * fileNameN is set only when a new local picture is chosen for slot N. distantFileNameN is the
     * name that picture gets on the server, built in ModifAds.
     */
    String encodedString, fileName1, fileName2, fileName3;
    String distantFileName1, distantFileName2, distantFileName3;
    /**
     * A single params object is shared by every photo upload; each upload puts its own filename
     * and image values into it before posting.
     */
    RequestParams params = new RequestParams();
    /**
     * checkImageN is 1 while slot N still shows an image already stored for the ad, and 0 once a
     * new local picture replaces it. checkPos becomes 1 as soon as the map screen is opened.
     */
    private int checkImage1 = 0, checkImage2 = 0, checkImage3 = 0, checkPos = 0, checkDate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_ads);

        ImageView imgClose1 = (ImageView) findViewById(R.id.imageView17);
        // The three close icons are hidden, so this screen shows no per-photo close control.
        imgClose1.setVisibility(View.GONE);
        ImageView imgClose2 = (ImageView) findViewById(R.id.imageView18);
        imgClose2.setVisibility(View.GONE);
        ImageView imgClose3 = (ImageView) findViewById(R.id.imageView19);
        imgClose3.setVisibility(View.GONE);

        // The ad must be stored in MyApps.ModifyAds before this activity starts. InitModifyAds and
        // the category loop below dereference its user, gallery and category, so these must be
        // non-null.
        ads = MyApps.ModifyAds;

        // Not cancelable, so the user cannot dismiss it while a request or upload is still
        // running; the callbacks hide or dismiss it instead.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.modifyAds));

        TextView title_info = (TextView) findViewById(R.id.id_title_info);
        // The pseudo and email fields are hidden as well, but InitModifyAds still fills them, so
        // CheckForm's pseudo check sees the ad's stored pseudo.
        title_info.setVisibility(View.GONE);

        edit_title = (EditText) findViewById(R.id.id_edit_title);
        edit_description = (EditText) findViewById(R.id.id_edit_description);
        edit_pseudo = (EditText) findViewById(R.id.id_edit_pseudo);
        edit_pseudo.setVisibility(View.GONE);
        edit_email = (EditText) findViewById(R.id.id_edit_email);
        edit_email.setVisibility(View.GONE);
        edit_confirmEmail = (EditText) findViewById(R.id.id_edit_confirm_email);
        edit_confirmEmail.setVisibility(View.GONE);
        imageView = (ImageView) findViewById(R.id.id_img_result_photo1);
        imageView2 = (ImageView) findViewById(R.id.id_img_result_photo2);
        imageView3 = (ImageView) findViewById(R.id.id_img_result_photo3);

        txt_date = (TextView) findViewById(R.id.id_txt_date);
        txt_position = (TextView) findViewById(R.id.id_edit_position);
        txt_post = (TextView) findViewById(R.id.id_btn_post);
        txt_post.setText(getString(R.string.modify));
        txt_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks the network first, then validates the form; the request is sent only when
                // both pass.
                if (Tools.IsNetworkConnected(getApplicationContext())) {
                    if (CheckForm()) ModifAds();
                } else
                    Toast.makeText(ModifyAds.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
            }
        });

        mySpinner = (Spinner) findViewById(R.id.id_spinner_category);
        // The adapter shows MyApps.categoryList in its list order, so a spinner position can be
        // used as an index into that list, as ModifAds does.
        mySpinner.setAdapter(new SpinnerCategoryAdapter(this, R.layout.category_item, MyApps.categoryList, this));
        for (int i = 0; i <= MyApps.categoryList.size() - 1; i++) {
            // Finds the list index whose category id matches the ad's. The selection is posted 100
            // ms later instead of being set at once. The loop does not stop at the first match, so
            // if several entries share the id, the last one's post runs last and wins.
            if (MyApps.categoryList.get(i).getIdCategory() == ads.getCategory().getIdCategory()) {
                final int finalI = i;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mySpinner.setSelection(finalI, true);
                    }
                }, 100);
            }
        }

        txt_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Tools.IsNetworkConnected(getApplicationContext())) {
                    Intent intentDetailProduct = new Intent(ModifyAds.this, MapsPosition.class);
                    // Sends the spinner position under the CATEGORYID key, together with two flags
                    // for the map screen. Its answer comes back with POSITION_REQUEST.
                    intentDetailProduct.putExtra("CATEGORYID", mySpinner.getSelectedItemPosition());
                    intentDetailProduct.putExtra("TYPEOBJECTID", 1);
                    intentDetailProduct.putExtra("MODIFADS", 1);
                    startActivityForResult(intentDetailProduct, POSITION_REQUEST);
                    // Set when the map opens, whatever the map returns. ModifAds also needs
                    // non-null coordinates before it uses them.
                    checkPos = 1;
                } else
                    Toast.makeText(ModifyAds.this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
            }
        });

        rel_photo1 = (RelativeLayout) findViewById(R.id.id_rel_photo1);
        rel_photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Dialog dialog = new Dialog(ModifyAds.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);

                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Use the ACTION_GET_CONTENT action
                        // Sets the type as image/*. This ensures only components of type image are selected
                        Intent intent = new Intent();
                        intent.setType("image/*");

                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        dialog.dismiss();
                        // The first tile always fills slot 1.
                        startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
                    }
                });

                TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
                txt_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(ModifyAds.this, Capture.class);
                        // The literal 100 equals CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1, so the
                        // captured picture is handled by the first-slot branch.
                        startActivityForResult(intent, 100);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        rel_photo2 = (RelativeLayout) findViewById(R.id.id_rel_photo2);
        rel_photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Dialog dialog = new Dialog(ModifyAds.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);

                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setType("image/*");

                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        dialog.dismiss();
                        // Slot 1 counts as filled if it has a new local file or still holds a
                        // stored image. While it is empty, the second tile fills slot 1 instead.
                        // For example, an ad with one stored image has checkImage1 = 1, so this
                        // requests code 2.
                        if (fileName1 != null || checkImage1 == 1)
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO2);
                        else
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
                    }
                });

                TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
                txt_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        Intent intent = new Intent(ModifyAds.this, Capture.class);
                        // Same slot choice as the gallery path, using capture code 200 or 100.
                        if (fileName1 != null || checkImage1 == 1)
                            startActivityForResult(intent, 200);
                        else
                            startActivityForResult(intent, 100);
                    }
                });
                dialog.show();
            }
        });

        rel_photo3 = (RelativeLayout) findViewById(R.id.id_rel_photo3);
        rel_photo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Dialog dialog = new Dialog(ModifyAds.this, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.dialog_camera);

                TextView txt_choosePhoto = (TextView) dialog.findViewById(R.id.id_txt_choosePhoto);
                txt_choosePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setType("image/*");

                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        dialog.dismiss();
                        // Fills the first empty slot in order. For example, if slot 1 has a stored
                        // image and slot 2 is empty, the third tile requests code 2. If both are
                        // filled, it requests code 3.
                        if ((fileName1 != null || checkImage1 == 1) && (fileName2 != null || checkImage2 == 1))
                            startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO3);
                        else {
                            if (fileName1 != null || checkImage1 == 1)
                                startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO2);
                            else
                                startActivityForResult(intent, PICK_IMAGE_REQUEST_PHOTO1);
                        }
                    }
                });

                TextView txt_take_photo = (TextView) dialog.findViewById(R.id.id_txt_takePhoto);
                txt_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        Intent intent = new Intent(ModifyAds.this, Capture.class);
                        // Same first-empty-slot rule for the camera, with capture codes 300, 200
                        // or 100.
                        if ((fileName1 != null || checkImage1 == 1) && (fileName2 != null || checkImage2 == 1))
                            startActivityForResult(intent, 300);
                        else {
                            if (fileName1 != null || checkImage1 == 1)
                                startActivityForResult(intent, 200);
                            else
                                startActivityForResult(intent, 100);
                        }
                    }
                });
                dialog.show();
            }
        });

        RelativeLayout rel_selectionDate = (RelativeLayout) findViewById(R.id.id_rel_selectionDate);
        rel_selectionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the activity's managed dialogs. onCreateDialog builds the picker for
                // DATE_DIALOG_ID, and the activity keeps it for later showDialog calls.
                showDialog(DATE_DIALOG_ID);
            }
        });

        // The picker starts at today's date. The ad's own date is shown only as text and is not
        // loaded into pYear, pMonth and pDay.
        final Calendar cal = Calendar.getInstance();
        pYear = cal.get(Calendar.YEAR);
        pMonth = cal.get(Calendar.MONTH);
        pDay = cal.get(Calendar.DAY_OF_MONTH);

        // Runs last, after every view field has been bound, because it writes into them.
        InitModifyAds(ads);

    }

    private void InitModifyAds(Ads ads) {

        edit_title.setText(ads.getTitle());
        // Shows the ad's stored date text. It stays in the field until the user picks a new date,
        // and CheckForm only requires the field to be non-empty.
        txt_date.setText(ads.getEffectDate2());
        txt_position.setText(ads.getAddress());
        edit_description.setText(ads.getDescription());
        edit_pseudo.setText(ads.getPseudo());
        edit_email.setText(ads.getUser().getMail());
        edit_confirmEmail.setText(ads.getUser().getMail());
        // An empty image string means the slot has no stored picture. A non-empty one is treated
        // as a loadable image address, displayed, and the slot is marked as holding a stored
        // image.
        if (ads.getGallery().getImage().length() != 0) {
            checkImage1 = 1;
            MyApps.imageLoader.displayImage(ads.getGallery().getImage(), imageView);
        }
        if (ads.getGallery().getImage2().length() != 0) {
            checkImage2 = 1;
            MyApps.imageLoader.displayImage(ads.getGallery().getImage2(), imageView2);
        }
        if (ads.getGallery().getImage3().length() != 0) {
            checkImage3 = 1;
            MyApps.imageLoader.displayImage(ads.getGallery().getImage3(), imageView3);
        }
    }

    private DatePickerDialog.OnDateSetListener pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // monthOfYear is 0-based, like Calendar.MONTH; updateDisplay adds 1 when it
                    // formats the text.
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };

    private void updateDisplay() {
        String pMonthString;

        // Month is 0 based so add 1
        if ((pMonth + 1) < 10)
            pMonthString = "0" + (pMonth + 1);
        else
            pMonthString = "" + (pMonth + 1);

        // Only the month is zero-padded. For example, day 5 with pMonth 2 gives text beginning
        // "5/03/", then the year and a trailing space. ModifAds sends this text as the effect
        // date.
        this.txt_date.setText(
                new StringBuilder()
                        .append(pDay).append("/")
                        .append(pMonthString).append("/")
                        .append(pYear).append(" "));
        // Set only when the user picks a date here.
        checkDate = 1;
    }

    /**
     * Checking device has camera hardware or not
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    static final int DATE_DIALOG_ID = 0;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DATE_DIALOG_ID:
                // The picker is seeded with the current pYear, pMonth and pDay, which are today's
                // date unless a date was already picked.
                dialog = new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
                break;

            default:
                // Any other id gives no dialog.
                dialog = null;
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Each branch runs only for its own request code with an OK result and a Uri. A cancelled
        // or empty result leaves the slot's previous state unchanged.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO1
                && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {

            Uri uri = data.getData();

            // The Uri's path is passed straight to decodeFile, so this branch works only when
            // Capture returns a Uri whose path is a real file path.
            pathPhoto1 = uri.getPath();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize shrinks the decoded bitmap in each dimension. For example, a value of 4
            // turns a 4000x3000 photo into about 1000x750.
            options.inSampleSize = Constants.optionSize;
            Bitmap bitmap = BitmapFactory.decodeFile(pathPhoto1, options);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 50 /*ignored for PNG*/, stream);

            ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo1);
            imageView.setImageBitmap(bitmap);

            String[] fileNameSegments = pathPhoto1.split("/");
            // The server-side name uses only the last path segment. For example,
            // "/storage/DCIM/IMG_1.jpg" gives "IMG_1.jpg".
            fileName1 = fileNameSegments[fileNameSegments.length - 1];
            // 0 marks slot 1 as holding a new local picture, so ModifAds names it and uploads it
            // after the ad request succeeds.
            checkImage1 = 0;
        }

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO2
                && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {

            Uri uri = data.getData();

            pathPhoto2 = uri.getPath();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Constants.optionSize;
            Bitmap bitmap = BitmapFactory.decodeFile(pathPhoto2, options);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 50 /*ignored for PNG*/, stream);

            ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo2);
            imageView.setImageBitmap(bitmap);
            String[] fileNameSegments = pathPhoto2.split("/");
            fileName2 = fileNameSegments[fileNameSegments.length - 1];
            checkImage2 = 0;
        }

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_PHOTO3
                && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {

            Uri uri = data.getData();

            pathPhoto3 = uri.getPath();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Constants.optionSize;
            Bitmap bitmap = BitmapFactory.decodeFile(pathPhoto3, options);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 50 /*ignored for PNG*/, stream);

            ImageView imageView = (ImageView) findViewById(R.id.id_img_result_photo3);
            imageView.setImageBitmap(bitmap);
            String[] fileNameSegments = pathPhoto3.split("/");
            fileName3 = fileNameSegments[fileNameSegments.length - 1];
            checkImage3 = 0;
        }


        // The map result's extras replace the shown address. The coordinates are kept as strings
        // until ModifAds parses them.
        if (requestCode == POSITION_REQUEST && resultCode == Activity.RESULT_OK) {
            addresseString = data.getStringExtra("ADDRESSE");
            latString = data.getStringExtra("LATITUDE");
            longString = data.getStringExtra("LONGITUDE");
            txt_position.setText(addresseString);
        }

        if (requestCode == PICK_IMAGE_REQUEST_PHOTO1
                && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {

            Uri uri = data.getData();
            Bitmap bitmap = null;

            // First resolves the picked content Uri to a file path, because getThumbnail looks up
            // MediaStore rows by that path.
            pathPhoto1 = getRealPathFromURI(uri);
            try {
                // Any lookup failure is only printed, and the bitmap stays null; a null bitmap
                // leaves the ImageView with no image.
                bitmap = getThumbnail(getContentResolver(), pathPhoto1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setImageBitmap(bitmap);

            // Reads the DATA column of the picked Uri again; this value becomes the path used for
            // the later full-size encode and upload.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Get the cursor
            Cursor cursor = getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            pathPhoto1 = cursor.getString(columnIndex);
            cursor.close();
            String[] fileNameSegments = pathPhoto1.split("/");
            // Same last-segment rule as the capture branches, for example "Pictures/cat.png" gives
            // "cat.png".
            fileName1 = fileNameSegments[fileNameSegments.length - 1];
            checkImage1 = 0;
        }

        if (requestCode == PICK_IMAGE_REQUEST_PHOTO2
                && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {

            // Get the Image from data
            Uri uri = data.getData();
            Bitmap bitmap = null;

            // Same steps as slot 1, writing to imageView2 and the slot-2 fields.
            pathPhoto2 = getRealPathFromURI(uri);
            try {
                bitmap = getThumbnail(getContentResolver(), pathPhoto2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView2.setImageBitmap(bitmap);

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Get the cursor
            Cursor cursor = getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            pathPhoto2 = cursor.getString(columnIndex);
            cursor.close();
            String[] fileNameSegments = pathPhoto2.split("/");
            fileName2 = fileNameSegments[fileNameSegments.length - 1];
            checkImage2 = 0;
        }

        if (requestCode == PICK_IMAGE_REQUEST_PHOTO3
                && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {

            // Get the Image from data
            Uri uri = data.getData();
            Bitmap bitmap = null;
            // Same steps as slot 1, writing to imageView3 and the slot-3 fields.
            pathPhoto3 = getRealPathFromURI(uri);
            try {
                bitmap = getThumbnail(getContentResolver(), pathPhoto3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView3.setImageBitmap(bitmap);

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Get the cursor
            Cursor cursor = getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            pathPhoto3 = cursor.getString(columnIndex);
            cursor.close();
            String[] fileNameSegments = pathPhoto3.split("/");
            fileName3 = fileNameSegments[fileNameSegments.length - 1];
            checkImage3 = 0;
        }
    }

    /**
     * Finds the MediaStore row whose DATA column equals the path and returns its small MICRO_KIND
     * thumbnail. It returns null when no row matches.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {

        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (ca != null && ca.moveToFirst()) {
            int id = ca.getInt(ca.getColumnIndex(MediaStore.MediaColumns._ID));
            ca.close();
            // Only the row id is needed; the cursor is closed before the thumbnail is fetched.
            return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        }

        ca.close();
        return null;

    }

    // Use a loader
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // loadInBackground is called directly, so the query runs on the calling thread, here the
        // UI thread in onActivityResult.
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        // Throws if the provider has no DATA column. The first row's value is returned and may be
        // null.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Collects one line per empty required field, so the user sees every problem at once. It
     * returns true only when none is empty.
     */
    private boolean CheckForm() {
        boolean isSuccess = false;
        int check = 0;

        final StringBuilder message = new StringBuilder();
        final String title = getString(R.string.error);

        // Every check trims the text first, so input that is only spaces counts as empty.
        if (edit_title.getText().toString().trim().length() == 0) {
            message.append("- Vous devez saisir un titre.").append("\n");
            check = 1;
        }
        if (txt_position.getText().toString().trim().length() == 0) {
            message.append("- Vous devez positionner l'objet.").append("\n");
            check = 1;
        }
        if (txt_date.getText().toString().trim().length() == 0) {
            message.append("- Vous devez préciser une date.").append("\n");
            check = 1;
        }
        if (edit_description.getText().toString().trim().length() == 0) {
            message.append("- Vous devez fournir une description de l'objet.").append("\n");
            check = 1;
        }
        // The pseudo field is hidden on this screen, so this check passes or fails on the pseudo
        // InitModifyAds copied in.
        if (edit_pseudo.getText().toString().trim().length() == 0) {
            message.append("- Vous devez fournir un pseudo.").append("\n");
            check = 1;
        }

        // On any failure it shows a non-cancelable alert whose OK button only closes it. The form
        // is kept as typed.
        if (check == 1) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(message.toString()).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Do nothing.
                    dialog.cancel();
                }
            });

            // Displays an Alert dialog.
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else
            isSuccess = true;
        return isSuccess;
    }

    /**
     * Copies the form into the shared ad object, attaches a new gallery description, and sends one
     * update request. Photo uploads start only from that request's onResult.
     */
    private void ModifAds() {

        // Title, description and address are Base64-encoded through Tools before they go into the
        // JSON. The trimmed text is encoded, not the raw field.
        ads.setTitle(Tools.Base64Encode(edit_title.getText().toString().trim()));
        ads.setDescription(Tools.Base64Encode(edit_description.getText().toString().trim()));
        ads.setAddress(Tools.Base64Encode(txt_position.getText().toString().trim()));
        // The ad is tied to this device's phone id on each update.
        ads.setIdPhone(MyApps.phoneId);
        // The map screen may have been left without choosing a position
        if (checkPos == 1 && latString != null && longString != null) {
            ads.setLatitude(Double.parseDouble(latString));
            ads.setLongitude(Double.parseDouble(longString));
        }
        // Uses the spinner position as the list index; this depends on the adapter showing
        // categoryList in the same order.
        Category cat = MyApps.categoryList.get(mySpinner.getSelectedItemPosition());
        ads.setIdCategory(cat.getIdCategory());
        // One timestamp, for example 14 digits such as day, month, year, hour, minute and second,
        // is shared by every file name in this save, so all new photos from one save carry the
        // same stamp.
        DateFormat df = new SimpleDateFormat("ddMMyyyyHHmmss");
        String date = df.format(Calendar.getInstance().getTime());

        // The date label's text is sent as it stands; it ends with a space when it was set by
        // updateDisplay.
        ads.setEffectDate(txt_date.getText().toString());

        int checkGallery = 0;

        // Remote names follow the pattern encoded pseudo, "_", timestamp, "_", local file name,
        // for example "<encoded pseudo>_<stamp>_IMG_1.jpg". Slots with no new picture keep their
        // earlier remote-name value.
        if (fileName1 != null) {
            distantFileName1 = Tools.Base64Encode(ads.getUser().getPseudo().trim()) + "_" + date + "_" + fileName1;
            checkGallery = 1;
        }
        if (fileName2 != null) {
            distantFileName2 = Tools.Base64Encode(ads.getUser().getPseudo().trim()) + "_" + date + "_" + fileName2;
        }
        if (fileName3 != null) {
            distantFileName3 = Tools.Base64Encode(ads.getUser().getPseudo().trim()) + "_" + date + "_" + fileName3;
        }
        Gallery gallery = new Gallery();
        // The gallery id is 1 only when slot 1 has a new picture, and 0 otherwise.
        gallery.setIdGallery(checkGallery);
        gallery.setImage(distantFileName1);
        gallery.setImage2(distantFileName2);
        gallery.setImage3(distantFileName3);
        // The checkImage flags go along with the names, so each slot carries both its new name, if
        // any, and whether it still holds a stored image.
        gallery.setCheckImage(checkImage1);
        gallery.setCheckImage2(checkImage2);
        gallery.setCheckImage3(checkImage3);

        ads.setGallery(gallery);

        JSONObject jsonObject = new JSONObject();
        try {
            // "cas" 7 selects the update case in the request. The ad JSON and its id travel inside
            // the "data" field of an "action"=Ads form.
            jsonObject.put("cas", "7");
            jsonObject.put("ads", ads.ToJson());
            jsonObject.put("idAds", ads.getIdAds());

            Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
            nameValuePairs.put("action", "Ads");
            nameValuePairs.put("data", jsonObject.toString());
            // CommonTask posts to R.string.url and reports back through one of the four callbacks
            // below. doPreExecute shows the progress dialog, and every other path closes it or
            // hands it on to the upload chain.
            CommonTask mytest = new CommonTask(new I_CommonTask() {
                @Override
                public void doPreExecute() {
                    MyLog.Write("WriteLostAds", "doPreExecute AddAds");
                    prgDialog.setMessage(getString(R.string.modifyprogressAds));
                    prgDialog.show();
                }

                @Override
                public void onSystemError(String msgError) {
                    MyLog.Write("RecycleList : onSystemError", msgError);
                    Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_SHORT).show();
                    prgDialog.dismiss();
                }

                @Override
                public void onCustomError(int numError, String msgError, JSONObject json) {
                    MyLog.Write("RecycleList : onCustomError", msgError);
                    prgDialog.dismiss();
                    Toast.makeText(getApplicationContext(), msgError, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResult(JSONObject json) {

                    // Starts the upload chain at the first slot, in order 1, 2, 3, that has a new
                    // picture not marked as stored. makeHTTPCall continues from there.
                    if (fileName1 != null && checkImage1 == 0)
                        uploadImage(pathPhoto1, distantFileName1, 1);
                    else if (fileName2 != null && checkImage2 == 0)
                        uploadImage(pathPhoto2, distantFileName2, 2);
                    else if (fileName3 != null && checkImage3 == 0)
                        uploadImage(pathPhoto3, distantFileName3, 3);
                    else {
                        // Reached when no slot needs an upload; the update alone counts as
                        // complete.
                        InformationDialog();
                        prgDialog.dismiss();
                    }
                }
            }, getString(R.string.url), nameValuePairs, this,"GetAds");
            mytest.execute();
        } catch (JSONException e) {
        }
    }

    public void InformationDialog() {
        // Success dialog. Sharing keeps it open, and Close dismisses it and ends the activity.
        final Dialog informationDialog = new Dialog(ModifyAds.this, R.style.FullHeightDialog);
        informationDialog.setContentView(R.layout.information);

        TextView txt_information = (TextView) informationDialog.findViewById(R.id.id_txt_information);
        txt_information.setText(getString(R.string.successModifyPost));

        TextView btn_share = (TextView) informationDialog.findViewById(R.id.id_btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends a plain-text recommendation through the system chooser. Any exception
                    // while starting it is swallowed, so the dialog simply stays.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "WIM");
                    String sAux = getString(R.string.recommand);
                    sAux = sAux + getString(R.string.playstore);
                    i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, getString(R.string.shareWith)));
                } catch (Exception e) {
                }
            }
        });

        TextView btn_close = (TextView) informationDialog.findViewById(R.id.id_btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                informationDialog.dismiss();
                // Finishing here returns to the previous screen only after the user has seen the
                // success message.
                ModifyAds.this.finish();
            }
        });
        informationDialog.show();
    }

    /**
     * Starts the compression and upload of one photo
     *
     * @param imgPath  local path of the image
     * @param fileName name of the file on the server
     * @param index    number of the photo (1 to 3)
     */
    public void uploadImage(String imgPath, String fileName, int index) {

        // Sets the remote name in the shared params before encoding, so the later POST carries
        // this photo's name.
        params.put("filename", fileName);
        // indexPhoto is read again in makeHTTPCall's onSuccess to choose the next slot, so only
        // one upload may be in progress at a time.
        indexPhoto = index;
        // A null or empty path shows a toast and stops the chain here; no later slot is tried.
        if (!(imgPath == null) && !(imgPath.isEmpty()))
        {
            prgDialog.setMessage("Compression de l'image " + indexPhoto);
            prgDialog.show();
            encodeImagetoString(imgPath);
        } else {
            Toast.makeText(getApplicationContext(),
                    "You must select image from gallery before you try to upload",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * AsyncTask - To convert Image to String
     */
    public void encodeImagetoString(final String imgPath) {
        // Decoding, compressing and encoding run off the UI thread. Only onPostExecute touches
        // params and the dialog.
        new AsyncTask<Void, Void, String>() {
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = Constants.optionSize;
                // Uses the same inSampleSize reduction as the preview, so the uploaded image is
                // the reduced bitmap, not the original file.
                bitmap = BitmapFactory.decodeFile(imgPath, options);
                // A file that is not a readable picture gives no bitmap and stops the upload.
                if (bitmap == null) return null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Always re-encodes as PNG whatever the source format was, so the bytes sent
                // differ from the file on disk.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50 /*ignored for PNG*/, stream);
                // Base64.DEFAULT inserts line breaks into the encoded text.
                byte[] byte_arr = stream.toByteArray();
                // Encode Image to String
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                // An empty string marks success; null from the decode check above marks failure
                // for onPostExecute.
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                // On failure the progress dialog is hidden, a toast is shown, and the chain ends
                // without trying later slots.
                if (msg == null) {
                    prgDialog.hide();
                    Toast.makeText(getApplicationContext(), "You must select image from gallery before you try to upload", Toast.LENGTH_LONG).show();
                    return;
                }
                // encodedString was written on the background thread; onPostExecute runs after
                // doInBackground returns, so the value is ready here.
                params.put("image", encodedString);
                // Trigger Image upload
                triggerImageUpload();
            }
        }.execute(null, null, null);
    }

    /**
     * Slot number (1 to 3) of the photo currently being encoded or sent; shared by the message
     * text and the success routing.
     */
    private int indexPhoto;

    public void triggerImageUpload() {
        makeHTTPCall();
    }

    // Make Http call to upload the image to the server
    public void makeHTTPCall() {
        // The progress dialog stays on screen from the compression step and only its message
        // changes.
        prgDialog.setMessage("Transfert de l'image " + indexPhoto + "...");
        // Create AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();

        // Posts the shared params, with filename and Base64 image, to R.string.imageUploadUrl. The
        // response handler callbacks run back on the calling thread.
        client.post(getString(R.string.imageUploadUrl),
                params, new AsyncHttpResponseHandler() {
                    // When the response has Http
                    // response code '200'
                    @Override
                    public void onSuccess(String response) {
                        // Upload the next photo, or finish
                        switch (indexPhoto) {
                            // After photo 1 comes slot 2, else slot 3. If neither is pending, the
                            // chain ends with the success dialog.
                            case 1:
                                // After slot 1, checks slot 2 first, then slot 3. For example,
                                // with new pictures in slots 1 and 3 only, the chain goes 1, then
                                // 3, then the success dialog.
                                if ((fileName2 != null) && (checkImage2 == 0))
                                    uploadImage(pathPhoto2, distantFileName2, 2);
                                else if ((fileName3 != null) && (checkImage3 == 0))
                                    uploadImage(pathPhoto3, distantFileName3, 3);
                                else {
                                    prgDialog.hide();
                                    InformationDialog();
                                }
                                break;
                            // After slot 2 only slot 3 can still be pending.
                            case 2:
                                if ((fileName3 != null) && (checkImage3 == 0))
                                    uploadImage(pathPhoto3, distantFileName3, 3);
                                else {
                                    prgDialog.hide();
                                    InformationDialog();
                                }
                                break;
                            // Index 3 is the last slot, so its success always ends the chain with
                            // the success dialog.
                            default:
                                prgDialog.dismiss();
                                InformationDialog();
                                break;
                        }
                    }

                    // When the response has Http
                    // response code other than '200' such as '404',
                    // '500' or '403' etc
                    @Override
                    public void onFailure(int statusCode, Throwable error,
                                           String content) {
                        // Hide Progress Dialog
                        prgDialog.hide();
                        // When Http response code is '404'
                        if (statusCode == 404) {
                            // Every failure branch only informs the user. None restarts the chain,
                            // so slots after the failed one stay unsent while the ad update itself
                            // has already been saved.
                            Toast.makeText(getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
                        }
                        // When Http response code is '500'
                        else if (statusCode == 500) {
                            Toast.makeText(getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                        }
                        // When Http response code other than 404, 500
                        else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : "
                                            + statusCode, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
    }

    /**
     * The delete menu adds the action-bar item handled as R.id.menu_delete below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without saving; edits made on the form are discarded.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_delete:
                // Asks for confirmation only when online. Offline it shows the network toast and
                // does nothing else.
                if (Tools.IsNetworkConnected(getApplicationContext())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
                    alertDialogBuilder.setTitle(getString(R.string.delete));
                    alertDialogBuilder.setMessage(getString(R.string.deleteContent))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // DeleteAds only starts the request; the activity closes later
                                    // from its onResult.
                                    DeleteAds();
                                    dialog.cancel();
                                    return;
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    return;
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else
                    Toast.makeText(this, getString(R.string.checkNetworkConnexion), Toast.LENGTH_SHORT).show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sends the delete case, "cas" 6, with this phone's id and the ad id. It finishes the activity
     * only when the server answers with a result.
     */
    private void DeleteAds() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cas", "6");
            jsonObject.put("idPhone", MyApps.phoneId);
            jsonObject.put("idAds", ads.getIdAds());
            Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
            nameValuePairs.put("action", "Ads");
            nameValuePairs.put("data", jsonObject.toString());
            // Send the request.
            // Call the CommonTask to perform the request.
            CommonTask mytest = new CommonTask(new I_CommonTask() {
                @Override
                public void doPreExecute() {
                    MyLog.Write("DeleteAds", "doPreExecute DeleteAds");
                    prgDialog.setMessage(getString(R.string.deleteAds));
                    prgDialog.show();
                }

                @Override
                public void onSystemError(String msgError) {
                    MyLog.Write("DeleteAds : onSystemError", msgError);
                    // On either error the progress dialog is closed and the screen stays open. No
                    // message is shown beyond the log entry.
                    prgDialog.cancel();
                }

                @Override
                public void onCustomError(int numError, String msgError, JSONObject json) {
                    MyLog.Write("DeleteAds : onCustomError", msgError);
                    prgDialog.cancel();
                }

                @Override
                public void onResult(JSONObject json) {
                    MyLog.Write("DeleteAds : onResult", "OK");
                    prgDialog.cancel();
                    // Closing after success returns the user to the previous screen, which no
                    // longer has this ad on the server.
                    ModifyAds.this.finish();
                }
            }, getString(R.string.url), nameValuePairs, ModifyAds.this,"DeleteAds");
            mytest.execute();
        } catch (JSONException e) {
        }
    }
}
