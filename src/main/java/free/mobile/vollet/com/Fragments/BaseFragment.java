/*
 * Base for fragments that gives subclasses a host Activity reference, a preferences wrapper and a
 * blocking progress dialog. Both onCreate and onViewCreated call initActivity, which fills
 * activity once from getActivity() and falls back to ScreenOffer.Instance when the fragment has no
 * host yet. onDestroy clears activity again. showProgressDialog and hideProgressDialog share the
 * pd field and are meant to be used as a pair.
 */
package free.mobile.vollet.com.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.config.AppPreferences;

public abstract class BaseFragment extends Fragment {

	protected AppPreferences sharedPref;
	protected Activity activity;
	protected ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
		sharedPref = new AppPreferences(getActivity());

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		initActivity();

		super.onViewCreated(view, savedInstanceState);
	}

	public void onDestroy() {

		try {
			activity=null;
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onDestroy();

	}


	/**
	 * Skips the dialog when there is no host or the host is finishing, so nothing is attached to a
	 * window that is going away; pd then keeps its earlier value.
	 */
	protected void showProgressDialog() {
		if(getActivity()!=null){
			if(getActivity().isFinishing())
				return;
			pd = ProgressDialog
					.show(getActivity(), "",
							"Please wait...");
			pd.setCancelable(false);
		}
	}

	protected void hideProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

	}


	private void initActivity() {
		if (activity != null) {
			return;
		}

		activity = getActivity();
		if (activity == null) {
			activity = ScreenOffer.Instance;
		}
	}

	public void removeRefresh() {

	}

}
