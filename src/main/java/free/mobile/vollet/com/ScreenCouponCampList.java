/*
 * Shows coupon offers for the signed-in user. onCreate starts a single CouponListLoader, which
 * posts the stored user id through AppUtils.postForm off the UI thread. It parses the JSON array
 * reply into CouponOffer objects and skips any entry whose trimmed coupon_code is empty. On the UI
 * thread it then shows either the no-record text or a CouponAdapter. Rows show the offer name,
 * title, a bold coupon code and the reformatted expiry date on alternating backgrounds. A tap
 * sends the Serializable CouponOffer as the "details" extra to ScreenCouponOfferDetails.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.Logger;

public class ScreenCouponCampList extends BaseActivity {
	
	private TextView tvNoRecordTitle;
	private ListView list;
	AppPreferences sharedPref;

	/**
	 * Shared by the loader's onPreExecute and onPostExecute; it only ever holds one dialog because
	 * the loader is started once, from onCreate.
	 */
	private ProgressDialog progressDialog;
	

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
		act = this;
		setContentView(R.layout.coupon_offer_list);
		
		RelativeLayout rlShare = (RelativeLayout) findViewById(R.id.rlShare);
		rlShare.setVisibility(View.GONE);
		
		sharedPref = new AppPreferences(this);
		
		list = (ListView) findViewById(R.id.offerList);
		tvNoRecordTitle = (TextView) findViewById(R.id.tvNoRecordTitle);
		tvNoRecordTitle.setVisibility(View.GONE);
		loadAds(act);
		
		mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(mToolbar);
		mActionBar = getSupportActionBar();
		AppUtils.setupActionBar(this, mActionBar, "Coupon code offers");
		
		startInterstitialAdLoading();
		// Runs once per activity instance, so coming back from the details screen keeps the list
		// already shown instead of fetching it again.
		new CouponListLoader().execute();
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
		super.onStart();
	}
	
	
	private void startInterstitialAdLoading() {
	}	

	private class CouponListLoader extends AsyncTask<String, Void, Boolean> {

		ArrayList<CouponOffer> coupons = new ArrayList<CouponOffer>();
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				String userId = sharedPref.getString(AppPreferences.userIdKey);
				nameValuePairs.add(new BasicNameValuePair("user_id", userId));
				
				String response = AppUtils.postForm("", nameValuePairs, act);
				
				Logger.logMessage("Response", "Camp List Response:"+response);
				
				JSONArray arr = new JSONArray(response);
				for(int i=0; i<arr.length(); i++) {
					JSONObject entry = arr.getJSONObject(i);
					// The trimmed value is used only for this emptiness test; offer.code below
					// reads the untrimmed value again.
					String code =  entry.getString("coupon_code").trim();
					if(TextUtils.isEmpty(code))
						continue;
					
					CouponOffer offer = new CouponOffer();
					// These reads keep nothing, yet getString still throws when a key is absent,
					// so every entry must carry all of these keys or the whole load fails.
					entry.getString("featured");
					entry.getString("exclusive");
					entry.getString("promo_id");
					entry.getString("offer_id");
					offer.name = entry.getString("offer_name");
					offer.title = entry.getString("coupon_title");
					entry.getString("category");
					offer.description = entry.getString("coupon_description");
					entry.getString("coupon_type");
					offer.code = entry.getString("coupon_code");
					entry.getString("ref_id");
					offer.link = entry.getString("link");
					offer.expiry = entry.getString("coupon_expiry");
					entry.getString("added");

					coupons.add(offer);
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			// Reached only after a caught exception or Error; the no-record text is then shown
			// even if some coupons were parsed.
			return false;
		}
		
		@Override
		protected void onPreExecute() {
			
			progressDialog = new ProgressDialog(ScreenCouponCampList.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// This also covers a reply in which every coupon_code was blank, since all of those
			// entries were skipped and the list stays empty.
			if(result==false || coupons == null || coupons.size()==0) {
				tvNoRecordTitle.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
			else {
				CouponAdapter adapter = new CouponAdapter(ScreenCouponCampList.this, coupons);
				list.setAdapter(adapter);
				list.setVisibility(View.VISIBLE);
				tvNoRecordTitle.setVisibility(View.GONE);
			}
			progressDialog.dismiss();
		}
		
	}
	
	private class CouponAdapter extends BaseAdapter{
	  
		  private Activity activity;
		  private ArrayList<CouponOffer> coupons;
		  
		 
		  private LayoutInflater inflater=null;
		 
		  /**
		   * Keeps the loader's list itself and caches the inflater once for all rows.
		   */
		  public CouponAdapter(Activity a, ArrayList<CouponOffer> coupons) {
		    activity = a;
		    this.coupons = coupons;
		   
		    inflater = (LayoutInflater)activity.
		        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  }
		 
		  @Override
		  public int getCount() {
		    return coupons.size();
		  }
		 
		  @Override
		  public Object getItem(int position) {
		    // Returns the position, not the CouponOffer; getView reads coupons by index.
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
		    	vi = inflater.inflate(R.layout.item_coupon_camp_list, null);
		         
		        holder = new ViewHolder();
		        
		        holder.title = (TextView) vi.findViewById(R.id.tvCouponTitle);
		        holder.offerName = (TextView) vi.findViewById(R.id.tvOfferName);
			    holder.subText = (TextView) vi.findViewById(R.id.tvSubText);
			    holder.addedDate = (TextView)vi.findViewById(R.id.tvAddedDate);
			    holder.expiryDate = (TextView)vi.findViewById(R.id.tvExpiryDate);
			    holder.icon = (ImageView) vi.findViewById(R.id.imgIcon);
			    holder.campItem = (LinearLayout) vi.findViewById(R.id.llCampItem);
		        vi.setTag(holder);
		    } 
		    else 
		    holder = (ViewHolder) vi.getTag();
		     
		    final CouponOffer offer = coupons.get(position);
		    holder.offerName.setText(offer.name);
		    holder.title.setText(offer.title);
		    // The code is wrapped in b tags and passed through Html.fromHtml, so only the code
		    // itself is shown bold.
		    String code = "Coupon code: <b>"+offer.code+"</b>";
		    holder.subText.setText(Html.fromHtml(code));
		    
		    // The raw coupon_expiry string goes to AppUtils.reformatDate with the pattern
		    // yyyy-MM-dd and is then shown bold the same way as the code.
		    String date = "Expire Date: <b>"+AppUtils.reformatDate(offer.expiry, "yyyy-MM-dd")+"</b>"; 
		    holder.expiryDate.setText(Html.fromHtml(date));
		    holder.icon.setImageResource(R.drawable.ic_coupon);
		   
		    // Odd positions get light_violate2 and even ones white, so position 3 is violet and
		    // position 4 is white; both branches set a color because a recycled row would
		    // otherwise keep its last one.
		    if(position%2 != 0)
		    	holder.campItem.setBackgroundColor(getResources().getColor(R.color.light_violate2));
		    else
		    	holder.campItem.setBackgroundColor(Color.WHITE);
		    holder.campItem.setTag(position);
		    // A new listener on every bind makes a recycled row open the offer it currently shows,
		    // captured as the final offer.
		    holder.campItem.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ScreenCouponCampList.this, ScreenCouponOfferDetails.class);
					// CouponOffer implements Serializable and holds only String fields, so the
					// whole offer can travel as one intent extra.
					intent.putExtra("details", offer);
					startActivityWithoutAd(ScreenCouponCampList.this, intent, 1, false, false);	
				}
			});
	
			
		    return vi;
		  }
		 
		  public class ViewHolder{
		    public TextView title;
		    public TextView offerName;
		    public TextView subText;
		    public TextView addedDate;
		    public TextView expiryDate;
		    public ImageView icon;
		    LinearLayout campItem;
		  }
		  
		 
	}
	
	/**
	 * Declared static so that serializing it into an Intent does not pull in the enclosing
	 * activity; the loader fills its fields and the adapter reads them.
	 */
	public static class CouponOffer implements Serializable{
		
		public String name;
		public String title;
		public String description;
		public String code;
		public String link;
		public String expiry;
	}
}
