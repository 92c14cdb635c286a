package cl.dorvalix.android.izit.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.DeleteWhisperTask;
import cl.dorvalix.android.izit.download.NewWhisperTask;
import cl.dorvalix.android.izit.download.WhisperArrivalViewCheckTask;
import cl.dorvalix.android.izit.download.WhisperMarkAsReadTask;
import cl.dorvalix.android.izit.download.WhispersFromLocalStorageTask;
import cl.dorvalix.android.izit.download.WhispersFromServerTask;
import cl.dorvalix.android.izit.download.WhispersSaveToLocalStorageTask;
import cl.dorvalix.android.izit.ui.MainActivity;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;
import cl.dorvalix.android.izit.ui.adapter.WhispersAdapter;
import cl.dorvalix.android.izit.ui.customview.EmptyViewRecyclerView;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;
import cl.dorvalix.android.izit.utils.Utils;

import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WhisperTabFragment extends Fragment
		implements SwipeRefreshLayout.OnRefreshListener {

	public interface FirebaseDynamicLinkListener {
		void localWhispersLoaded();

		void serverWhispersLoaded();
	}

	public interface WhisperUnreadListener {
		void setWhisperUnreadCount(int unReadCount);

		void onWhisperRead();
	}

	public interface WhisperListWalkthroughListener {
		boolean isWhisperListWalkthroughActive();

		void updateWhisperListWalkthroughFlag();

		void showWhisperListWalkthrough(Rect rect);

		void hideWhisperListWalkthrough();
	}

	private static final String ARG_WHISPERS = "arg_whisper_type";

	public static final String ACTION_WHISPER_ACCEPTED    = "action_whisper_accepted";
	public static final String ACTION_PUSH_NOTIFICATION   = "action_push_notification";
	public static final int    WHISPER_NOT_ACCEPTED       = 1;
	public static final int    WHISPER_ACCEPTED           = 2;
	private             int    whisperType                = WHISPER_NOT_ACCEPTED;

	private MainActivity                    mActivity;
	private SwipeRefreshLayout              mSwipeRefreshLayout;
	private EmptyViewRecyclerView           mRecyclerView;
	private WhispersFromLocalStorageTask    whispersTask;
	private TextView                        txtNoWhispers, txtNoInternet, txtNewWhispers;
	private WhispersAdapter                 adapter;
	private LinearLayoutManager             mLayoutManager;
	private ActionMode                      mActionMode;
	private WhisperUnreadListener           listener;
	private WhisperListWalkthroughListener  walkthroughListener;
	private NewWhisperTask                  newWhispersTask;
	private ScheduledFuture                 updateFuture;
	private ScheduledExecutorService        updateExecutor;
	private FirebaseDynamicLinkListener     firebaseDynamicLinkListener;

	public static WhisperTabFragment newInstance(int whisperType) {
		Bundle args = new Bundle();
		args.putInt(ARG_WHISPERS, whisperType);
		WhisperTabFragment fragment = new WhisperTabFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (MainActivity) context;
		listener = (WhisperUnreadListener) context;
		walkthroughListener = (WhisperListWalkthroughListener) context;
		firebaseDynamicLinkListener = (FirebaseDynamicLinkListener) context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
		listener = (WhisperUnreadListener) activity;
		walkthroughListener = (WhisperListWalkthroughListener) activity;
		firebaseDynamicLinkListener = (FirebaseDynamicLinkListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments != null) {
			whisperType = arguments.getInt(ARG_WHISPERS);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_PUSH_NOTIFICATION);
		intentFilter.addAction(ACTION_WHISPER_ACCEPTED);
		// Registered here and unregistered in onDestroy, so the receiver outlives the view between
		// onDestroyView and onCreateView; onReceive therefore checks isAdded before touching the
		// UI.
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_whispers_tab, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		mRecyclerView = view.findViewById(R.id.recyclerView);
		txtNoWhispers = view.findViewById(R.id.txtNoWhispers);
		txtNoInternet = view.findViewById(R.id.txtNoInternet);
		txtNewWhispers = view.findViewById(R.id.txtNewWhispers);

		// setElevation exists only from API 21, so older devices get a background with a drawn
		// border in place of the shadow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			txtNewWhispers.setBackgroundResource(R.drawable.new_whisper_background);
			txtNewWhispers.setElevation(8);
		} else {
			txtNewWhispers.setBackgroundResource(R.drawable.new_whisper_background_with_border);
		}
		txtNewWhispers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden before scrolling so the banner does not stay visible once the top is
				// reached.
				txtNewWhispers.setVisibility(View.INVISIBLE);
				mRecyclerView.smoothScrollToPosition(0);
			}
		});

		txtNoWhispers.setText(getString(whisperType == WHISPER_NOT_ACCEPTED ?
				R.string.whisper_empty : R.string.whisper_accepted_empty));

		mSwipeRefreshLayout.setOnRefreshListener(this);

		mRecyclerView.setHasFixedSize(true);
		RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
		// disable change animations for row updates
		if (animator != null && animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadWhispersFromLocalDatabase();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((mActivity == null) || (mActivity.isFinishing()) || (mActivity.isDestroyed())
					|| (!isAdded())) {
				return;
			}
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals(ACTION_PUSH_NOTIFICATION)) {
				loadNewWhispers();
			} else if (action.equals(ACTION_WHISPER_ACCEPTED)) {
				handleAcceptedWhispers(intent);
			}
		}
	};

	/**
	 * Local storage is shown first, then the server copy replaces it when a network exists. With
	 * no network and no local rows, only the no-internet label is shown.
	 */
	private void loadWhispersFromLocalDatabase() {
		// load local whispers from storage
		showProgress();
		whispersTask = new WhispersFromLocalStorageTask(new WhispersFromLocalStorageTask.OnCompletionListener() {
			@Override
			public void onSuccess(List<cl.dorvalix.android.izit.object.inbox.Whispers> whispers) {
				if (!isFragmentAlive()) {
					return;
				}

				if (whispers == null || whispers.size() == 0) {
					// no whispers in local storage, proceed toward network check
					if (Utils.isNetworkStatusAvailable(mActivity)) {
						// network is available, no need to display internet label
						txtNoInternet.setVisibility(View.GONE);
						// load whispers from server
						loadWhispersFromServer();
					} else {
						// no internet available, show internet label
						txtNoInternet.setVisibility(View.VISIBLE);
						// hide the progress indicator
						hideProgress();
					}
				} else {
					// whispers found locally, display them
					hideProgress();
					displayList(whispers);
					// Dynamic-link callbacks fire only for the inbox tab, never for the accepted
					// tab.
					if (firebaseDynamicLinkListener != null && whisperType == WHISPER_NOT_ACCEPTED) {
						firebaseDynamicLinkListener.localWhispersLoaded();
					}
					if (Utils.isNetworkStatusAvailable(mActivity)) {
						// network is available, now load whispers from server
						loadWhispersFromServer();
					} else {
						// no internet available, check walkthrough on the local list
						if (whisperType == WHISPER_NOT_ACCEPTED) {
							checkForWalkthrough();
						}
					}
				}
			}

			@Override
			public void onFail() {
				if (!isFragmentAlive()) {
					return;
				}
				// check whether network is available or not
				if (Utils.isNetworkStatusAvailable(mActivity)) {
					// network is available, no need to show internet label
					txtNoInternet.setVisibility(View.GONE);
					// load whispers from server
					loadWhispersFromServer();
				} else {
					// no internet available, show internet label
					txtNoInternet.setVisibility(View.VISIBLE);
					// hide the progress indicator
					hideProgress();
				}
			}
		}, whisperType);
		whispersTask.execute(mActivity);
	}

	private void loadWhispersFromServer() {
		if (!isFragmentAlive()) {
			return;
		}

		// load whispers from server
		WhispersFromServerTask task = new WhispersFromServerTask(whisperType,
				new WhispersFromServerTask.OnCompletionListener() {
					@Override
					public void onSuccess(final List<cl.dorvalix.android.izit.object.inbox.Whispers> whispers) {
						if (!isFragmentAlive()) {
							return;
						}

						// display whispers, after the arrival check has taken the rows shown before
						hideProgress();
						checkIfNewWhispersViewShouldBeShown(whispers);
						displayList(whispers);
						if (firebaseDynamicLinkListener != null &&
								whisperType == WHISPER_NOT_ACCEPTED) {
							firebaseDynamicLinkListener.serverWhispersLoaded();
						}

						if (whisperType == WHISPER_NOT_ACCEPTED) {
							checkForWalkthrough();
						}
					}

					@Override
					public void onFail() {
						if (!isFragmentAlive()) {
							return;
						}

						hideProgress();
					}
				});
		task.execute(mActivity);
	}

	/**
	 * The arrival diff is run only on server results, comparing them with the rows already shown.
	 */
	private void checkIfNewWhispersViewShouldBeShown(final List<cl.dorvalix.android.izit.object.inbox.Whispers> whispers) {
		if (!isFragmentAlive() || adapter == null) {
			return;
		}

		// in order to detect new whispers count, a diff check is required on server whisper objects
		// this should be done only when whispers are displayed from server, not from local database
		(new WhisperArrivalViewCheckTask(adapter.getWhisperList(), whispers,
				new WhisperArrivalViewCheckTask.OnCompletionListener() {
					@Override
					public void onComplete(final List<cl.dorvalix.android.izit.object.inbox.Whispers> whispers, boolean newWhispersFound) {
						if (!isFragmentAlive()) {
							return;
						}

						// display whispers on the list
						displayList(whispers);

						// if new whispers found, update the view
						if (newWhispersFound && getFirstVisibleItem() != 0) {
							txtNewWhispers.setVisibility(View.VISIBLE);
						}
					}
				})).execute();
	}

	/**
	 * The first call on a list view creates the layout manager and adapter and starts the row
	 * timer; later calls only swap in the new list.
	 */
	private void displayList(List<cl.dorvalix.android.izit.object.inbox.Whispers> whispers) {
		if (adapter == null || mRecyclerView.getAdapter() != adapter) {
			// layout manager
			mLayoutManager = new LinearLayoutManager(mActivity);
			mRecyclerView.setLayoutManager(mLayoutManager);

			// initialize whisper list adapter
			adapter = new WhispersAdapter(mActivity, whispers, whisperType);
			adapter.setListener(new WhispersAdapter.OnItemClickListener() {
				@Override
				public void itemClick(View view, int position) {
					handleItemClick(view, position);
				}

				@Override
				public void itemLongClick(int position) {
					onListItemSelect(position);
				}
			});

			mRecyclerView.setAdapter(adapter);
			mRecyclerView.setEmptyView(txtNoWhispers);

			// start timer that refreshes the visible rows
			startTimers();
		} else {
			adapter.updateWhisperList(whispers);
		}
		if (whisperType == WHISPER_NOT_ACCEPTED) {
			// Counted from the adapter's list after the update, not from the argument.
			updateUnreadWhisperCount(adapter.getWhisperList());
		}
	}

	/**
	 * Returns -1 on the accepted tab or before the adapter exists.
	 */
	public int getWhisperPositionFromId(final String toBeRespondedWhisperId) {
		if (whisperType != WHISPER_ACCEPTED && adapter != null) {
			return adapter.getWhisperPositionFromId(toBeRespondedWhisperId);
		} else {
			return -1;
		}
	}

	public void scrollWhisperToTopByPosition(final int position) {
		scrollWhisperToTop(position);
	}

	public void openWhisperDetailByPosition(final int position) {

		if (adapter == null) {
			return;
		}
		// A null or empty payload opens nothing.
		String data = adapter.getWhisperByPosition(position);
		if (data == null) {
			return;
		}
		if (data.equals("")) {
			return;
		}
		if (mActivity == null) {
			return;
		}
		Intent i = new Intent(mActivity, WhisperDetail.class);
		i.putExtra("DATA", data);
		i.putExtra("POSITION", position);
		i.putExtra("DETAIL_TO_HOME", "OneSignalPopup");
		// Uses the same request code as a normal row tap.
		mActivity.startActivityForResult(i, MainActivity.REQUEST_WHISPER_DETAIL);
	}

	private void checkForWalkthrough() {
		if (getActivity() == null) {
			return;
		}

		if (SaveVariablesUtils.isWalkthroughShown(getActivity())) {
			// walkthrough has already been displayed
			return;
		}

		if (mRecyclerView == null) {
			return;
		}

		if (adapter == null) {
			return;
		}

		// find the walkthrough position
		final int walkThroughPosition = adapter.getWalkthroughPosition();
		// -1 means no row qualifies for the walkthrough.
		if (walkThroughPosition == -1) {
			return;
		}

		// scroll the list to the walkthrough position
		scrollWhisperToTop(walkThroughPosition);

		// locate the appropriate list item and inform listener about it
		mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
				if (layoutManager == null) {
					return;
				}

				View listRow = layoutManager.findViewByPosition(walkThroughPosition);
				if (listRow == null) {
					return;
				}

				// the walkthrough is placed over this row's visible rect
				View rowItem = listRow.findViewById(R.id.row_item);
				if (rowItem == null) {
					return;
				}

				Rect rect = new Rect();
				rowItem.getGlobalVisibleRect(rect);

				if (walkthroughListener != null) {
					walkthroughListener.showWhisperListWalkthrough(rect);
				}
			}
		});
	}

	private void scrollWhisperToTop(int position) {
		if (mRecyclerView == null) {
			return;
		}
		LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
		if (layoutManager == null) {
			return;
		}
		try {
			// An offset of 0 puts the row's top edge at the top of the list.
			layoutManager.scrollToPositionWithOffset(position, 0);
		} catch (Exception e) {
			// ignore scrolling failures
		}
	}

	private void handleItemClick(View v, int position) {
		if (walkthroughListener != null) {
			walkthroughListener.hideWhisperListWalkthrough();
		}

		if (mActionMode == null) {
			if (adapter == null) {
				return;
			}
			String data = adapter.getWhisperByPosition(position);
			if (data == null) {
				return;
			}
			if (data.equals("")) {
				return;
			}
			if (mActivity == null) {
				return;
			}
			Intent i = new Intent(mActivity, WhisperDetail.class);
			i.putExtra("DATA", data);
			i.putExtra("POSITION", position);
			i.putExtra("DETAIL_WALKTHROUGH", walkthroughListener != null &&
					walkthroughListener.isWhisperListWalkthroughActive());
			mActivity.startActivityForResult(i, MainActivity.REQUEST_WHISPER_DETAIL);

			// Set after the detail screen is started, so the extra above still reflects the active
			// walkthrough.
			if (walkthroughListener != null) {
				// update walkthrough shown flag
				walkthroughListener.updateWhisperListWalkthroughFlag();
			}

			if (Utils.isNetworkStatusAvailable(mActivity)) {
				// detect if the click was made on an unread whisper
				if (adapter.isUnreadWhisperTapped(position)) {
					// send an event to listener as well, to decrease the count
					if (listener != null) {
						listener.onWhisperRead();
					}
				}

				// change bg of the whisper immediately
				adapter.markRowItemAsRead(v, position);

				// send request to server to mark this whisper as read
				final String whId = adapter.getWhisperId(position);
				// An id of "-1" has no server record, so no mark-as-read request is sent for it.
				// Without a network, neither the row nor the server is marked read.
				if (!whId.equalsIgnoreCase("-1")) {
					WhisperMarkAsReadTask whisperMarkAsReadTask =
							new WhisperMarkAsReadTask(whId);
					whisperMarkAsReadTask.execute(mActivity);
				}
			}
		} else {
			// While action mode is active a tap toggles selection instead of opening the detail
			// screen.
			onListItemSelect(position);
		}
	}

	/**
	 * Action mode starts with the first selected row and finishes when the count drops to 0;
	 * onDestroyActionMode then resets mActionMode to null.
	 */
	private void onListItemSelect(int position) {
		adapter.toggleSelection(position);
		boolean hasCheckedItems = adapter.getSelectedCount() > 0;

		if (hasCheckedItems && mActionMode == null) {
			// there are some selected items, start the actionMode
			mActionMode = mActivity.toolbar.startActionMode(new ActionModeCallback());
		} else if (!hasCheckedItems && mActionMode != null) {
			// there no selected items, finish the actionMode
			mActionMode.finish();
		}

		if (mActionMode != null) {
			// set action mode title on item selection
			mActionMode.setTitle(getString(R.string.whisper_action_mode_title,
					adapter.getSelectedCount()));
		}
	}

	@Override
	public void onRefresh() {
		// Without a network the spinner started by the swipe has to be stopped here, since no
		// request will stop it.
		if (!Utils.isNetworkStatusAvailable(mActivity)) {
			mActivity.showSnack("No internet, please check the Wi-Fi or 3G connection.", Snackbar.LENGTH_LONG);
			hideProgress();
		} else {
			loadWhispersFromServer();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the tab ends any selection; showing the inbox again retries the walkthrough.
		if (hidden) {
			if (mActionMode != null) {
				mActionMode.finish();
			}
		} else {
			if (whisperType == WHISPER_NOT_ACCEPTED) {
				checkForWalkthrough();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The action mode and the row timer both refer to the list and are stopped together with
		// the view.
		super.onDestroyView();

		if (mActionMode != null) {
			mActionMode.finish();
		}

		// stop the row refresh timer
		stopTimers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDetach() {
		if (whispersTask != null) {
			whispersTask.cancel(true);
		}
		if (newWhispersTask != null) {
			newWhispersTask.cancel(true);
		}

		super.onDetach();
	}

	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.context_menu_whisper_list, menu);
			changeTabsVisibility(View.GONE);
			mSwipeRefreshLayout.setEnabled(false);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_delete:
					if (Utils.isNetworkStatusAvailable(mActivity)) {
						// The selection must be read and handed to performDelete before
						// mode.finish(), since finishing runs onDestroyActionMode, which clears
						// the adapter selection.
						final SparseBooleanArray selected = adapter.getSelectedIds();
						performDelete(selected);
						mode.finish();
					} else {
						// Without a network, the mode stays open so the selection is kept.
						mActivity.showSnack("No internet, please check the Wi-Fi or 3G connection.", Snackbar.LENGTH_INDEFINITE);
					}
					return true;

				default:
					return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			changeTabsVisibility(View.VISIBLE);
			adapter.removeSelection();
			mActionMode = null;
			mSwipeRefreshLayout.setEnabled(true);
		}
	}

	private void startTimers() {
		// At most one schedule runs per fragment; stopTimers clears updateFuture so a later call
		// can start again.
		if (updateFuture == null) {
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			updateExecutor = Executors.newSingleThreadScheduledExecutor();
			// Refreshes only the visible rows once a second, starting at once. Example: first
			// visible 3 and last visible 7 gives notifyItemRangeChanged(3, 5). The positions are
			// read and the adapter is touched only on the main thread.
			updateFuture = updateExecutor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							final int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
							final int lastVisible = mLayoutManager.findLastVisibleItemPosition();
							if (adapter != null) {
								adapter.notifyItemRangeChanged(firstVisible,
										lastVisible - firstVisible + 1);
							}
						}
					});
				}
			}, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}

	private void stopTimers() {
		if (updateFuture != null) {
			updateFuture.cancel(true);
			updateFuture = null;
			updateExecutor.shutdown();
		}
	}

	private void changeTabsVisibility(int visibility) {
		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof Whispers) {
			((Whispers) parentFragment).setTabsVisibility(visibility);
		}
	}

	/**
	 * Visits selected positions from highest to lowest, because SparseBooleanArray keeps its keys
	 * in ascending order; removing a higher position never shifts a lower one. Each delete runs as
	 * its own task and removes its row only when the server delete succeeds.
	 */
	private void performDelete(SparseBooleanArray checked) {
		if (!isFragmentAlive()) {
			return;
		}

		// iterate over all selected items and delete their corresponding content
		for (int i = checked.size() - 1; i >= 0; i--) {
			if (checked.valueAt(i)) {
				int position = checked.keyAt(i);
				DeleteWhisperTask deleteWhisperTask = new DeleteWhisperTask(mActivity,
						adapter.getWhisperId(position), position);
				deleteWhisperTask.setListener(new DeleteWhisperTask.OnDeleteItemListener() {
					@Override
					public void onSuccess(int whisperPosition) {
						if ((mActivity == null) || (mActivity.isFinishing()) || (mActivity.isDestroyed())
								|| (!isAdded())) {
							return;
						}
						if (adapter == null) {
							return;
						}
						adapter.removeWhisper(whisperPosition);
						updateUnreadWhisperCount(adapter.getWhisperList());
					}

					@Override
					public void onFail() {
						// no action required
					}
				});
				deleteWhisperTask.execute();
			}
		}
	}

	private void loadNewWhispers() {
		if (whisperType == WHISPER_ACCEPTED) {
			// don't request new whispers for responded screen
			// recent whispers are only requested for inbox tab
			return;
		}

		if (mActivity == null || !isAdded()) {
			return;
		}

		newWhispersTask = new NewWhisperTask();
		newWhispersTask.setListener(new NewWhisperTask.OnCompletionListener() {
			@Override
			public void onSuccess(List<cl.dorvalix.android.izit.object.inbox.Whispers> whispers) {
				if (!isFragmentAlive()) {
					return;
				}

				if (whispers != null && whispers.size() > 0) {
					if (adapter == null) {
						return;
					}

					// Sorted by the natural order of the Whispers objects before they are added to
					// the list.
					Collections.sort(whispers);

					// get the current position of the list, from top
					int firstVisibleItem = getFirstVisibleItem();

					// add new whisper items to current whisper list
					adapter.addNewWhisperToList(whispers);

					if (firstVisibleItem != 0) {
						txtNewWhispers.setVisibility(View.VISIBLE);
					}

					// Only the new items are saved, not the whole list.
					WhispersSaveToLocalStorageTask task = new WhispersSaveToLocalStorageTask(
							whispers, whisperType, false);
					task.execute(mActivity);
				}
			}

			@Override
			public void onFail() {
				// no action required, simply return
			}
		});
		newWhispersTask.execute(mActivity);
	}

	private int getFirstVisibleItem() {
		if (mRecyclerView == null) {
			return 0;
		}
		LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
		if (layoutManager == null) {
			return 0;
		}
		return layoutManager.findFirstVisibleItemPosition();
	}

	private void handleAcceptedWhispers(Intent intent) {
		// The inbox drops the accepted row by the position sent in the broadcast; the accepted tab
		// reloads from the server instead.
		if (whisperType == WHISPER_NOT_ACCEPTED) {
			if (!intent.hasExtra("POSITION")) {
				return;
			}

			int position = intent.getIntExtra("POSITION", -1);
			// A missing extra and -1 are both ignored, since -1 is the default read back.
			if (position == -1) {
				return;
			}

			if (adapter == null) {
				return;
			}
			adapter.removeWhisper(position);
		} else if (whisperType == WHISPER_ACCEPTED) {
			loadWhispersFromServer();
		}
	}

	private void updateUnreadWhisperCount(List<cl.dorvalix.android.izit.object.inbox.Whispers> whispers) {
		if (whispers == null) {
			return;
		}
		int unReadCount = 0;
		for (cl.dorvalix.android.izit.object.inbox.Whispers whisper : whispers) {
			if (whisper == null) {
				continue;
			}
			if (!whisper.isRead()) {
				unReadCount++;
			}
		}

		// A count of zero is never reported from here, so this call cannot clear the unread badge;
		// onWhisperRead lowers it instead.
		if (listener != null && unReadCount > 0) {
			listener.setWhisperUnreadCount(unReadCount);
		}
	}

	private void showProgress() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(true);
		}
	}

	/**
	 * Only switches the spinner off when it is on.
	 */
	private void hideProgress() {
		if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Every async callback checks this, because a task can finish after the activity has finished
	 * or the fragment has been removed.
	 */
	private boolean isFragmentAlive() {
		return (mActivity != null) && (!mActivity.isFinishing())
				&& (!mActivity.isDestroyed()) && isAdded();
	}
}
