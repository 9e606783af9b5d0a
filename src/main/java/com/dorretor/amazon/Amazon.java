/*
 * Amazon acts as both a request and a result. As a request it holds a search text, category,
 * language and list position, and GetAds sends the first three to the urlAmazon address through a
 * CommonTask. When the reply reports no error, the first element of its "Ads" array becomes a new
 * Amazon holding a title, description, image and link. That object goes to IOnResult together with
 * the original position; system errors, server errors and parse failures go to onError.
 */
package com.dorretor.amazon;

import android.app.Activity;

import com.dorretor.wim.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class Amazon {

	public String title;
	public String thumbnail;
	public String description;
	public String url;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String category;
	public String language;
	public String search;
	public int position;

	public Amazon(){}
	
	/**
	 * The position is echoed back in onResult so the caller can tell which list slot a reply
	 * belongs to; the three-argument constructor leaves it at 0.
	 */
	public Amazon(String category,String language,String search,int position){
		this.category = category;
		this.language = language;
		this.search = search;
		this.position=position;
	}
	
	public Amazon(String category,String language,String search){
		this.category = category;
		this.language = language;
		this.search = search;
	}
	
	public void GetAds(final Activity activity,IOnResult callBack){
		// LinkedHashMap keeps the parameters in insertion order: search, category, language.
		Map<String, String> nameValuePairs = new LinkedHashMap<String, String>();
		nameValuePairs.put("search",search);
		nameValuePairs.put("category",category);
		nameValuePairs.put("language",language);

		CommonTask mytest = new CommonTask(new I_CommonTask() {

			@Override
			public void doPreExecute() {
				MyLog.Write("RecycleList", "doPreExecute GetAdsList");
			}

			@Override
			public void onSystemError(String msgError) {
				MyLog.Write("RecycleList : onSystemError", msgError);
				callBack.onError(msgError);
			}

			@Override
			public void onCustomError(int numError, String msgError,JSONObject json) {
				MyLog.Write("RecycleList : onCustomError", msgError);
				callBack.onError(msgError);
			}

			// Runs only after CommonTask has found numError equal to 0 in the reply.
			@Override
			public void onResult(JSONObject json) {
				try{
					// Only the first entry of "Ads" is read. A missing or empty array or a missing
					// field is caught and reported through onError.
					JSONObject jsonAds = json.getJSONArray("Ads").getJSONObject(0);
					Amazon am = new Amazon();
					am.setTitle(jsonAds.getString("Title"));
					am.setDescription(jsonAds.getString("Description"));
					am.setThumbnail(jsonAds.getString("Img"));
					am.setUrl(jsonAds.getString("Url"));
					// The new object carries only the four display fields, so its category,
					// language and search stay null; the position passed comes from this request,
					// not from am.
					callBack.onResult(am,position);
				}catch(Exception e){
					MyLog.Write("CommonTask", "Error Ads");
					callBack.onError(e.getMessage());
				}
			}
		}, activity.getString(R.string.urlAmazon), nameValuePairs,activity,"blabla");
		mytest.execute();
	}

	public interface IOnResult {
		public void onResult(Amazon ads,int position);
		public void onError(String msgError);
	}
}
