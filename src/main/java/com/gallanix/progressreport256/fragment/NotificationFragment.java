/*
 * Shows a paged, searchable list of notifications fetched from the server, with the request
 * endpoint chosen by the user's type. View setup builds the adapter over a shared list and wires
 * the two tab labels, pull-to-refresh, the adapter's load-more callback and the search view; each
 * of these ends in getNotification. getNotification sends the current type, page and search
 * values, and its callback either replaces or extends the list depending on the page it asked for,
 * then advances page. Every trigger sets the type, search and page fields before calling
 * getNotification, so each request reads the values set just before it.
 */
package com.gallanix.progressreport256.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gallanix.progressreport256.R;
import com.gallanix.progressreport256.adapter.NotificationAdapter;
import com.gallanix.progressreport256.api.DataAPI;
import com.gallanix.progressreport256.model.NotificationModel;
import com.gallanix.progressreport256.model.User;
import com.gallanix.progressreport256.shared.DataShared;
import com.gallanix.progressreport256.shared.UserShared;
import com.gallanix.progressreport256.util.OnLoadMoreListener;
import com.gallanix.progressreport256.util.ServiceGenerator;
import com.gallanix.progressreport256.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the logged-in user's "sms" or "push" notifications one page at a time, with a search
 * filter. A tab switch, a pull-to-refresh or a search change resets page to 0, so the answer to
 * that request replaces the list instead of appending to it.
 */
public class NotificationFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String Tag = "NotificationFragment";
    /**
     * Set in onAttach and cast to AppCompatActivity in several places, so the host must be an
     * AppCompatActivity.
     */
    Context mcontext;
    RecyclerView recyclerView;
    private TextView txt_message, txt_notification;
    private DataAPI dataAPI;
    private UserShared userShared;
    private DataShared dataShared;
    private User user;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * This instance is handed to the adapter, and getNotification clears and fills it in place
     * before notifying the adapter.
     */
    private List<NotificationModel> notificationModels = new ArrayList<>();
    private NotificationAdapter notificationAdapter;
    /**
     * Zero-based page index sent to the server. It becomes the answered page plus one only after a
     * response that holds at least one item.
     */
    private int page = 0;
    private PersistentSearchView mSearchView;
    private MenuItem mSearchMenuItem;
    private Toolbar toolbar;
    /**
     * An empty string means no filter; it is sent as the "search" field on every request.
     */
    private String search = "";
    /**
     * "sms" while the message tab is selected and "push" for the notification tab; setMessage and
     * setNotification switch it.
     */
    private String type = "sms";


    /**
     * Creates the fragment with the given bundle attached as its arguments.
     */
    public static Fragment getInstance(Bundle bundle) {
        Fragment fragment = new NotificationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu never runs, mSearchMenuItem stays null and the search
        // action returns false.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        Utils.setBottomNavigationPosition((AppCompatActivity) mcontext, R.id.navigation_exam);
        initializeview(view);
        return view;
    }


    /**
     * The search view is looked up in the activity's layout rather than this fragment's view, so
     * it belongs to the host.
     */
    public void initializeview(View view) {
        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(mcontext);
        dataShared = new DataShared(mcontext);
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) mcontext).setSupportActionBar(toolbar);
        mSearchView = getActivity().findViewById(R.id.searchview);
        recyclerView = view.findViewById(R.id.batch_recycler_view);
        txt_message = view.findViewById(R.id.txt_massage);
        txt_notification = view.findViewById(R.id.txt_notifaction);
        // Runs after both labels are found because it colors them; it selects the message tab so
        // the first load asks for "sms".
        setMessage();
        txt_message.setOnClickListener(this);
        txt_notification.setOnClickListener(this);
        // Loaded here so it is set before the first getNotification, which reads its user type.
        user = userShared.getUserData();
        notificationAdapter = new NotificationAdapter(mcontext, notificationModels);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mcontext.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(notificationAdapter);
        notificationAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Deferred with post so the request starts after the adapter's callback has
                // returned.
                recyclerView.post(new Runnable() {
                    public void run() {
                        getNotification();
                    }
                });
            }
        });


        setUpSearchView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the spinner is set after the view is laid out. Page is not reset here, so on a
        // later resume the page after the last loaded one is fetched and appended; only the first
        // resume, with page still 0, replaces the list.
        swipe_refresh_layout.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          swipe_refresh_layout.setRefreshing(true);
                                          getNotification();
                                      }
                                  }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                ((AppCompatActivity) mcontext).onBackPressed();
                break;
            // Opens the search view only once the menu has been inflated; otherwise returns false
            // and the item is left unhandled.
            case R.id.action_search:
                if (mSearchMenuItem != null) {
                    openSearch();
                    return true;
                }
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // Kept only to tell that the menu exists; openSearch finds the action's view by id
        // instead.
        mSearchMenuItem = menu.findItem(R.id.action_search);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each tab switches the type and resets page to 0, so the reply replaces the rows of the other
     * type instead of appending to them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_massage:
                setMessage();
                page = 0;
                getNotification();
                break;
            case R.id.txt_notifaction:
                setNotification();
                page = 0;
                getNotification();
                break;
        }
    }

    private void setMessage() {
        type = "sms";
        txt_message.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        txt_notification.setTextColor(getActivity().getResources().getColor(R.color.primaryText));

    }

    private void setNotification() {
        type = "push";
        txt_notification.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        txt_message.setTextColor(getActivity().getResources().getColor(R.color.primaryText));

    }

    /**
     * Sets the spinner before sending so every trigger, load-more included, shows progress until
     * the callback clears it.
     */
    public void getNotification() {
        swipe_refresh_layout.setRefreshing(true);
        Call<JsonObject> notification;
        JSONObject object = new JSONObject();
        // Students also send their own id and go to a separate endpoint; any other user type gets
        // the institute-wide list.
        if (user.getUserType().equals("student")) {
            try {
                object.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
                object.put("type", type);
                object.put("page", page);
                object.put("search", search);
                object.put("student_id", user.getUserid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notification = dataAPI.getStudentNotification(object);
        } else {
            try {
                object.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
                object.put("type", type);
                object.put("page", page);
                object.put("search", search);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            notification = dataAPI.getNotification(object);
        }
        // Captures the page sent with this request, so the callback decides between replace and
        // append by that value rather than by whatever page holds when the reply arrives.
        final int requestedPage = page;
        notification.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipe_refresh_layout.setRefreshing(false);
                try {
                    if (response.code() == 200) {
                        // An answer to page 0 is a fresh load, so load-more is re-enabled and old
                        // rows are dropped. Clearing only when the reply arrives keeps the previous rows
                        // visible while the request runs.
                        if(requestedPage == 0 ) {
                            notificationAdapter.setMoreDataAvailable(true);
                            notificationModels.clear();
                        }
                        // A reply without a "data" array throws here and ends in the generic error
                        // below. The array is stored through DataShared and read back as models,
                        // which are then added to the list.
                        JsonArray jsonElements = response.body().get("data").getAsJsonArray();
                        dataShared.setNotificationList(jsonElements);
                        notificationModels.addAll(dataShared.getNotificationList());
                        // Example: page 0 returns 10 items, so the list is cleared, 10 rows are
                        // added and page becomes 1; the next load-more sends page 1, gets 0 items,
                        // stops further load-more, and page stays 1.
                        if (dataShared.getNotificationList().size() == 0) {
                            notificationAdapter.setMoreDataAvailable(false);
                        } else {
                            page = requestedPage + 1;
                        }
                        notificationAdapter.notifyDataChanged();
                    } else {
                        // The error body is parsed as JSON; a body that is not JSON throws and
                        // falls to the generic message in the catch.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        if (jsonObject.has("message")) {
                            showError(mcontext.getString(R.string.failed), jsonObject.getString("message"));
                        } else {
                            showError(mcontext.getString(R.string.oops),
                                    mcontext.getString(R.string.something_went_wrong_please_try_again));
                        }
                    }

                } catch (Exception e) {
                    // Covers any failure while handling the reply, such as a missing body or
                    // "data" key.
                    showError(mcontext.getString(R.string.oops),
                            mcontext.getString(R.string.something_went_wrong_please_try_again));
                }


            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipe_refresh_layout.setRefreshing(false);
                // A network-level failure leaves the list and page as they were, so the same page
                // is asked for on the next trigger.
                Toast.makeText(mcontext, "Fail", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Stops the spinner as well, then shows the title and detail joined by a comma in a long
     * toast.
     */
    private void showError(String failed, String s) {
        swipe_refresh_layout.setRefreshing(false);
        Toast.makeText(mcontext, failed + ", " + s, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onRefresh() {
        // Resetting to 0 makes the reply replace the list and turns load-more back on.
        page = 0;
        getNotification();
    }


    public void openSearch() {
        // The action's view gives the search view its starting position for opening from the menu
        // item.
        View v = getActivity().findViewById(R.id.action_search);
        mSearchView.setStartPositionFromMenuItem(v);
        mSearchView.openSearch();
    }

    public void setUpSearchView() {
        mSearchView.setHomeButtonListener(new PersistentSearchView.HomeButtonListener() {
            @Override
            public void onHomeButtonClick() {
                // The home button of the search view only shows a toast.
                Toast.makeText(mcontext, "Menu click", Toast.LENGTH_LONG).show();
            }
        });

        mSearchView.setSearchListener(new PersistentSearchView.SearchListener() {
            @Override
            public void onSearchEditOpened() {

            }

            @Override
            public void onSearchEditClosed() {

            }

            @Override
            public boolean onSearchEditBackPressed() {
                boolean handled = false;
                // Back while editing cancels the edit and is consumed; otherwise false lets back
                // be handled elsewhere.
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    handled = true;
                }
                return handled;
            }

            @Override
            public void onSearchExit() {

            }

            @Override
            public void onSearchTermChanged(String term) {
                // A non-blank term is stored as typed, untrimmed; null or blank resets the filter
                // to empty. Either way page goes to 0, so each change starts a fresh first-page
                // request that replaces the list.
                if (term != null && !term.trim().isEmpty()) {
                    page = 0;
                    search = term;
                    getNotification();
                }
                else {
                    page = 0;
                    search = "";
                    getNotification();
                }
            }

            @Override
            public void onSearch(String string) {

            }

            @Override
            public void onSearchCleared() {

            }

        });

    }


}
