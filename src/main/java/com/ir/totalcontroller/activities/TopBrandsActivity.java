/*
 * Serves as both a brand picker and a launch router. onCreate counts launches in shared
 * preferences and initialises IR through IrController; on an LG device where that fails, it falls
 * back to the LG IRBlaster SDK, whose ready callback rebuilds stored codesets and then either
 * prompts to add a remote or opens the remote control screen. Otherwise the user picks from a
 * fixed top-brands list, or types into a search box that swaps in a filtered list of all brands
 * fetched by GetBrandsTask. That fetch is requested again when Wi-Fi connects if no list has
 * arrived yet. The launch counter also decides when a feedback dialog appears, and its answers are
 * kept in the same preferences.
 */
package com.ir.totalcontroller.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.ir.totalcontroller.IrController;
import com.ir.totalcontroller.R;
import com.ir.totalcontroller.TotalControllerConstants;
import com.ir.totalcontroller.adapters.AllBrandsWithFilterAdapter;
import com.ir.totalcontroller.db.DatabaseHelper;
import com.ir.totalcontroller.tasks.GetBrandsTask;
import com.ir.totalcontroller.tasks.SendFeedbackTask;
import com.ir.totalcontroller.types.ButtonsInfo;
import com.ir.totalcontroller.types.CodesetInfo;
import com.ir.totalcontroller.utils.ConnectionReceiver;
import com.ir.totalcontroller.utils.GoogleAnalyticsTracker;
import com.ir.totalcontroller.utils.HelperDialogs;
import com.ir.totalcontroller.utils.Loader;
import com.ir.totalcontroller.utils.NetworkConnection;
import com.lge.hardware.IRBlaster.Device;
import com.lge.hardware.IRBlaster.IRBlaster;
import com.lge.hardware.IRBlaster.IRBlasterCallback;
import com.lge.hardware.IRBlaster.IRFunction;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

/**
 * Top brands search is main activity of the application. Here user can search
 * a brand, view list of all the brands, and he can select a brand
 * from top brands defined in resources
 */
public class TopBrandsActivity extends TCActivity implements TotalControllerConstants,
OnTouchListener, TextWatcher, OnItemClickListener {
	/**
	 * Progress dialog shown while the brand fetch or a feedback send runs; each task's
	 * onPostExecute dismisses it, and onDestroy dismisses it if it is still up.
	 */
	private Loader loader;
	/**
	 * Full brand list from the last successful fetch; null until then.
	 */
	private ArrayList<String> listBrands;
	/**
	 * Set only when a fetch returns a non-null list; while it is false, each Wi-Fi connect
	 * broadcast starts another fetch.
	 */
	private boolean flagAllSet = false;
	private SharedPreferences prefs;
	private EditText editTextSearch;
	private ListView listViewSearchResults;
	private AllBrandsWithFilterAdapter adapterSearchResults;
	/**
	 * Cleared in onPostExecute so that onDestroy cancels only a fetch that is still pending.
	 */
	private GetBrandsTask taskGetBrands;
	private String brand;
	private ListView listViewTopBrands;
	private boolean showFeedback = false;
	private IrController irController;
	private IRBlaster irLGE;
	/**
	 * Set in the ready callback just after IRisReady posts its work, so the posted check normally
	 * sees true. IRisReady calls made from onResume before the callback find it false and skip the
	 * add-remote prompt.
	 */
	private boolean irLGEReady = false;
	/**
	 * Created with the activity, so posted runnables run on the main looper alongside the
	 * lifecycle callbacks.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Result of the last successful getDevices call; it keeps its old value, or null, when that
	 * call throws.
	 */
	private Device[] listIRDevices;
	public IRBlasterCallback mIrBlasterReadyCallback = new IRBlasterCallback() {

		@Override
		public void IRBlasterReady() {
			TopBrandsActivity.this.IRisReady();
			irLGEReady = true;
		}

		@Override
		public void newDeviceId(int id) {
		}
	};
	private Dialog dialogAddRemote;
	private boolean isAddDialogShowing = false;
	/**
	 * Set just before handing off, so that onResume and IRisReady never start the remote control
	 * screen a second time.
	 */
	private boolean isRemoteControlActivityCalled = false;
	/**
	 * A new receiver is created on each onResume and unregistered in onPause.
	 */
	private ConnectionReceiver connectionReceiver;
	@Override
	@SuppressLint("InlinedApi") 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());

		setContentView(R.layout.activity_top_brands);

		loader = new Loader(this);

		setTitle(R.string.top_brands);

		prefs = getSharedPreferences(TC_PREFS,
				Context.MODE_PRIVATE);
		// Launch counter: the first run stores 1. commit writes synchronously, so showFeedback at
		// the end of onCreate already reads the new count.
		Editor editor = prefs.edit();
		int numberOfStarts = prefs.getInt("Start", 0) + 1;
		editor.putInt("Start", numberOfStarts);
		editor.commit();

		irController = new IrController(this);
		boolean noIR = false;

		// The LG SDK is tried only when the generic IR init fails and the manufacturer string
		// matches LGE or LG.
		if (!irController.irInit()) {
			if (Build.MANUFACTURER.equalsIgnoreCase("LGE")
					|| Build.MANUFACTURER.equalsIgnoreCase("LG")) {

				irLGE = IRBlaster.getIRBlaster(this, mIrBlasterReadyCallback);
				if (irLGE == null) {
					// Stop here, because this device probably doesn't support
					// SDK, which won't work for this app's functionalities
					noIR = true;
					HelperDialogs.noIRDialog(this).show();
				}

			}
		}
		// Saved codesets skip this screen, except when opened from the new-remote notification,
		// when the no-IR dialog is up or when the LG SDK is in use. In the LG case IRisReady
		// decides whether to launch the remote control screen.
		if (!getIntent().getBooleanExtra(EXTRA_NEW_REMOTE, false)) {
			if ((irLGE == null) && !noIR) {
				// if control is opened from new remote notification skip the
				// check
				getCodesetsFromDB();
			}
		}

		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		editTextSearch.addTextChangedListener(this);
		editTextSearch.setHint(R.string.hint_search_brand);

		listViewSearchResults = (ListView) findViewById(R.id.listViewSearchResults);
		listViewSearchResults.setOnItemClickListener(this);
		listViewSearchResults.setOnTouchListener(this);

		listViewTopBrands = (ListView) findViewById(R.id.listViewTopBrands);
		listViewTopBrands.setOnTouchListener(this);

		// The no-connection dialog only informs the user; the fetch below is still attempted.
		if (!NetworkConnection.haveNetworkConnection(this)) {
			HelperDialogs.showNoConnectionDialog(this);
		}
		loadTopBrands();

		getBrands();

		super.showMenuIcon();

		// showFeedback also resends any stored unsent answer as a side effect, even when it
		// returns false.
		if (showFeedback())
			feedbackDialog();
	}

	/**
	 * Each pass deletes the stored LGE codesets and reloads the SDK device list, so the saved LGE
	 * entries always mirror the SDK. The work is posted to mHandler rather than run inline.
	 */
	private void IRisReady() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				DatabaseHelper db = new DatabaseHelper(TopBrandsActivity.this);
				db.deleteAllLGECodesets();
				db.close();
				getIRDevices();

				// Only the first device's key functions decide the branch. For example, devices [A
				// with no functions, B with 5] take the prompt branch and nothing is saved.
				if ((listIRDevices == null) || listIRDevices.length == 0
						|| listIRDevices[0].KeyFunctions == null
						|| listIRDevices[0].KeyFunctions.size() == 0) {

					if (irLGEReady) {

						if (IRBlaster.isSdkSupported(TopBrandsActivity.this)) {
							askForNewRemoteControl();
						}
					}

				} else {

					saveLGERemotes();
					// A pass already queued can run after the activity has started finishing,
					// hence this check.
					if (!isFinishing() && !isRemoteControlActivityCalled) {
						startRemoteControlActivity();
					}
				}

			}
		};
		mHandler.post(r);
	}

	private void getIRDevices() {
		try {
			// Any of the caught exceptions leaves listIRDevices unchanged; a null list then takes
			// the prompt branch in IRisReady.
			listIRDevices = irLGE.getDevices();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each SDK device with a key function list becomes one codeset with an empty codeset number.
	 * Each button keeps the SDK function Id in its frequency field and a one-element code array.
	 */
	private void saveLGERemotes() {
		// Each device opens and closes its own DatabaseHelper for its insert.
		for (Device remote : listIRDevices) {
			CodesetInfo codesetInfo = new CodesetInfo();
			codesetInfo.lgeId = remote.Id;
			codesetInfo.brand = remote.Brand;
			codesetInfo.deviceType = remote.DeviceTypeName;
			codesetInfo.name = remote.Name;
			codesetInfo.codesetNumber = "";
			ArrayList<ButtonsInfo> listButtons = new ArrayList<ButtonsInfo>();
			List<IRFunction> listFunctions = remote.KeyFunctions;
			if (listFunctions == null) {
				// A device with no key function list has nothing to save.
				continue;
			}

			for (IRFunction button : listFunctions) {
				ButtonsInfo buttonInfo = new ButtonsInfo();
				buttonInfo.buttonLabel = button.Name;
				buttonInfo.frequency = button.Id;
				buttonInfo.code = new int[1];
				listButtons.add(buttonInfo);
			}
			// The button list is serialised into the codeset's stored JSON string before the
			// insert.
			codesetInfo.jsonAsString = codesetInfo.newJSON(listButtons);

			DatabaseHelper db = new DatabaseHelper(TopBrandsActivity.this);
			db.createCodeset(codesetInfo);
			db.close();

		}
	}

	/**
	 * The dialog is built once and reused. isAddDialogShowing stops onResume from re-running
	 * IRisReady while the prompt is up; cancelling it clears the flag too. "Yes" hands off to the
	 * SDK's add-device flow, and "No" closes the app screen.
	 */
	private void askForNewRemoteControl() {
		if (dialogAddRemote == null) {
			dialogAddRemote = new Dialog(this);
			dialogAddRemote.setCancelable(true);
			dialogAddRemote.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogAddRemote.setContentView(R.layout.dialog_add_lge_remote);
			dialogAddRemote.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					isAddDialogShowing = false;
				}
			});

			dialogAddRemote.findViewById(R.id.buttonYes).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogAddRemote.dismiss();
							isAddDialogShowing = false;
							// Once the SDK's add flow returns, onResume runs IRisReady again
							// because the flag is clear, and that pass picks up the new device.
							irLGE.addDevice();

						}
					});

			dialogAddRemote.findViewById(R.id.buttonNo).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogAddRemote.dismiss();
							isAddDialogShowing = false;
							finish();

						}
					});

		}
		if (!dialogAddRemote.isShowing()) {
			dialogAddRemote.show();
		}
		// Set even when the dialog was already showing, so repeated calls keep onResume from
		// re-entering IRisReady.
		isAddDialogShowing = true;
	}

	/*
	 * Get brands list
	 */
	private void getBrands() {
		taskGetBrands = new GetBrandsTask() {
			@Override
			protected void onPostExecute(ArrayList<String> result) {
				// A null result leaves flagAllSet false so that the connectivity receiver retries.
				// The loader is dismissed in either case.
				taskGetBrands = null;
				if (result != null) {
					listBrands = result;
					flagAllSet = true;
					loadLists();
				}
				if (loader != null && loader.isShowing()) {
					try {
						loader.dismiss();
					} catch (Exception e) {
					}
				}
			}

		};

		// The loader is shown only while the activity is not finishing; exceptions from show are
		// swallowed so the fetch still runs.
		if (loader != null && !isFinishing() && !loader.isShowing()) {
			try {
				loader.show();
			} catch (Exception e) {
			}
		}
		taskGetBrands.execute();
	}

	/*
	 * Load list with brands
	 */
	private void loadLists() {
		// A new adapter over the full list replaces the old one. The current search text is then
		// reapplied, so a query typed before the fetch ended is filtered at once.
		adapterSearchResults = new AllBrandsWithFilterAdapter(TopBrandsActivity.this,
				listBrands, true);
		listViewSearchResults.setAdapter(adapterSearchResults);

		if (editTextSearch != null) {
			filterBrands(editTextSearch.getText().toString());
		}
	}

	/*
	 * Load top brands list
	 */
	private void loadTopBrands() {
		// Final so the click listener indexes the same array the adapter shows; a row position
		// maps straight to the brand.
		final String[] topBrands = getResources().getStringArray(
				R.array.topBrands);

		ArrayAdapter<String> adapterTopBrands = new ArrayAdapter<String>(this,
				R.layout.list_item, R.id.textView, topBrands);
		listViewTopBrands.setAdapter(adapterTopBrands);

		listViewTopBrands.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				brand = topBrands[pos];
				GoogleAnalyticsTracker.trackEvent(TopBrandsActivity.this,
						"ui_action", "brand_search_press",
						brand + "_button", null);
				Intent intentDevices = new Intent(TopBrandsActivity.this,
						DevicesActivity.class);
				intentDevices.putExtra(EXTRA_BRAND, brand);
				startActivity(intentDevices);
				overridePendingTransition(R.anim.in_new_activity,
						R.anim.out_old_activity);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalyticsTracker.trackScreen(this, STATE.START);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalyticsTracker.trackScreen(this, STATE.STOP);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only a connected Wi-Fi network triggers a refetch; a mobile data connection alone does
		// not.
		connectionReceiver = new ConnectionReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (info != null && info.isConnected()) {
					State state = info.getState();

					if (state.name().equalsIgnoreCase("connected")) {
						if (!flagAllSet) {
							// request brands after the internet connection is
							// established
							getBrands();
						}
					}
				}
			}

		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);

		// Runs again on every resume while the SDK is present, unless the add prompt is up, the
		// activity is finishing or the remote control screen was already started.
		if ((irLGE != null) && !isAddDialogShowing && !isFinishing()
				&& !isRemoteControlActivityCalled) {

			IRisReady();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Failures are logged rather than thrown, for example when the receiver is not
			// registered.
			unregisterReceiver(connectionReceiver);
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}

	@Override
	protected void onDestroy() {
		// cancel(true) stops a pending fetch so that its onPostExecute does not touch this
		// destroyed activity.
		if (taskGetBrands != null) {
			taskGetBrands.cancel(true);
		}
		if (loader != null && loader.isShowing()) {
			try {
				loader.dismiss();
			} catch (Exception e) {
			}
		}
		// Releases the SDK connection obtained in onCreate.
		if (irLGE != null) {
			irLGE.close();
		}

		super.onDestroy();
	}

	/*
	 * If user has saved codesets start the main control activity
	 */
	private void getCodesetsFromDB() {
		DatabaseHelper db = new DatabaseHelper(this);
		List<CodesetInfo> codesetsList = db.getAllCodesets();
		// The database is closed on both branches, and on the first branch before the hand-off,
		// which calls finish.
		if (codesetsList.size() > 0) {
			db.close();
			startRemoteControlActivity();
		} else {
			db.close();
		}
	}

	private void startRemoteControlActivity() {

		// The flag is set first so that a posted IRisReady pass or a resume already in flight sees
		// it.
		isRemoteControlActivityCalled = true;
		Intent remoteControl = new Intent(TopBrandsActivity.this,
				RemoteControlActivity2.class);
		startActivity(remoteControl);

		overridePendingTransition(R.anim.in_new_activity,
				R.anim.out_old_activity);
		// finish removes this screen, so Back from the remote control screen does not return here.
		finish();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching either list hides the soft keyboard.
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (keyboard != null) {
			View focusedView = getCurrentFocus();
			if (focusedView != null) {
				keyboard.hideSoftInputFromWindow(focusedView.getWindowToken(),
						0);
			}
		}
		// Returns false so the list still receives the event for scrolling and item clicks.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		filterBrands(s.toString());
	}

	private void filterBrands(String query) {
		// A whitespace-only query, such as two spaces, trims to empty and brings back the top
		// brands. Before the first fetch arrives the adapter is null, so the search list shows
		// empty until loadLists applies the filter.
		if (query.trim().length() > 0) {
			listViewTopBrands.setVisibility(View.GONE);
			listViewSearchResults.setVisibility(View.VISIBLE);
			if (adapterSearchResults != null) {
				adapterSearchResults.getFilter().filter(query);
			}
		} else {
			listViewTopBrands.setVisibility(View.VISIBLE);
			listViewSearchResults.setVisibility(View.GONE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onItemClick(AdapterView<?> adView, View v, int pos, long id) {
		// The brand comes from the clicked row's tag rather than from the position, so no position
		// mapping is needed for the filtered list.
		brand = (String) v.getTag();
		GoogleAnalyticsTracker.trackEvent(TopBrandsActivity.this, "ui_action",
				"brand_search_press", brand + "_button", null);
		Intent intentDevices = new Intent(TopBrandsActivity.this,
				DevicesActivity.class);
		intentDevices.putExtra(EXTRA_BRAND, brand);
		startActivity(intentDevices);
		overridePendingTransition(R.anim.in_new_activity,
				R.anim.out_old_activity);
	}

	public void onAllBrandsClick(View v) {
		Intent intent = new Intent(TopBrandsActivity.this,
				AllBrandsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_new_activity,
				R.anim.out_old_activity);
	}

	@SuppressLint("InlinedApi") 
	private void feedbackDialog() {

		// The child views are looked up only after show, because an AlertDialog installs its
		// content when shown. If the activity is finishing the dialog is not shown and lookups may
		// yield null, which the checks below allow for.
		AlertDialog.Builder builder = new Builder(this);
		View feedbackView = View.inflate(this, R.layout.dialog_feedback, null);
		builder.setView(feedbackView);
		builder.setCancelable(true);

		final AlertDialog dialog = builder.create();
		if (!isFinishing() && dialog != null) {
			dialog.show();
		}

		final EditText editTextFeedback = (EditText) dialog
				.findViewById(R.id.editTextFeedback);

		LinearLayout layoutYes = (LinearLayout) dialog
				.findViewById(R.id.layoutYes);
		final ImageView imageViewYes = (ImageView) dialog
				.findViewById(R.id.imageViewYes);

		LinearLayout layoutNo = (LinearLayout) dialog
				.findViewById(R.id.layoutNo);
		final ImageView imageViewNo = (ImageView) dialog
				.findViewById(R.id.imageViewNo);

		Button buttonSend = (Button) dialog.findViewById(R.id.buttonSend);
		Button buttonAskLater = (Button) dialog
				.findViewById(R.id.buttonAskLater);
		Button buttonNeverAsk = (Button) dialog
				.findViewById(R.id.buttonNeverAsk);

		if (layoutYes != null) {
			layoutYes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imageViewYes.setImageResource(R.drawable.checked_radio_button);
					imageViewNo.setImageResource(R.drawable.unchecked_radio_button);
					editTextFeedback.setVisibility(View.GONE);
					// isYesChecked starts true, so pressing Send without choosing reports the app
					// as useful.
					isYesChecked = true;
				}
			});
		}

		if (layoutNo != null) {
			layoutNo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imageViewYes
					.setImageResource(R.drawable.unchecked_radio_button);
					imageViewNo.setImageResource(R.drawable.checked_radio_button);
					editTextFeedback.setVisibility(View.VISIBLE);
					isYesChecked = false;
				}
			});
		}

		if (buttonSend != null) {
			buttonSend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The answer is sent as "1" for useful and "0" otherwise.
					String isUseful = "0";
					if (isYesChecked) {
						isUseful = "1";
					}
					String comment = editTextFeedback.getText().toString();

					sendFeedback(isUseful, comment);
					if (dialog != null) {
						dialog.dismiss();
					}
					GoogleAnalyticsTracker.trackEvent(TopBrandsActivity.this,
							"ui_action", "button_press", "send_button",
							null);
				}
			});
		}

		if (buttonAskLater != null) {
			buttonAskLater.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Editor editor = prefs.edit();
					// With this flag set, showFeedback offers the dialog again on every tenth
					// launch.
					editor.putBoolean(TC_FEEDBACK_LATER, true);
					editor.commit();
					if (dialog != null) {
						dialog.dismiss();
					}
					GoogleAnalyticsTracker.trackEvent(TopBrandsActivity.this,
							"ui_action", "button_press",
							"ask_later_button", null);
				}
			});
		}

		if (buttonNeverAsk != null) {
			buttonNeverAsk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Editor editor = prefs.edit();
					editor.putBoolean(TC_FEEDBACK_NEVER, true);
					editor.commit();
					if (dialog != null) {
						dialog.dismiss();
					}
					GoogleAnalyticsTracker.trackEvent(TopBrandsActivity.this,
							"ui_action", "button_press",
							"never_later_button", null);
				}
			});
		}
		// Cancelling the dialog counts as ask later.
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Editor editor = prefs.edit();
				editor.putBoolean(TC_FEEDBACK_LATER, true);
				editor.commit();

			}
		});

	}

	private void sendFeedback(String isUseful, String comment) {
		SendFeedbackTask sendFeedbackTask = new SendFeedbackTask(
				TopBrandsActivity.this) {

			@Override
			protected void onPostExecute(Boolean sent) {
				// Only a successful send removes the pending answer kept under these keys, so
				// showFeedback stops resending it.
				if (sent) {
					Editor editor = prefs.edit();
					editor.remove(IS_USEFUL_PARAM);
					editor.remove(COMMENT_PARAM);
					editor.commit();
				}
				if (loader != null && loader.isShowing()) {
					try {
						loader.dismiss();
					} catch (Exception e) {
					}
				}
			}

		};

		if (loader != null && !isFinishing() && !loader.isShowing()) {
			try {
				loader.show();
			} catch (Exception e) {
			}
		}
		sendFeedbackTask.execute(isUseful, comment);
		// Marked as sent right after the task starts, whatever its result, so the dialog is not
		// offered again; a failed send stays pending and is retried on a later launch.
		Editor editor = prefs.edit();
		editor.putBoolean(TC_FEEDBACK_SENT, true);
		editor.commit();
	}

	private boolean isYesChecked = true;

	/**
	 * Checks in this order: resend any pending answer, block if the user chose never or already
	 * sent, allow on multiples of ten if the user chose later, otherwise allow only the tenth
	 * launch. Example: ask later chosen at launch 10 gives prompts at 20 and 30; without it, only
	 * launch 10 prompts.
	 */
	private boolean showFeedback() {
		String isUseful = prefs.getString(IS_USEFUL_PARAM, null);
		if (isUseful != null) {
			String comment = prefs.getString(COMMENT_PARAM, "");
			sendFeedback(isUseful, comment);
		}

		if (prefs.getBoolean(TC_FEEDBACK_NEVER, false)
				|| prefs.getBoolean(TC_FEEDBACK_SENT, false)) {
			return false;
		}

		if (prefs.getBoolean(TC_FEEDBACK_LATER, false)) {
			int numberOfStarts = prefs.getInt("Start", 0);
			if (numberOfStarts % 10 == 0) {
				return true;
			}
		}

		return (prefs.getInt("Start", 0) == 10);
	}
}
