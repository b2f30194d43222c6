/*
 * Sends the typed user name and password to UserService.login in a background task. A "0" result
 * stores the user in SessionManager and finishes with RESULT_OK, which the caller waits for. Any
 * other result shows the server's message and stays on the screen.
 */
package com.quanonix.ticket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quanonix.ticket.SessionManager;
import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.model.User;
import com.quanonix.ticket.service.UserService;
import com.quanonix.ticket.util.AndroidUtil;
import com.quanonix.ticket.util.AsyncTaskEx;

/**
 * 类说明：用户登录，成功后保存登录用户并返回RESULT_OK
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
	private Button back, login;
	private EditText userName, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		back = (Button) findViewById(R.id.headerBack);
		((TextView) findViewById(R.id.headerName)).setText("用户登录");
		userName = (EditText) findViewById(R.id.loginUserName);
		password = (EditText) findViewById(R.id.loginPassword);
		login = (Button) findViewById(R.id.loginButton);
		back.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == login) {
			new AsyncTaskEx<Void, Void, User>(this, true) {
				@Override
				protected void onPreExecute() {
					AndroidUtil.ShowLoadingDialog(UserLoginActivity.this, "正在登录...", false);
				}

				@Override
				protected User doInBackground(Void... params) throws Exception {
					// Both fields are read when the task runs, so empty input is sent as empty
					// strings.
					return UserService.login(userName.getText().toString(), password.getText().toString());
				}

				@Override
				protected void onCancelled(Exception e) {
					AndroidUtil.cancellLoadingDialog();
					// Closing the loading dialog first keeps it from staying up when the login
					// call throws.
					super.onCancelled(e);
				}

				@Override
				protected void onPostExecute(User user) {
					AndroidUtil.cancellLoadingDialog();
					// The reply's result code decides success, so the returned User must not be
					// null.
					if ("0".equals(user.getResult())) {
						// Other screens check getLoginUser, so a user that is stored here counts
						// as logged in from now on.
						SessionManager.setLoginUser(user);
						setResult(RESULT_OK);
						finish();
					} else {
						AndroidUtil.showToast(UserLoginActivity.this, user.getMessage());
					}
				}
			}.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.quanonix.ticket.activity.UserLoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("com.quanonix.ticket.activity.UserLoginActivity");
		MobclickAgent.onPause(this);
	}
}
