/*
 * Shows the signed-in user's click campaigns. Each time the screen starts, CampListLoader posts
 * the stored user id through AppUtils.postForm on a background thread and parses the JSON array
 * reply into Campaign objects. On the UI thread it then shows either the no-record text or a
 * CampAdapter over those campaigns. Each row shows a campaign's name, converted payout and image,
 * and a tap opens Custom_Browser with the campaign's redirect link, id and payout. Back returns
 * RESULT_OK with the launching intent, while the toolbar home button just finishes.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.winsofttech.freemobilerecharge.ninegame.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.CampaignManager.Campaign;
import free.mobile.vollet.com.utils.ImageLoaderHolder;
import free.mobile.vollet.com.utils.Logger;

public class ScreenClickCampList extends BaseActivity {
	
	private TextView tvNoRecordTitle;
	private ListView list;
	AppPreferences sharedPref;
	

	/**
	 * Returns RESULT_OK with the intent that started this screen, then closes it; only the back
	 * button goes through here, since the home button calls finish directly.
	 */
	public void finishAct() {

		setResult(RESULT_OK, getIntent());
		super.finish();
	}

	@Override
	public void onBackPressed() {

		finishAct();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// act comes from BaseActivity and must be set before loadAds and the loader run, because
		// both the background post and the row click listeners read it.
		act = this;
		setContentView(R.layout.click_offer_list);
		
		RelativeLayout rlShare = (RelativeLayout) findViewById(R.id.rlShare);
		rlShare.setVisibility(View.GONE);
		
		sharedPref = new AppPreferences(this);

		
		list = (ListView) findViewById(R.id.offerList);
		tvNoRecordTitle = (TextView) findViewById(R.id.tvNoRecordTitle);
		// Kept hidden until a load completes; onPostExecute decides which of this text and the
		// list is visible.
		tvNoRecordTitle.setVisibility(View.GONE);
		loadAds(act);
		
		mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(mToolbar);
		mActionBar = getSupportActionBar();
		AppUtils.setupActionBar(this, mActionBar, "Click offers");
		
		startInterstitialAdLoading();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onStart() {
		// Runs on every start, including the return from Custom_Browser, so the list is fetched
		// again and a new adapter replaces the old one each time.
		new CampListLoader().execute();
		super.onStart();
	}
	
	
	private void startInterstitialAdLoading() {
	}	

	/**
	 * Fills its own camps list in doInBackground and reads it in onPostExecute, which AsyncTask
	 * runs afterwards on the UI thread, so the list is never touched by both threads at once.
	 */
	private class CampListLoader extends AsyncTask<String, Void, Boolean> {

		ArrayList<Campaign> camps = new ArrayList<Campaign>();
		// Each loader dismisses its own dialog: onStart may start another before this one ends.
		private ProgressDialog progressDialog;
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				String userId = sharedPref.getString(AppPreferences.userIdKey);
				nameValuePairs.add(new BasicNameValuePair("user_id", userId));
				
				String response = AppUtils.postForm("get_cpc_list_new.php", nameValuePairs, act);
				
				Logger.logMessage("Response", "Camp List Response:"+response);
				
				// Any reply that is not a JSON array throws here and is caught below, so the task
				// returns false.
				JSONArray arr = new JSONArray(response);
				for(int i=0; i<arr.length(); i++) {
					JSONObject entry = arr.getJSONObject(i);
					
					// description takes camp_img_link, which later serves as the row image, while
					// clickUrl takes camp_cost, extraBonus takes camp_pay_cost and category takes
					// camp_desc; getString throws if any key is missing, which abandons the whole
					// load rather than only that entry.
					Campaign camp = new Campaign(null);
					camp.campId = entry.getString("camp_id");
					camp.campName = entry.getString("camp_name");
					camp.description = entry.getString("camp_img_link");
					camp.iconUrl = entry.getString("camp_redirect_link");
					camp.clickUrl = entry.getString("camp_cost");
					camp.extraBonus = entry.getString("camp_pay_cost");
					camp.campType = entry.getString("camp_type");
					camp.category = entry.getString("camp_desc");
					
					camps.add(camp);
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			// Reached only after a caught exception or Error, so onPostExecute shows the no-record
			// text even if some campaigns were already added.
			return false;
		}
		
		@Override
		protected void onPreExecute() {
			
			progressDialog = new ProgressDialog(ScreenClickCampList.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// camps is assigned when the loader is built, so the size check is what catches a
			// valid but empty reply such as [].
			if(result==false || camps == null || camps.size()==0) {
				tvNoRecordTitle.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
			else {
				CampAdapter adapter = new CampAdapter(ScreenClickCampList.this, camps);
				list.setAdapter(adapter);
				list.setVisibility(View.VISIBLE);
				tvNoRecordTitle.setVisibility(View.GONE);
			}
			progressDialog.dismiss();
		}
		
	}
	
	private class CampAdapter extends BaseAdapter{
		 
		  
		  private Activity activity;
		  private ArrayList<Campaign> camps;
		  
		 
		  private LayoutInflater inflater=null;
		 
		  /**
		   * Keeps the loader's list itself rather than a copy, and caches the inflater once for
		   * every getView call.
		   */
		  public CampAdapter(Activity a, ArrayList<Campaign> camps) {
		    activity = a;
		    this.camps = camps;
		   
		    inflater = (LayoutInflater)activity.
		        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  }
		 
		  @Override
		  public int getCount() {
		    return camps.size();
		  }
		 
		  @Override
		  public Object getItem(int position) {
		    // Returns the position, not the Campaign; getView reads camps by index instead.
		    return position;
		  }
		 
		  @Override
		  public long getItemId(int position) {
		    return position;
		  }
		 
		  public View getView(final int position, View convertView, ViewGroup parent) {
		    View vi = convertView;
		    ViewHolder holder;
		    // Only a new row is inflated and has its views looked up; a recycled row reuses the
		    // ViewHolder stored in its tag.
		    if(convertView == null) {
		    	vi = inflater.inflate(R.layout.item_camp_list, null);
		         
		        holder = new ViewHolder();
		        
		        holder.appName = (TextView) vi.findViewById(R.id.tvAppName);
			    holder.amount = (TextView) vi.findViewById(R.id.tvAmount);
			    holder.subText = (TextView) vi.findViewById(R.id.tvSubText);
			    holder.icon = (ImageView) vi.findViewById(R.id.imgIcon);
			    holder.campItem = (LinearLayout) vi.findViewById(R.id.llCampItem);
		        vi.setTag(holder);
		    } 
		    else 
		    holder = (ViewHolder) vi.getTag();
		     
		    final Campaign camp = camps.get(position);
		    holder.appName.setText(camp.campName);
		    holder.subText.setText("Click and Get Amount");
		    // The payout from getTotalPayout is converted by BaseActivity.getConvertedAmount and
		    // prefixed with AMOUNT_LABLE.
		    holder.amount.setText(AMOUNT_LABLE+BaseActivity.getConvertedAmount(ScreenClickCampList.this, camp.getTotalPayout()));
		    
		    String imgURL = camp.description;
		    ImageLoaderHolder.getImageLoader(ScreenClickCampList.this).displayImage(imgURL, holder.icon);
		   
		    holder.campItem.setTag(position);
		    // A fresh listener is set on every bind, so a recycled row opens the campaign it
		    // currently shows, captured here as the final camp.
		    holder.campItem.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act, Custom_Browser.class);
					// iconUrl holds camp_redirect_link.
					intent.putExtra("redirectUrl", camp.iconUrl);
					intent.putExtra("campId", camp.campId);
					intent.putExtra("isFromList", "1");
					intent.putExtra("campPayAmount", camp.getTotalPayout());
					act.startActivity(intent);	
				}
			});
	
			
		    return vi;
		  }
		 
		  public class ViewHolder{
		    public TextView appName;
		    public TextView amount;
		    public TextView subText;
		    public ImageView icon;
		    LinearLayout campItem;
		  }
		  
		 
	}


}
