/*
 * Lists recharge plans for one number, operator and circle, fetched from find_plan.php.
 * newInstance packs the values into the arguments, onCreate reads them back, and onCreateView
 * inflates the layout and calls initView, which starts the request with this fragment as the
 * callback. The callbacks switch the progress bar and message, and onSuccess passes the body to
 * parseAndDisplayPlan. That method parses and sorts on a worker thread, then swaps planList on the
 * UI thread for PlanAdapter to show. Tapping a plan broadcasts its amount, details and validity
 * and closes the host activity.
 */
package free.mobile.vollet.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.winsofttech.freemobilerecharge.ninegame.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.api.ApiCaller;

public class PlanDisplayFragment extends Fragment implements ApiCaller.ApiCallback {

    /**
     * These keys are written by newInstance and read back in onCreate.
     */
    public static final String ARG_CATEGORY_TYPE = "ARG_CATEGORY_TYPE";
    public static final String ARG_TYPE = "ARG_TYPE";
    public static final String ARG_NUMBER= "ARG_NUMBER";
    public static final String ARG_OPERATOR_CODE = "ARG_OPERATOR_CODE";
    public static final String ARG_CIRCLE_CODE = "ARG_CIRCLE_CODE";

    /**
     * The code sent as the type query parameter, looked up from catType when the view is built.
     */
    private String catTypeCode;

    private String catType;
    private String type;
    private String number;
    private String opCode;
    private String circleCode;

    private ProgressBar pbPlan;
    private TextView tvMsg;
    private View view;

    PlanAdapter planAdapter;

    /**
     * Read by PlanAdapter on the UI thread and only ever reassigned there, inside
     * parseAndDisplayPlan.
     */
    private ArrayList<PlanItem> planList= new ArrayList<>();

    private void initView() {
        AppPreferences sp = new AppPreferences(getActivity());
        ListView lv = (ListView) view.findViewById(R.id.lv);
        // The adapter is attached before any data arrives and shows zero rows until planList is
        // filled.
        planAdapter = new PlanAdapter(getActivity());
        lv.setAdapter(planAdapter);

        tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvMsg.setVisibility(View.GONE);

        // catType is looked up through the preference entry named categoryTyeList.
        catTypeCode = sp.getJsonValue(getActivity(), catType, "categoryTyeList");

        pbPlan = (ProgressBar) view.findViewById(R.id.pbPlan);
        pbPlan.setVisibility(View.GONE);

        // tvMsg and pbPlan are assigned above this call because onStartLoading, onSuccess and
        // onFail use them.
        new ApiCaller(getActivity()).fetch( "find_plan.php?number="+number+ "&operator_code="+opCode+
                "&circle_code="+ circleCode+"&type="+catTypeCode, ApiCaller.REQUEST_CODE, this);

    }

    /**
     * Arguments are set only here, and onCreate reads them without a null check, so the fragment
     * must be created through this method.
     */
    public static PlanDisplayFragment newInstance( String type, String subCatType, String number, String opCode, String circleCode) {
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_CATEGORY_TYPE, subCatType);
        args.putString(ARG_NUMBER, number);
        args.putString(ARG_OPERATOR_CODE, opCode);
        args.putString(ARG_CIRCLE_CODE, circleCode);

        PlanDisplayFragment fragment = new PlanDisplayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catType = getArguments().getString(ARG_CATEGORY_TYPE);
        type = getArguments().getString(ARG_TYPE);
        number = getArguments().getString(ARG_NUMBER);
        opCode = getArguments().getString(ARG_OPERATOR_CODE);
        circleCode = getArguments().getString(ARG_CIRCLE_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_plan_display, container, false);
        initView();
        return view;
    }

    private void parseAndDisplayPlan(final String result) {
        // Skips parsing when the host activity is gone or finishing, before any thread is started.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        try {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray res = new JSONArray(result);

                        // Entries are appended to a copy of planList, so each successful response
                        // adds to what is already listed; the copy is sorted here and swapped in on
                        // the UI thread, which the adapter reads planList on. A missing key ends the
                        // loop through the outer catch, which shows "Plan Not Available".
                        final ArrayList<PlanItem> plans = new ArrayList<>(planList);
                        for(int i=0;i<res.length();i++) {
                            PlanItem data = new PlanItem();
                            JSONObject entry = res.getJSONObject(i);

                            data.details = entry.getString("Detail"); // details
                            data.amount = entry.getString("Amount"); // Amount
                            data.validity = entry.getString("Validity"); // Validity
                            plans.add(data);
                        }
                        if(plans.size() > 0){
                            // Sorts ascending by numeric amount, so "49" comes before "199", which
                            // is not what text ordering gives, and "49.5" between "49" and "50". An
                            // amount that is not a number compares equal to every other amount.
                            java.util.Collections.sort(plans, new Comparator<PlanItem>() {
                                public int compare(PlanItem o1, PlanItem o2) {
                                    try {
                                        return Double.compare(Double.parseDouble(o1.amount), Double.parseDouble(o2.amount));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    return 0;
                                }
                            });
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is swapped on the UI thread, so the adapter never reads
                                // a list that is still being filled or sorted.
                                planList = plans;
                                if (planList.size() > 0) {
                                    planAdapter.notifyDataSetChanged();
                                    tvMsg.setVisibility(View.GONE);
                                }else{
                                    tvMsg.setText("Plan Not Available");
                                    tvMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        Activity activity = getActivity();
                        if (activity != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvMsg.setText("Plan Not Available");
                                    tvMsg.setVisibility(View.VISIBLE);
                                }
                            });
                    }
                }
            });
            th.start();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStartLoading(int requestCode) {
        // The message doubles as a loading label until onSuccess hides it or onFail replaces its
        // text.
        tvMsg.setText("Loading Plan...");
        tvMsg.setVisibility(View.VISIBLE);
        pbPlan.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(int requestCode, String message) {

        pbPlan.setVisibility(View.GONE);
        // The message is hidden before parsing, and the parser shows it again if no plans are
        // found.
        tvMsg.setVisibility(View.GONE);

        parseAndDisplayPlan(message);
    }

    @Override
    public void onFail(int requestCode, String message) {
        // The progress bar is hidden and the loading message turns into the failure.
        pbPlan.setVisibility(View.GONE);
        tvMsg.setText("Plan Loading Failed");

    }

    @Override
    public void onProgress(int requestCode, int currentProgress) {

    }

    /**
     * Fields hold the JSON strings as sent; amount is parsed as a number only while sorting.
     */
    public class PlanItem implements Serializable{

        public String details; // details
        public String amount; // Amount
        public String validity; // Validity
    }

    /**
     * Reads the planList field on every call, so swapping the list and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    private class PlanAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater = null;

        public PlanAdapter(Activity a) {
            activity = a;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return planList.size();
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
            PlanViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plan, null);
                holder = new PlanViewHolder();
                holder.amount = (TextView) convertView.findViewById(R.id.tvAmount);
                holder.details = (TextView) convertView.findViewById(R.id.tvDetails);
                holder.validity = (TextView) convertView.findViewById(R.id.tvValidity);
                holder.talkTime = (TextView) convertView.findViewById(R.id.tvTalkTime);
                convertView.setTag(holder);
            } else {
                holder = (PlanViewHolder) convertView.getTag();
            }

            final PlanItem item = planList.get(position);

            // The "Rs " and "VALIDITY : " prefixes are for display only; the broadcast extras
            // carry the raw values.
            holder.amount.setText("Rs " + item.amount);
            holder.details.setText(item.details);
            holder.validity.setText("VALIDITY : " + item.validity);

            // The listener is set on every bind, so a reused row always sends the plan it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(RechargeActivity.ACTION_PLAN_SELECTION);
                    intent.putExtra("amount", item.amount);
                    intent.putExtra("details", item.details);
                    intent.putExtra("validity", item.validity);
                    // Any receiver registered for RechargeActivity.ACTION_PLAN_SELECTION gets the
                    // chosen plan, and then the host activity is closed.
                    activity.sendBroadcast(intent);
                    activity.finish();
                }
            });

            return convertView;
        }

        public class PlanViewHolder {
            public TextView amount;
            public TextView details;
            public TextView validity;
            public TextView talkTime;

        }
    }
}
