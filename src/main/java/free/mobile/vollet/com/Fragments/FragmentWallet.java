/*
 * Shows a wallet history as a vertical list. The fragment reads a tab position from its arguments,
 * then a background task posts the stored user id to one of two server endpoints. The JSON reply
 * is parsed into WalletItem rows, which an adapter binds as text plus an icon loaded by URL. The
 * inflated root view is kept across onCreateView calls, so view setup and the network load run
 * only the first time; later calls reuse that view. walletList is shared: the task appends to it
 * on the main thread in onPostExecute, and the adapter reads it for counts and binding.
 */
package free.mobile.vollet.com.Fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.ImageLoaderHolder;
import free.mobile.vollet.com.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class FragmentWallet extends Fragment {
    /**
     * Set in initView before the adapter exists and used by the adapter for every row's icon, so
     * rows can only bind after initView has run.
     */
    private ImageLoader imgLoader;

    private View rootView;
    private Activity activity;
    private RecyclerView recycler_view;
    private TextView tvDataNotAvailable;
    private CustomAdapter customAdapter;
    /**
     * Never cleared here, only appended to. The adapter reads this same list, so calling
     * notifyDataSetChanged after appending is enough to refresh the rows.
     */
    private List<WalletItem> walletList = new ArrayList<>();

    /**
     * Tab index copied from the "pos" argument, defaulting to 0 when it is missing; LoadWalletTask
     * picks its endpoint from it.
     */
    int position = 0;

    /**
     * The first call creates the adapter and attaches it to recycler_view, which must already be
     * set. Later calls only signal that the list changed. initView calls it once with an empty
     * list, and onPostExecute calls it again after adding rows.
     */
    private void displayData() {
        if (customAdapter == null) {
            customAdapter = new CustomAdapter();
            recycler_view.setAdapter(customAdapter);
        } else {
            customAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs once per inflated rootView, and the order matters. The adapter needs recycler_view and
     * its layout manager, and the task starts last so that onPostExecute finds tvDataNotAvailable
     * and the adapter in place. getArguments() must be non-null, which newInstance ensures.
     */
    private void initView() {
        position = getArguments().getInt("pos", 0);
        tvDataNotAvailable = (TextView) rootView.findViewById(R.id.tvDataNotAvailable);
        // Hidden until a load ends with no rows.
        tvDataNotAvailable.setVisibility(View.GONE);
        imgLoader = ImageLoaderHolder.getImageLoader(activity);
        recycler_view = (RecyclerView) rootView.findViewById(R.id.walletList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);
        displayData();
        LoadWalletTask loadWalletTask = new LoadWalletTask();
        // From API 11 on, execute() runs tasks one at a time on a serial executor, so the thread
        // pool is used to avoid queuing behind other AsyncTasks. Older versions use execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadWalletTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadWalletTask.execute();
        }
    }

    /**
     * Stores the tab under "pos", which initView reads back. For example, newInstance(1) gives a
     * fragment that requests the spent list.
     */
    public static FragmentWallet newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("pos", position);
        FragmentWallet fragment = new FragmentWallet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The view is built and loaded only once per fragment instance. A recreated view reuses
        // it, so data already loaded is kept without a new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
            initView();
        } else {
            // The kept view may still sit in its previous container, and adding a view that
            // already has a parent throws, so it is detached first.
            ViewParent p = rootView.getParent();
            if (p != null) {
                if (p instanceof ViewGroup) {
                    ((ViewGroup) p).removeView(rootView);
                }
            }
        }
        return rootView;
    }

    /**
     * doInBackground only performs the request and records the raw body in response plus a success
     * flag. All parsing and view updates happen in onPostExecute on the main thread.
     */
    private class LoadWalletTask extends AsyncTask<String, Void, Boolean> {
        String response;
        boolean isSuccess = false;

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                AppPreferences sharedPreference = new AppPreferences(activity);
                String userId = sharedPreference.getString(AppPreferences.userIdKey);
                ArrayList<NameValuePair> nameValuePairTypeArrayList = new ArrayList<>();
                // The user id from preferences is the only form field sent to either endpoint.
                nameValuePairTypeArrayList.add(new BasicNameValuePair("user_id", userId));
                // position 1 lists the spent entries, any other position the earnings
                if (position == 1) {
                    response = AppUtils.postForm("get_spent_list.php", nameValuePairTypeArrayList, activity);
                } else {
                    response = AppUtils.postForm("get_earning_list.php", nameValuePairTypeArrayList, activity);
                }
                Logger.logMessage("Response", "Response:::: " + response);
                // A non-null, non-empty body counts as success unless it contains the invalid-user
                // text from the string resources; any other body leaves isSuccess false.
                if (response != null && !response.equals("") && !response.contains(activity.getResources().getString(R.string.txt_InvalidUser))) {
                    isSuccess = true;
                } else if (response != null && response.contains(activity.getResources().getString(R.string.txt_InvalidUser))) {
                    isSuccess = false;
                    String invalodUser = activity.getResources().getString(R.string.txt_InvalidUserMessage);

                } else {
                    isSuccess = false;
                }
            } catch (Error error) {
                error.printStackTrace();
            }
            return isSuccess;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The "result" field must read "true" in any letter case. Entries come from
            // "spent_list" for both positions. A missing "result" or a body that is not JSON
            // throws, and the catch below shows the empty message when nothing is listed.
            if (result) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String success = jsonObject.getString("result");
                        // Example: {"result":"True","spent_list":[{"title":"A","amount":"5"}]}
                        // adds one row with title "A" and amount "5". Its subTitle and imgUrl are
                        // empty strings, because optString returns "" for missing keys.
                        if (!TextUtils.isEmpty(success) && success.toLowerCase().equals("true")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("spent_list");
                            // When spent_list is absent, no rows are added, the adapter is not
                            // refreshed, and the empty message stays hidden.
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    WalletItem walletItem = new WalletItem();
                                    JSONObject jsonSubObject = jsonArray.getJSONObject(i);
                                    walletItem.title = jsonSubObject.optString("title");
                                    walletItem.subTitle = jsonSubObject.optString("sub_title");
                                    walletItem.amount = jsonSubObject.optString("amount");
                                    walletItem.imgUrl = jsonSubObject.optString("img_url");
                                    walletList.add(walletItem);
                                }
                                displayData();
                                // The empty message shows here only when the array was present but
                                // the list is still empty after the loop.
                                if (walletList == null || walletList.size() == 0) {
                                    tvDataNotAvailable.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If parsing fails partway, entries appended before the failure remain in
                        // walletList, and the message appears only when none were added.
                        if (walletList.size() == 0) {
                            tvDataNotAvailable.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                try {
                    // A failed request shows the empty message only when no rows are already
                    // listed.
                    if (walletList == null || walletList.size() == 0) {
                        tvDataNotAvailable.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

    }

    /**
     * Display values for one row, each copied as a string straight from a JSON entry. It is an
     * inner class, so instances are tied to the fragment.
     */
    public class WalletItem {
        public String title;
        public String subTitle;
        public String amount;
        public String imgUrl;
    }

    /**
     * Reads the enclosing fragment's walletList directly, so its count and rows always follow that
     * list. Every position uses the same view type and the item_wallet_list layout.
     */
    public class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int TYPE_ITEM_TRACK = 2;
        private DisplayImageOptions options;

        public CustomAdapter() {
            // Icons are cached in memory and on disk, and EXIF orientation is applied. Bitmaps
            // decode as RGB_565, at two bytes per pixel with no alpha, which is half the memory of
            // ARGB_8888.
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.considerExifParams(true);
            optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
            options = optionsBuilder.build();
        }

        @Override
        public int getItemCount() {
            return walletList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM_TRACK;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder viewHolder = (MyViewHolder) holder;
                // Skips binding while the list is empty, leaving the recycled row's previous
                // content in place.
                if (walletList.size() == 0) {
                    return;
                }
                WalletItem item = walletList.get(position);
                viewHolder.tvAmount.setText(item.amount);
                viewHolder.tvAppName.setText(item.title);
                viewHolder.tvSubText.setText(item.subTitle);

                // The default logo is shown while loading starts and again on cancel or failure.
                // On completion the decoded bitmap replaces it.
                imgLoader.displayImage(item.imgUrl, viewHolder.imgIcon, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        viewHolder.imgIcon.setImageBitmap(bitmap);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_list, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvAppName;
            public TextView tvAmount;
            public TextView tvSubText;
            public ImageView imgIcon;
            LinearLayout llCampItem;

            public MyViewHolder(View view) {
                super(view);
                tvAppName = (TextView) view.findViewById(R.id.tvAppName);
                tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                tvSubText = (TextView) view.findViewById(R.id.tvSubText);
                imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                // Looked up but not read elsewhere in the adapter.
                llCampItem = (LinearLayout) view.findViewById(R.id.llCampItem);
                // The icon is shown; binding sets its image, or the default logo when it cannot
                // be loaded.
                imgIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
