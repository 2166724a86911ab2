/*
 * Shows a leaderboard of users fetched from the server, with the first three in fixed podium views
 * and the rest in a list. onCreate builds the screen, sets up image display options, reads the
 * stored user id and then starts LoadTopUsersTask. That task blocks the screen with a progress
 * dialog, posts to get_top_users_new.php off the UI thread and parses the JSON array into
 * scoreList, ranking entries by array position. On the UI thread it then fills the podium through
 * updateTopRankDetails and gives the same scoreList to ScoreListAdapter, which shows entries from
 * the fourth onward. Leaving by back, the close icon or the home button all go through finishAct.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.ImageLoaderHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class Leaderboard extends BaseActivity {

    /**
     * Created in onPreExecute and dismissed in onPostExecute of LoadTopUsersTask, so it exists
     * only while a load runs.
     */
    private ProgressDialog progressDialog;
    private ImageLoader imgLoader;
    private DisplayImageOptions options;
    /**
     * Holds entries in server order, so index 0 is rank 1; parseScores replaces the whole list
     * rather than adding to it.
     */
    private ArrayList<ScoreEntry> scoreList= new ArrayList<>();
    private ListView list;
    /**
     * Read from preferences in onCreate and compared with each entry's userId to highlight the
     * current user's row; null means no row is highlighted.
     */
    private String userId;

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a missing URL shows the placeholder
     * at once without starting a load; otherwise the placeholder stays on screen until the bitmap
     * arrives, and also remains after a failure or cancel.
     */
    private void loadImage(String profileImageUrl, ImageView img) {
        if(!TextUtils.isEmpty(profileImageUrl)){
            imgLoader.displayImage(profileImageUrl, img, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Resetting to the placeholder at load start keeps a reused list row from
                    // showing the previous entry's picture while the new one downloads.
                    img.setImageResource(R.drawable.ic_person_placeholder_);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    img.setImageResource(R.drawable.ic_person_placeholder_);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    img.setImageResource(R.drawable.ic_person_placeholder_);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    img.setImageBitmap(loadedImage);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {

                }
            });
        }else{
            img.setImageResource(R.drawable.ic_person_placeholder_);
        }
    }

    /**
     * Fills the three places from indices 0, 1 and 2 of scoreList; places past a shorter list stay
     * empty. Each score is shown as the amount label followed by the converted balance.
     */
    private void updateTopRankDetails(){
        ImageView img1 = (ImageView) findViewById( R.id.profile_image_1st);
        ImageView img2 = (ImageView) findViewById( R.id.profile_image_2nd);
        ImageView img3 = (ImageView) findViewById( R.id.profile_image_3rd);
        TextView name1 = (TextView) findViewById(R.id.name1st);
        TextView name2 = (TextView) findViewById(R.id.name2nd);
        TextView name3 = (TextView) findViewById(R.id.name3rd);
        TextView score1 = (TextView) findViewById(R.id.score1st);
        TextView score2 = (TextView) findViewById(R.id.score2nd);
        TextView score3 = (TextView) findViewById(R.id.score3rd);

        // Needs at least one entry, or get(0) throws; onPostExecute calls this only after checking
        // that scoreList is non-empty.
        ScoreEntry userData = scoreList.get(0);
        name1.setText(userData.name);
        score1.setText(getLABLE_AMOUNT(this) + getConvertedAmount(this,userData.balance));
        loadImage(userData.profileImage, img1);

        // With two entries, the second place is filled and the method returns at the next check,
        // leaving the third place as laid out.
        if (scoreList.size() < 2) return;
        userData = scoreList.get(1);
        name2.setText(userData.name);
        score2.setText(getLABLE_AMOUNT(this) + getConvertedAmount(this,userData.balance));
        loadImage(userData.profileImage, img2);

        if (scoreList.size() < 3) return;
        userData = scoreList.get(2);
        name3.setText(userData.name);
        score3.setText(getLABLE_AMOUNT(this)+ getConvertedAmount(this,userData.balance));
        loadImage(userData.profileImage, img3);
    }

    /**
     * Hands the launching intent back with RESULT_OK, so the caller sees the same result however
     * the user leaves.
     */
    public  void finishAct(){
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public void onBackPressed() {

        finishAct();
    }

    /**
     * Every field is kept as the string read from JSON; rank is not sent by the server but set
     * from the entry's 1-based position in the array.
     */
    public class  ScoreEntry{
        public String rank; //rank;
        public String name; // Name
        public String balance; // User Balance
        public String userId; //User ID
        public String profileImage; //profile_image

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.enableWindowFeature(this);

        super.onCreate(savedInstanceState);

        act = this;

        setContentView(R.layout.leaderboard);
        list = (ListView) findViewById(R.id.leaderBoardList);
        updateWindow();

        // set on click listener

        View imgView = findViewById(R.id.ivClose);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAct();
            }
        });


        // Images are cached in memory and on disk and rotated per EXIF data; RGB_565 stores 2
        // bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory but dropping
        // transparency.
        imgLoader = ImageLoaderHolder.getImageLoader(this);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        AppPreferences sp = new AppPreferences(this);
        // Must be read before the task starts, because the adapter compares it with each row's
        // user id.
        userId = sp.getString(AppPreferences.userIdKey);
        loadAds(this);
        startInterstitialAdLoading();

        // Started last so that list, imgLoader, options and userId are all set before
        // onPostExecute uses them.
        new LoadTopUsersTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishAct();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows only ranks four and up, since the first three are drawn by updateTopRankDetails.
     */
    private class ScoreListAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater = null;
        private ArrayList<ScoreEntry> scores;

        public ScoreListAdapter(Activity a, ArrayList<ScoreEntry> d) {
            activity = a;
            scores = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Subtracts the three podium entries: 10 entries give 7 rows, while 3 or fewer give 0.
            if(scores.size() <= 3){
                return 0;
            }
            return scores.size() - 3;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScoreViewHolder holder = null;

            // Shifts past the podium, so row 0 shows scoreList index 3, which is rank 4.
            position+=3;
            if (convertView == null) {
                // A new row caches its child views in a holder stored as the tag; a reused row
                // gets its holder back from the tag.
                convertView = inflater.inflate(R.layout.item_leader_board_new, null);
                holder = new ScoreViewHolder();
                holder.rankView = (TextView) convertView.findViewById(R.id.rank);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.scoreView = (TextView) convertView.findViewById(R.id.score);
                holder.imageView = (CircleImageView) convertView.findViewById(R.id.profile_image);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.llItemMain);

                convertView.setTag(holder);
            } else {
                holder = (ScoreViewHolder) convertView.getTag();
            }
            ScoreEntry data = scores.get(position);
            holder.rankView.setText(data.rank);
            holder.nameView.setText(data.name);
            holder.scoreView.setText(getLABLE_AMOUNT(Leaderboard.this)  + getConvertedAmount(Leaderboard.this,data.balance));
            // The current user's row gets dark gray text, the name replaced by "You" and a darker
            // background.
            if(userId != null && data.userId != null && userId.equals(data.userId)){
                holder.rankView.setTextColor(getResources().getColor(com.app.arcinfoway.privacy.R.color.dark_gray_color));
                holder.nameView.setTextColor(getResources().getColor(com.app.arcinfoway.privacy.R.color.dark_gray_color));
                holder.nameView.setText("You");
                holder.scoreView.setTextColor(getResources().getColor(com.app.arcinfoway.privacy.R.color.dark_gray_color));
                holder.layout.setBackgroundResource(R.drawable.bg_dark_white_transparent_round);
            }else {
                // Every color and the background are set again here because a reused row may still
                // carry the highlight from an earlier bind.
                holder.rankView.setTextColor(getResources().getColor(com.app.arcinfoway.privacy.R.color.white));
                holder.nameView.setTextColor(getResources().getColor(com.app.arcinfoway.privacy.R.color.white));
                holder.layout.setBackgroundResource(R.drawable.bg_white_transparent_round);
                holder.scoreView.setTextColor(getResources().getColor(com.app.arcinfoway.privacy.R.color.yellow_500));
            }
            String imgUrl = data.profileImage;
            loadImage(imgUrl,holder.imageView);

            return convertView;
        }

        public class  ScoreViewHolder{
            public TextView rankView;
            public TextView nameView;
            public TextView scoreView;
            public CircleImageView imageView;
            public LinearLayout layout;
        }
    }

    private class LoadTopUsersTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(Leaderboard.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Sends the request with an empty parameter list.
            String response = AppUtils.postForm("get_top_users_new.php", new ArrayList(), Leaderboard.this);

            // Only a non-null, non-empty body is parsed; any other response leads to a false
            // result.
            if (response != null && !response.equals("")) {
                return parseScores(response);
            }else if(response != null && response.contains(getResources().getString(R.string.txt_InvalidUser))){
                String message = getResources().getString(R.string.txt_InvalidUserMessage);
            }
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Views change only when parsing succeeded and gave at least one entry; an empty JSON
            // array returns true but shows nothing. The dialog is dismissed either way.
            if (result) {
                if(scoreList!=null && scoreList.size()>0) {
                    updateTopRankDetails();

                    ScoreListAdapter adapter = new ScoreListAdapter(Leaderboard.this,scoreList);
                    list.setAdapter(adapter);
                }
            }
            progressDialog.dismiss();
        }

        /**
         * Runs on the background thread and swaps in a new scoreList; a body that is not a JSON
         * array, or an entry missing any of the four keys, throws JSONException and yields false.
         */
        private boolean parseScores(String jsonResponse) {
            try {
                JSONArray res = new JSONArray(jsonResponse);

                scoreList = new ArrayList<ScoreEntry>();

                for(int i=0;i<res.length();i++) {

                    JSONObject entry = res.getJSONObject(i);
                    ScoreEntry data = new ScoreEntry();

                    // Array index 0 becomes rank "1", so the server order decides the ranking.
                    data.rank = String.valueOf(i+1); //rank;
                    // The name shown in the list is the user_email value.
                    data.name = entry.getString("user_email"); // Name
                    data.balance = entry.getString("user_total_balance"); // User Balance
                    data.userId = entry.getString("user_id"); //User ID
                    data.profileImage = entry.getString("user_profile_pic"); //profile_image
                    scoreList.add(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    private void startInterstitialAdLoading() {
    }

}
