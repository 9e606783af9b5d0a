/*
 * Subclass of Application that sets up shared app state once per process in onCreate. It creates
 * default SharedPreferences and a kept editor, an empty Ads object and a disk cache directory. It
 * also configures the global Universal Image Loader and creates two empty category lists. Most
 * fields are public statics, so screens exchange data through them; fields not set here stay null
 * until other code assigns them. getDefaultTracker builds a single analytics Tracker lazily, on
 * first use.
 */
package application;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.dorretor.wim.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import common.dal.Ads;
import common.dal.Bureau;
import common.dal.Category;
import common.dal.Distance;

import java.io.File;
import java.util.ArrayList;

public class MyApps extends Application {
	private Tracker mTracker;
	
	/**
	 * Synchronized so two threads calling at once cannot both see null and build two trackers; the
	 * first call creates and configures it, and later calls return that same instance.
	 */
	synchronized public Tracker getDefaultTracker() {
	    if (mTracker == null) {
	        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	        mTracker = analytics.newTracker("UA-00000000-0"); // Replace with actual tracker/property Id
	        mTracker.enableExceptionReporting(true);
	        mTracker.enableAdvertisingIdCollection(true);
	        mTracker.enableAutoActivityTracking(true);
	        
	    }
	    return mTracker;
	}
	
	public static String phoneId;
	public static String email;
	public static Bureau detailBureau;
	public static Ads detailAds;
	public static LatLng detailPosition;
	public static int position;

	public static Uri pictureFile;
	public static int versionCode;
	/**
	 * Both coordinates start at 0, 0 until something stores a real position.
	 */
	public static double latitude = 0, longitude = 0;
	public static int checkCode = 0;
	public static int refresh = 0;
	private static int currentPage=0;
	
	private DisplayImageOptions options;
	public static ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
	public static File cacheDir;
	
	public static boolean mInitGoogleApiClient=true;
	
	public static ArrayList<Category> categoryList;
	public static ArrayList<Category> categoryBureau;
	public static ArrayList<Ads> globalList;
	public static Ads ads;// Faudrait le changer peut etre en liste partagé partout dans la classe???
	public static Ads MydetailAds;
	public static Ads ModifyAds;
	public static Ads contactAds;
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor prefsEditor;
	public static ArrayList<Ads> proximityLostAdsList;
	public static ArrayList<Ads> lastLostAdsList;
	public static ArrayList<Distance> distanceList;
	public static ArrayList<Bureau> BureauList;
	public static boolean pub=false;

	@Override
	public void onCreate() {
		super.onCreate();

		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		// The editor is created once and kept static; edits made through it take effect only after
		// commit or apply is called on it.
		prefsEditor = MyApps.preferences.edit();

		ads = new Ads();

		// With external storage mounted, the cache goes in a folder named by the CacheDirectory
		// string resource under the external storage root; otherwise the app's internal cache
		// directory is used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(),getString(R.string.CacheDirectory));
        } else {
            cacheDir = getCacheDir();
        }
        // The directory is created, with any missing parents, before the disk cache is built on
        // it.
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
		
		imageLoader=ImageLoader.getInstance();
		// Images are cached on disk but not in memory; an empty URI and a failed load both show
		// the logo_carre drawable.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(true)//On doit absolument changer ceci!!
		.showImageForEmptyUri(R.drawable.logo_carre)
		.showImageOnFail(R.drawable.logo_carre)
		.build();

		// Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3, below normal; LIFO runs the
		// most recently queued loads first, and cache file names are MD5 hashes of the image URI.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.discCache(new UnlimitedDiscCache(cacheDir))
		.defaultDisplayImageOptions(options)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024) // 50 MiB
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		
		// Application.onCreate runs before any activity starts, so the loader is configured before
		// any screen asks it to display an image.
		imageLoader.init(config);
		
		// Both lists start empty rather than null, so readers can iterate them before anything
		// fills them.
		categoryList = new ArrayList<Category>();
		categoryBureau = new ArrayList<Category>();	
		
	}

}
