/*
 * Shows the login form, and the button runs LoginTask. The task encodes e-mail and password as
 * Basic credentials and lets SessionManager.loadProfile test them against the account and store
 * the profile. On 200 it saves them as the login session and returns home. The progress dialog
 * stays up from onPreExecute to onPostExecute.
 */
package com.dalnotor.trudon.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnotor.trudon.R;
import com.dalnotor.trudon.activity.MainActivity;
import com.dalnotor.trudon.util.SessionManager;

/**
 * Logs in with e-mail and password: the account answers for those Basic credentials, and they
 * become the session.
 */
public class LoginFragment extends Fragment {

	private EditText inputEmail;
	private EditText inputPassword;
	private ProgressDialog pDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);

		((MainActivity) getActivity()).loadDrawsHide();
		((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

		inputEmail = (EditText) rootView.findViewById(R.id.login_email);
		inputPassword = (EditText) rootView.findViewById(R.id.login_password);
		Button login = (Button) rootView.findViewById(R.id.btn_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The e-mail is trimmed but the password is sent as typed, so leading or trailing
				// spaces in it count.
				new LoginTask().execute(inputEmail.getText().toString().trim(),
						inputPassword.getText().toString());
			}
		});
		return rootView;
	}

	class LoginTask extends AsyncTask<String, String, String> {

		/**
		 * Stays 0 if loadProfile throws, including after a 200 whose profile can't be parsed, so
		 * that case shows the failure toast.
		 */
		int res = 0;
		final SessionManager session = new SessionManager(getActivity());

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Logging in...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// NO_WRAP keeps the Base64 text on one line, as a header value needs; the text encodes
			// "email:password".
			String userauth = Base64.encodeToString((params[0] + ":" + params[1]).getBytes(),
					Base64.NO_WRAP);
			try {
				res = session.loadProfile(userauth);
				// The session is written only after a 200, so a failed attempt leaves any earlier
				// login in place.
				if (res == 200) {
					session.createLoginSession(userauth);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			Toast toast;
			// Only a full profile load counts as a login.
			if (res == 200) {
				toast = Toast.makeText(getActivity(), "Logged in successfully", Toast.LENGTH_SHORT);
				((MainActivity) getActivity()).displayView(0);
			} else {
				toast = Toast.makeText(getActivity(), "Login failed, please check your e-mail and password",
						Toast.LENGTH_LONG);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
