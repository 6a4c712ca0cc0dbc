/*
 * Main menu screen of the app. onCreate registers the four menu buttons, inflates the three dialog
 * layouts into static fields, and loads the stored config and login state; it finishes the screen
 * if the database check fails. The buttons open the entry, list and find screens, and the options
 * menu drives login, logout, config and base-info import. UserAuthParam.is_login sets which
 * buttons and menu items are enabled. The config and import paths pass through the admin password
 * dialog, which calls back process_APwdNexOpr, and long tasks run as async tasks behind a progress
 * dialog kept in pgsDlg.
 */
package com.solnonia.mkiismapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.solnonia.common.SysComm;
import com.solnonia.common.SysConst;
import com.solnonia.common.UserAuthParam;

public class MenuActivity extends Activity implements View.OnClickListener {

	// 他のActivityを呼び出す時の返り値で使用する
	private final int REQCODE_ZENTRY = 1;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult does not yet branch on
	 * them.
	 */
	private final int REQCODE_ZLIST = 2;
	private final int REQCODE_ZFIND = 3;

	// Dialogクラス変数定義
	private ConfigDlg dlgConfig = null;
	/**
	 * Each dialog fragment is created on first use and the same instance is shown again
	 * afterwards; dlgAPwd.dlg_next is overwritten before every showing.
	 */
	private AdminPwdDlg dlgAPwd = null;
	private LoginDlg dlgLogin = null;
	// プログレスダイアログオブジェクト定義
	private ProgressDialog pgsDlg = null;

	// //////////////// Activity基本メソッド ///////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: findViews fills the dialogs' static view_dlg fields before any dialog can
		// be built, and the config file is read before the server URL is set from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		System.out.println("<<<<<<< Create MenuActivity >>>>>>>>");
		// 画面コントロール初期化処理
		findViews();
		// 環境設定ファイル読み込み処理
		SysComm.read_ConfigData(this);
		// サーバーURLアドレス設定
		SysComm.set_SeverURLAdr();
		// ログイン状態情報読み込み処理
		UserAuthParam.read_PrefData(this);
		// アプリ用データ初期化処理
		initData();

		// After reading the preference data, is_login and login_id hold the persisted login state
		// from the previous run.
		Log.i("IISM", "LoginState: " + UserAuthParam.is_login + " LoginID:"
				+ UserAuthParam.login_id);
		SysComm.ShowToast(this, "アプリ起動中．．．");

		// 管理データベースチェック処理（本処理成功しない場合アプリ終了）
		if (!SysComm.Validator_DB(this)) {
			// finish() called from onCreate ends the screen; the system then destroys it without
			// running onStart.
			CloseActivity();
		}
	}

	/**
	 * Closes any progress dialog still showing so it does not outlive the activity; pgsDlg is
	 * still null if no task has been started.
	 */
	@Override
	protected void onDestroy() {
		// 表示中のプログレスダイアログを閉じる
		ClosePgsDlg();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Runs every time the screen becomes visible, so returning from a child screen or a login
		// re-applies the button enabled state.
		super.onStart();
		// （ログイン状態で）画面コントロール表示設定処理
		convMenuViewByLogin(UserAuthParam.is_login);
	}

	// ////////// OnOptionsMenuImplementsフレームワークメソッド再定義群 ///////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The login and logout items are enabled later, in onPrepareOptionsMenu.
		getMenuInflater().inflate(R.menu.menu_abar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// //////////////// OnClickListenerフレームワークメソッド再定義群 ///////////////
	@Override
	public void onClick(View v) {
		// Only the four buttons registered in findViews route here; any other id is ignored.
		switch (v.getId()) {
		case R.id.btn_zaikoentry:
			showZaikoEntry();
			break;
		case R.id.btn_zaikolist:
			showZaikoList();
			break;
		case R.id.btn_zaikofind:
			showZaikoFind();
			break;
		case R.id.btn_end:
			CloseActivity();
			break;
		default:
			break;
		}
	}

	// ///////////////// OnOptionMenuImplフレームワークメソッド再定義群 ///////////////
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before the menu is shown, so the items track the current state: with is_login true,
		// login is disabled and logout enabled, and the reverse when false.
		boolean res = super.onPrepareOptionsMenu(menu);
		// （ログイン状態で）オプションメニュー表示設定処理
		convOptionsMenuViewByLogin(menu, UserAuthParam.is_login);
		return res;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; unknown ids are passed to the superclass for its result.
		boolean res = true;

		switch (item.getItemId()) {
		case R.id.mitem_login:
			showLoginDlg();
			break;
		case R.id.mitem_config:
			// Config is gated by the admin password; on success, AdmPwd_Config brings control back
			// through process_APwdNexOpr to showConfigDlg.
			showAdminPwdDlg(SysConst.AdmPwd_Config);
			break;
		case R.id.mitem_baseimp:
			exe_BInfoImpDlg();
			break;
		case R.id.mitem_logout:
			exe_Logout();
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	// ///////////////// 他Activityからの返り値受け取り処理メソッド群 ////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the entry, list and find screens are currently not processed.
		super.onActivityResult(requestCode, resultCode, data);
		//とりあえず空処理
	}


	// /////////////// Class Method群 ///////////////////////

	// Dialog呼び出し処理群 //////////////////////////////////////
	// ZaikoEntryActivity呼び出し処理
	private void showZaikoEntry() {
		Intent itfrm = new Intent(this, ZaikoEntryActivity.class);
		System.out.println("<<<<<<< Show ZaikoEntry Activity >>>>>>>>");
		startActivityForResult(itfrm, REQCODE_ZENTRY);
	}

	// ZaikoListActivity呼び出し処理
	private void showZaikoList() {
		Intent itfrm = new Intent(this, ZaikoListActivity.class);
		System.out.println("<<<<<<< Show ZaikoList Activity >>>>>>>>");
		startActivityForResult(itfrm, REQCODE_ZLIST);
	}

	// ZaikoFindActivity呼び出し処理
	private void showZaikoFind() {
		Intent itfrm = new Intent(this, ZaikoFindActivity.class);
		System.out.println("<<<<<<< Show ZaikoFind Activity >>>>>>>>");
		startActivityForResult(itfrm, REQCODE_ZFIND);
	}

	//// ConfigDlg呼び出し処理群 //////////////////////////
	// ConfigDlg表示処理
	public void showConfigDlg() {
		FragmentManager fm = getFragmentManager();
		// The tag passed to show identifies the fragment in the FragmentManager.
		if (dlgConfig == null) {
			dlgConfig = new ConfigDlg();
		}
		dlgConfig.show(fm, "ConfigDlg");
	}

	////// AdminPwdDlg呼び出し処理群 //////////////////
	// AdminPwdDlg表示処理
	private void showAdminPwdDlg(int opr_mode) {
		FragmentManager fm = getFragmentManager();
		if (dlgAPwd == null) {
			dlgAPwd = new AdminPwdDlg();
		}
		// Set before show so the positive-button handler knows which operation to run once the
		// password is accepted.
		dlgAPwd.dlg_next = opr_mode;
		dlgAPwd.show(fm, "AdminPwdDlg");
	}

	// 管理者パスワードダイアログからの各種別処理呼び出し（1:環境設定 2:基本情報インポート）
	private void process_APwdNexOpr(int opr_mode) {
		// Any opr_mode other than the two constants does nothing.
		switch (opr_mode) {
		case SysConst.AdmPwd_Config:
			showConfigDlg();
			break;
		case SysConst.AdmPwd_ImpBaseInfo:
			start_BInfoImpThread();
			break;
		}
	}

	//// LoginDlg呼び出し処理群 //////////////////////////
	// LoginDlg表示処理
	private void showLoginDlg() {
		FragmentManager fm = getFragmentManager();
		if (dlgLogin == null) {
			dlgLogin = new LoginDlg();
		}
		dlgLogin.show(fm, "LoginDlg");
	}

	// ログアウト処理
	private void exe_Logout() {
		String msg = "ログアウトします。\n"
				+ "よろしいでしょうか？";
		// Only the positive button triggers logout; any other button just closes the confirmation.
		SysComm.ShowConfirmMsg(this, "ログアウト", msg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							logoutProcess();
							break;
						}
					}
				});
	}

	// 基本情報インポート処理
	private void exe_BInfoImpDlg() {
		String msg = "基本情報をインポートします。\n"
				+ "よろしいでしょうか？";
		// On confirmation the network is checked first; logged-in users start the import at once,
		// while others must pass the admin password dialog, which then calls start_BInfoImpThread
		// through process_APwdNexOpr.
		SysComm.ShowConfirmMsg(this, "インポート", msg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// ネットワーク接続ステータスチェック
							if (!SysComm.isConnNetwork(MenuActivity.this)) {
								SysComm.ShowMessage(MenuActivity.this,
										"ネットワークに接続されていません", "IISM");
								// ログインステータスチェック（未ログイン時は管理者パスワードチェック）
							} else if (UserAuthParam.is_login) {
								// インポート処理呼び出し
								start_BInfoImpThread();
							} else {
								// 管理者パスワードダイアログ呼び出し
								showAdminPwdDlg(SysConst.AdmPwd_ImpBaseInfo);
							}
							break;
						}
					}
				});
	}

	// //////////////// UI関連クラス変数・クラス群 ///////////////////////

	// ログインダイアログUIクラス群定義
	public static class LoginDlg extends DialogFragment {
		/**
		 * Static and shared by every instance; set in the activity's findViews. The AlertDialog
		 * embeds this view, so the click handler and setViewData read the same fields the user
		 * typed into.
		 */
		public static View view_dlg = null;
		private Dialog this_dlg = null;
		public DialogInterface.OnClickListener dlg_listener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			try {
				// The built Dialog is kept by this fragment, so each later showing of it returns
				// this same Dialog and listener. Input is therefore reset in onResume rather than
				// at creation.
				if (this_dlg != null) {
					return this_dlg;
				}
				dlg_listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Empty ID or password, or no network, shows a message; otherwise the
							// login task starts. The negative button matches no case, so the
							// dialog only closes.
							EditText et = view_dlg
									.findViewById(R.id.edt_login_id);
							EditText et2 = view_dlg
									.findViewById(R.id.edt_login_pwd);
							String id = et.getText().toString();
							String pwd = et2.getText().toString();
							if ((id.equals("")) || (pwd.equals(""))) {
								SysComm.ShowMessage(getActivity(),
										"ID又はパスワードが入力されていません", "ログイン");
							} else {
								if (!SysComm.isConnNetwork(getActivity())) {
									SysComm.ShowMessage(getActivity(),
											"ネットワークに接続されていません", "ログイン");
								} else {
									// The cast holds because this fragment is shown only from
									// MenuActivity.
									MenuActivity act = (MenuActivity) getActivity();
									act.start_LoginThread(id, pwd);
								}
							}
							break;
						}
					}
				};
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("ログイン");
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setView(view_dlg)
						.setPositiveButton("ログイン", dlg_listener)
						.setNegativeButton("閉じる", dlg_listener);
				this_dlg = builder.create();
				return this_dlg;
			} catch (Exception ex) {
				System.out.println("DlgCreate Ex: " + ex.getMessage());
				// Logged, then rethrown unchanged so the failure still reaches the caller.
				throw ex;
			}
		}

		// コントロール初期値設定処理
		public void setViewData() {
			// Both fields are blanked each time the dialog resumes, so earlier input is not shown
			// again.
			EditText et = view_dlg.findViewById(R.id.edt_login_id);
			EditText et2 = view_dlg
					.findViewById(R.id.edt_login_pwd);
			et.setText("");
			et2.setText("");
		}

		@Override
		public void onResume() {
			super.onResume();
			// コントロール初期値設定処理
			setViewData();
		}
	}

	// AdminPwdDlg（管理者用パスワード認証ダイアログ用）UIクラス群定義
	public static class AdminPwdDlg extends DialogFragment {
		/**
		 * Inflated from the password layout in findViews; shared by every instance like the other
		 * dialogs' views.
		 */
		public static View view_dlg = null;
		private Dialog this_dlg = null;
		public DialogInterface.OnClickListener dlg_listener;
		/**
		 * Operation code to run after a correct password; the activity sets it before each show.
		 */
		public int dlg_next = 0;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			try {
				if (this_dlg != null) {
					return this_dlg;
				}

				dlg_listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							EditText et = view_dlg
									.findViewById(R.id.edt_pwd);
							String pwd = et.getText().toString();
							// 管理者用パスワード認証
							if (!SysComm.isAuthPwd(pwd, false)) {
								System.out.println("パスワードエラー");
								et.setText("");
								SysComm.ShowMessage(getActivity(),
										"パスワードが違います", "管理者用パスワード");
								// 正しい場合は次処理へ
							} else {
								// Hands the stored operation back to the activity, e.g.
								// AdmPwd_ImpBaseInfo starts the import task.
								MenuActivity act = (MenuActivity) getActivity();
								act.process_APwdNexOpr(dlg_next);
							}
							break;
						}
					}
				};
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("ログイン");
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setView(view_dlg)
						.setPositiveButton("ログイン", dlg_listener)
						.setNegativeButton("閉じる", dlg_listener);
				this_dlg = builder.create();
				return this_dlg;
			} catch (Exception ex) {
				System.out.println("DlgCreate Ex: " + ex.getMessage());
				throw ex;
			}
		}

		// コントロール初期値設定処理
		public void setViewData() {
			// The password field is emptied on every resume.
			EditText et = view_dlg.findViewById(R.id.edt_pwd);
			et.setText("");
		}

		@Override
		public void onResume() {
			super.onResume();
			// コントロール初期値設定処理
			setViewData();
		}
	}

	// 環境設定ダイアログ関連UI処理群
	public static class ConfigDlg extends DialogFragment {
		/**
		 * Inflated from the config layout in findViews; shared by every instance.
		 */
		public static View view_dlg = null;
		private Dialog this_dlg = null;
		public DialogInterface.OnClickListener dlg_listener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			try {
				if (this_dlg != null) {
					return this_dlg;
				}

				dlg_listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							System.out.print("<<<<< Config Write >>>>>>");
							EditText ets = view_dlg
									.findViewById(R.id.edt_cfgscode);
							EditText etu = view_dlg
									.findViewById(R.id.edt_cfgurl);
							String code = ets.getText().toString();
							String url = etu.getText().toString();
							// Saves the entered code and URL through SysComm; the fields are not
							// checked here, so empty strings are passed through as typed.
							SysComm.write_ConfigData(getActivity(), code, url);
							break;
						}
					}
				};
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("環境設定");
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setView(view_dlg)
						.setPositiveButton("保存", dlg_listener)
						.setNegativeButton("閉じる", dlg_listener);
				this_dlg = builder.create();
				return this_dlg;
			} catch (Exception ex) {
				System.out.println("ConfigDlg Ex: " + ex.getMessage());
				throw ex;
			}
		}

		// コントロール初期値設定処理
		public void setViewData() {
			// Fields are refilled from SysConst.S_Code and SysConst.Server_Url on each resume, so
			// they show whatever those currently hold.
			EditText ets = view_dlg.findViewById(R.id.edt_cfgscode);
			EditText etu = view_dlg.findViewById(R.id.edt_cfgurl);
			ets.setText(SysConst.S_Code);
			etu.setText(SysConst.Server_Url);
		}

		@Override
		public void onResume() {
			super.onResume();
			// コントロール初期値設定処理
			setViewData();
		}
	}

	// //////////////// Initialize関連メソッド群 ///////////////////////
	// 画面コントロール初期化処理
	private void findViews() {
		findViewById(R.id.btn_zaikoentry).setOnClickListener(this);
		findViewById(R.id.btn_zaikolist).setOnClickListener(this);
		findViewById(R.id.btn_zaikofind).setOnClickListener(this);
		findViewById(R.id.btn_end).setOnClickListener(this);
		// Dialog画面設定処理
		final LayoutInflater factory = LayoutInflater.from(this);
		// Inflated without a parent, then stored for each dialog's builder; this must run before
		// any dialog's onCreateDialog.
		AdminPwdDlg.view_dlg = factory.inflate(R.layout.dlg_pwd, null);
		ConfigDlg.view_dlg = factory.inflate(R.layout.dlg_config, null);
		LoginDlg.view_dlg = factory.inflate(R.layout.dlg_login, null);
	}

	// アプリ用データ初期処理
	private void initData() {
	}

	// アプリクローズ処理
	private void CloseActivity() {
		finish();
	}

	// //// ログイン状態表示切り替え処理群 ////////
	// メイン画面表示切り替え処理
	private void convMenuViewByLogin(boolean isLoginView) {
		// The three data buttons are enabled only when logged in; the end button is always
		// enabled.
		findViewById(R.id.btn_zaikoentry).setEnabled(isLoginView);
		findViewById(R.id.btn_zaikolist).setEnabled(isLoginView);
		findViewById(R.id.btn_zaikofind).setEnabled(isLoginView);
	}

	// メニューバー表示切り替え処理
	private void convOptionsMenuViewByLogin(Menu optMenu, boolean isLoginView) {
		optMenu.findItem(R.id.mitem_login).setEnabled(!isLoginView);
		optMenu.findItem(R.id.mitem_logout).setEnabled(isLoginView);
	}

	// //// ログイン処理関連メソッド群 //////////////////////////

	// ログインスレッド呼び出し処理
	private void start_LoginThread(String uid, String upwd) {
		// The progress dialog is shown before execute so that either callback can close it. The
		// finished callback sets the buttons from the login result and shows a toast only on
		// success.
		try {
			LoginAsTask loginThread = new LoginAsTask(this,
					new LoginAsTask.AsyncTaskCallbacks() {
						@Override
						public void onTaskFinished(boolean isLogin) {
							// プログレスダイアタログクローズ
							ClosePgsDlg();
							// メイン画面表示切り替え処理（ログイン状態反映）
							convMenuViewByLogin(isLogin);
							if (isLogin)
								SysComm.ShowToast(MenuActivity.this, "ログインしました");
						}

						@Override
						public void onTaskCancelled() {
							// プログレスダイアタログクローズ処理
							ClosePgsDlg();
						}

					});
			// プログレスダイアログ表示
			ShowPgsDlg("ログイン中", "ログインしています");
			// ログインスレッド開始処理
			loginThread.execute(uid, upwd);
		} catch (Exception ex) {
			// エラーメッセージ表示処理
			String msg = "ログイン処理失敗しました\r\nエラーメッセージ:" + ex.getMessage();
			SysComm.ShowMessage(this, "IISMエラー", msg);
		}
	}

	// ログアウト実行処理
	private void logoutProcess() {
		// The state is cleared in memory and then written to preferences, so a restart also starts
		// logged out.
		System.out.print("<<<<< クリア情報プリフィックス書込み >>>>>>");
		// ログイン状態クリア
		UserAuthParam.clear();
		// ログインせーぶ（リセット）
		UserAuthParam.write_PrefData(this);
		// ログイン状態表示切替
		convMenuViewByLogin(false);
		// The options menu picks up the new state the next time it is prepared.
		SysComm.ShowToast(this, "ログアウトしました");
	}

	// //// 基本情報インポート関連メソッド群 //////////////////////////
	// 基本インポートスレッド呼び出し処理
	private void start_BInfoImpThread() {
		try {
			// The progress dialog is shown before the import starts. Success shows a toast,
			// failure shows a message dialog, and cancellation only closes the progress dialog.
			ImpBInfoAsTask bimpThread = new ImpBInfoAsTask(this,
					new ImpBInfoAsTask.AsyncTaskCallbacks() {
						@Override
						public void onTaskFinished(boolean isSuccess) {
							// プログレスダイアタログクローズ
							ClosePgsDlg();
							// インポート結果メッセージ表示処理
							if (isSuccess) {
								SysComm.ShowToast(MenuActivity.this,
										"基本情報インポート処理完了しました。");
							} else {
								SysComm.ShowMessage(MenuActivity.this, "IISM",
										"基本情報インポート処理失敗しました。");
							}
						}

						@Override
						public void onTaskCancelled() {
							// プログレスダイアタログクローズ
							ClosePgsDlg();
						}

					});
			// プログレスダイアログ表示
			ShowPgsDlg("インポート中", "基本情報データをインポートしています");
			// インポートスレッド開始処理
			bimpThread.execute();
		} catch (Exception ex) {
			// エラーメッセージ表示処理
			String msg = "基本情報インポート処理失敗しました\r\nエラーメッセージ:"
					+ ex.getMessage();
			// Exceptions from creating or starting the import task are shown as a message.
			SysComm.ShowMessage(this, "IISMエラー", msg);
		}
	}

	// //// プログレースダイアログ関連メソッド群 ////////////////////////
	// プログレスダイアログ表示処理
	private void ShowPgsDlg(String title, String msg) {
		// Each call replaces pgsDlg, so ClosePgsDlg only acts on the most recently shown progress
		// dialog.
		pgsDlg = new ProgressDialog(this);
		SysComm.ShowProgressDlg(pgsDlg, title, msg);
	}

	// プログレスダイアログ表示クローズ処理
	private void ClosePgsDlg() {
		// Called from both task callbacks and from onDestroy.
		SysComm.CloseProgressDlg(pgsDlg);
	}
}
