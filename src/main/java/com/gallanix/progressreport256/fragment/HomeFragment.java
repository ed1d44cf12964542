/*
 * Builds the home dashboard screen from one server call and routes taps on its tiles to other
 * screens. When its view is created, initialize binds the widgets, registers this fragment as
 * click and swipe-refresh listener, and posts a task that starts getDashboard. getDashboard posts
 * the user id through Retrofit and, on a 200 reply, stores the "data" object in DataShared, reads
 * it back as a Dashboard and hands it to setData. setData fills the counters, draws two pie charts
 * and a bar chart, loads the logo, keeps the social links as view tags and starts the gallery
 * banner. The dashboard field is the state shared between that callback and onClick, which reads
 * its first exam and first batch.
 */
package com.gallanix.progressreport256.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.JsonObject;
import com.gallanix.progressreport256.AttendanceActivity;
import com.gallanix.progressreport256.BulkSmsActivity;
import com.gallanix.progressreport256.GalleryActivity;
import com.gallanix.progressreport256.InquiryActivity;
import com.gallanix.progressreport256.MaterialActivity;
import com.gallanix.progressreport256.NotificationActivity;
import com.gallanix.progressreport256.R;
import com.gallanix.progressreport256.ReferToFriendActivity;
import com.gallanix.progressreport256.ResultActivity;
import com.gallanix.progressreport256.SnapShareActivity;
import com.gallanix.progressreport256.api.DataAPI;
import com.gallanix.progressreport256.dialog.SwitchUserDialogFragment;
import com.gallanix.progressreport256.model.Batch;
import com.gallanix.progressreport256.model.Dashboard;
import com.gallanix.progressreport256.model.Exam;
import com.gallanix.progressreport256.model.ExamChart;
import com.gallanix.progressreport256.model.NotificationChart;
import com.gallanix.progressreport256.model.SmsChart;
import com.gallanix.progressreport256.shared.DataShared;
import com.gallanix.progressreport256.shared.UserShared;
import com.gallanix.progressreport256.util.GlideImageLoader;
import com.gallanix.progressreport256.util.ServiceGenerator;
import com.gallanix.progressreport256.util.Utils;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acting as both the click listener and the refresh listener lets one onClick switch handle every
 * tile, and lets onRefresh send a pull-to-refresh through the same getDashboard path as the first
 * load.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String Tag = "HomeFragment";
    private UserShared userShared;
    /**
     * Set in onAttach and used inside the Retrofit callback for strings and toasts, and to start
     * the attendance and result screens.
     */
    private Context mcontext;
    private ProgressDialog progressdialog;
    private DataAPI dataAPI;
    /**
     * Stays null until the first successful response and is replaced on each later one; onClick
     * checks it before reading any exam or batch.
     */
    private Dashboard dashboard = null;
    private DataShared dataShared;
    private Banner banner;
    private SwipeRefreshLayout swipe_refresh_layout;
    private TextView txt_institute_name,
            txt_total_student,
            txt_total_batch,
            txt_material_upload,
            txt_total_exam,
            txt_last_login;

    private ImageView img_user, img_notification, img_refer_to_friend, img_snap_share, img_facebook, img_twitter, img_google;
    private TextView txt_send_sms;
    private LinearLayout lnr_inquiry, lnr_material, lnr_switch_user, lnr_gallery, lnr_snap_share, lnr_online_exam;
    private PieChart smsPieChart, notificationPieChart;
    private BarChart barChart;
    private TextView txt_last_exam, txt_exam_date, txt_exam_batch, txt_result, txt_total_exam_chart;
    private TextView txt_batch_date, txt_batch_name, txt_attendance;

    public HomeFragment() {

    }


    /**
     * onAttach runs before onCreateView, so mcontext is set before any request that could need it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mcontext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host activity that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        Utils.setBottomNavigationPosition((AppCompatActivity) getActivity(), R.id.navigation_home);
        initialize(v);
        return v;
    }


    /**
     * Must finish before any click, refresh or response arrives, since every field those handlers
     * use is assigned here.
     */
    private void initialize(View view) {
        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        userShared = new UserShared(getActivity());
        dataShared = new DataShared(getActivity());
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        progressdialog = new ProgressDialog(getActivity());
        progressdialog.setTitle("Please wait..");
        progressdialog.setCancelable(false);
        banner = view.findViewById(R.id.banner);
        smsPieChart = view.findViewById(R.id.piechart);
        notificationPieChart = view.findViewById(R.id.piechart1);
        barChart = view.findViewById(R.id.barchart);
        txt_institute_name = view.findViewById(R.id.txt_institute_name);
        txt_total_student = view.findViewById(R.id.txt_total_student);
        txt_total_batch = view.findViewById(R.id.txt_total_batch);
        txt_material_upload = view.findViewById(R.id.txt_material_upload);
        txt_total_exam = view.findViewById(R.id.txt_total_exam);
        txt_last_login = view.findViewById(R.id.txt_last_login);
        img_user = view.findViewById(R.id.img_user);
        img_notification = view.findViewById(R.id.img_notification);
        img_refer_to_friend = view.findViewById(R.id.img_refer_to_friend);
        img_snap_share = view.findViewById(R.id.img_snap_share);
        img_facebook = view.findViewById(R.id.img_facebook);
        // The layout id is spelled img_twiter, and onClick matches the same spelling.
        img_twitter = view.findViewById(R.id.img_twiter);
        img_google = view.findViewById(R.id.img_google);
        txt_send_sms = view.findViewById(R.id.txt_send_sms);
        lnr_material = view.findViewById(R.id.lnr_material);
        lnr_inquiry = view.findViewById(R.id.lnr_inquiry);
        lnr_gallery = view.findViewById(R.id.lnr_gallery);
        lnr_switch_user = view.findViewById(R.id.lnr_switch_user);
        lnr_snap_share = view.findViewById(R.id.lnr_snap_share);
        lnr_online_exam = view.findViewById(R.id.lnr_online_exam);
        txt_last_exam = view.findViewById(R.id.txt_last_exam);
        txt_exam_date = view.findViewById(R.id.txt_exam_date);
        txt_exam_batch = view.findViewById(R.id.txt_exam_batch);
        txt_result = view.findViewById(R.id.txt_result);
        txt_total_exam_chart = view.findViewById(R.id.txt_total_exam_chart);
        txt_batch_date = view.findViewById(R.id.txt_batch_date);
        txt_batch_name = view.findViewById(R.id.txt_batch_name);
        txt_attendance = view.findViewById(R.id.txt_attendance);
        // Both stay disabled until setData finds at least one exam or batch and enables the
        // matching view.
        txt_result.setEnabled(false);
        txt_attendance.setEnabled(false);

        lnr_switch_user.setOnClickListener(this);
        lnr_material.setOnClickListener(this);
        lnr_inquiry.setOnClickListener(this);
        lnr_gallery.setOnClickListener(this);
        txt_send_sms.setOnClickListener(this);
        lnr_online_exam.setOnClickListener(this);
        lnr_snap_share.setOnClickListener(this);
        img_snap_share.setOnClickListener(this);
        img_refer_to_friend.setOnClickListener(this);
        txt_result.setOnClickListener(this);
        img_google.setOnClickListener(this);
        img_facebook.setOnClickListener(this);
        img_twitter.setOnClickListener(this);
        txt_attendance.setOnClickListener(this);
        img_notification.setOnClickListener(this);

        // Posting to the layout's message queue runs this after the current layout pass, so the
        // refresh spinner can show while the first request runs.
        swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_layout.setRefreshing(true);
                getDashboard();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each case either opens a screen or acts on data the last successful load left behind.
        switch (v.getId()) {
            case R.id.lnr_switch_user:
                // Any dialog already shown under the tag "dialog" is removed first, so at most one
                // switch-user dialog is up; adding to the back stack lets Back undo the
                // transaction.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                SwitchUserDialogFragment switchUserDialogFragment = new SwitchUserDialogFragment();
                switchUserDialogFragment.show(ft, "dialog");
                break;
            case R.id.lnr_material:
                startActivity(new Intent(getActivity(), MaterialActivity.class));
                break;
            case R.id.lnr_inquiry:
                startActivity(new Intent(getActivity(), InquiryActivity.class));
                break;
            case R.id.lnr_gallery:
                startActivity(new Intent(getActivity(), GalleryActivity.class));
                break;
            case R.id.txt_send_sms:
                startActivity(new Intent(getActivity(), BulkSmsActivity.class));
                break;

            case R.id.img_notification:
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                break;

            case R.id.img_refer_to_friend:
                startActivity(new Intent(getActivity(), ReferToFriendActivity.class));
                break;

            // Both the snap-share image and the snap-share row fall through to the same screen.
            case R.id.img_snap_share:
            case R.id.lnr_snap_share:
                startActivity(new Intent(getActivity(), SnapShareActivity.class));
                break;
            case R.id.lnr_online_exam:
                startActivity(new Intent(getActivity(), SnapShareActivity.class));
                break;
            case R.id.img_google:
                // The tag holds the URL that setData stored; before a successful load the tag is
                // null, so a tap does nothing.
                if (img_google.getTag() != null) {
                    Utils.openUrl(getActivity(), img_google.getTag().toString());
                }
                break;
            case R.id.img_facebook:
                if (img_facebook.getTag() != null) {
                    Utils.openUrl(getActivity(), img_facebook.getTag().toString());
                }
                break;
            case R.id.img_twiter:
                if (img_twitter.getTag() != null) {
                    Utils.openUrl(getActivity(), img_twitter.getTag().toString());
                }
                break;
            case R.id.txt_attendance:
                // Only the first batch is passed, under the extra key "data"; an empty or missing
                // list makes the tap do nothing.
                if (dashboard != null && dashboard.getmBatch() != null && dashboard.getmBatch().size() > 0) {
                    Batch batch = dashboard.getmBatch().get(0);
                    Intent intent = new Intent(mcontext, AttendanceActivity.class);
                    intent.putExtra("data", batch);
                    mcontext.startActivity(intent);
                }
                break;
            case R.id.txt_result:
                // Uses the same first-item rule as attendance: the first exam goes to
                // ResultActivity under "data".
                if (dashboard != null && dashboard.getExam() != null && dashboard.getExam().size() > 0) {
                    Exam exam = dashboard.getExam().get(0);
                    Intent intent = new Intent(mcontext, ResultActivity.class);
                    intent.putExtra("data", exam);
                    mcontext.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Runs once from the task posted in initialize and again on every swipe refresh. The request
     * body is {"userid": id}, and Retrofit delivers the callbacks on the main thread, so they can
     * touch views.
     */
    public void getDashboard() {
        swipe_refresh_layout.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        // If put throws, the exception is printed and the request still goes out without the
        // userid field.
        try {
            jsonObject.put("userid", userShared.getUserData().getUserid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataAPI.dashboard(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The spinner is stopped before the reply is examined, so it ends on success,
                // error and exception alike.
                swipe_refresh_layout.setRefreshing(false);
                try {
                    // Only 200 counts as success. Any other code reads errorBody; for a 2xx code
                    // such as 201 errorBody is null, so the call throws and the catch shows the
                    // generic message.
                    if (response.code() == 200) {
                        // Only the "data" member is saved. The screen then works from the
                        // Dashboard that DataShared builds from it, not from the raw JSON.
                        JsonObject jsonObject = response.body().get("data").getAsJsonObject();
                        dataShared.setDashboard(jsonObject);
                        dashboard = dataShared.getDashboard();
                        setData(dashboard);

                    } else {
                        // A JSON error body with a "message" field shows that server text under
                        // the "failed" title; any other JSON body shows the generic text.
                        JSONObject jb = new JSONObject(response.errorBody().string());
                        if (jb.has("message")) {
                            showError(mcontext.getString(R.string.failed), jb.getString("message"));
                        } else {
                            showError(mcontext.getString(R.string.oops), mcontext.getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                } catch (Exception e) {
                    // Catches a missing "data" member, a non-JSON error body and any exception
                    // thrown while setData fills the screen, so a partly filled screen can be left
                    // with only a toast.
                    showError(mcontext.getString(R.string.oops), mcontext.getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached when no HTTP reply arrives, for example when the network is down; it
                // shows a short "Fail" toast.
                swipe_refresh_layout.setRefreshing(false);
                Toast.makeText(mcontext, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Joins the title and message with a comma, so title T and message M give the toast "T, M",
     * and stops the spinner again for callers outside onResponse.
     */
    private void showError(String title, String s) {
        swipe_refresh_layout.setRefreshing(false);
        Toast.makeText(mcontext, title + ", " + s, Toast.LENGTH_LONG).show();
    }


    /**
     * Fields are filled in the order written, so an exception partway through, for example in
     * setBarChart, leaves the logo, link tags and banner untouched.
     */
    private void setData(Dashboard dashboard) {
        txt_institute_name.setText(dashboard.getInstituteName());
        txt_total_student.setText(dashboard.getmNoOfStudent());
        txt_total_exam.setText(dashboard.getmNoOfExam());
        txt_total_exam_chart.setText(dashboard.getmNoOfExam());
        txt_total_batch.setText(dashboard.getmNoOfBatch());
        txt_last_login.setText(dashboard.getLastLogin());
        txt_material_upload.setText(dashboard.getmNoOfMaterial());

        // Only the first exam is shown. An empty list leaves the previous refresh's text and the
        // button's enabled state as they were.
        if (dashboard.getExam() != null && dashboard.getExam().size() > 0) {
            Exam exam = dashboard.getExam().get(0);
            txt_last_exam.setText(exam.getExamName());
            txt_exam_date.setText("Date : " + exam.getExamDate());
            txt_exam_batch.setText(exam.getBatchName());
            txt_result.setEnabled(true);
        }
        // The first batch fills the batch card and enables attendance, in line with the batch that
        // onClick passes on.
        if (dashboard.getmBatch() != null && dashboard.getmBatch().size() > 0) {
            Batch batch = dashboard.getmBatch().get(0);
            txt_batch_name.setText(batch.getBatchName());
            txt_attendance.setEnabled(true);
            txt_batch_date.setText(batch.getBatchTime());
        }
        // Each chart is drawn only when its part of the chart model is present; otherwise the
        // chart keeps its earlier content.
        if (dashboard != null && dashboard.getChartModel() != null && dashboard.getChartModel().getSmsChart() != null) {
            SmsChart sc = dashboard.getChartModel().getSmsChart();
            setSmsPieChart(smsPieChart, sc.getUsedPercentage(), sc.getRemainingPercentage(), "Used SMS", "Remaining SMS");
        }
        if (dashboard != null && dashboard.getChartModel() != null && dashboard.getChartModel().getNotificationChart() != null) {
            NotificationChart nc = dashboard.getChartModel().getNotificationChart();
            setNotificationPieChart(notificationPieChart, nc.getUsedPercentage(), nc.getRemainingPercentage(), "Used Notification", "Remaining Notification");
        }
        if (dashboard != null && dashboard.getChartModel() != null && dashboard.getChartModel().getExamCharts() != null) {
            setBarChart(dashboard.getChartModel().getExamCharts());
        }
        // Picasso shows the account icon while the logo loads and keeps it if loading fails.
        if (!dashboard.getLogo().equals("")) {
            Picasso.with(getActivity())
                    .load(dashboard.getLogo())
                    .placeholder(R.drawable.ic_account_circle_white_48px)
                    .error(R.drawable.ic_account_circle_white_48px)
                    .into(img_user);

        }
        // The URLs are kept on the image views themselves, which is where onClick reads them.
        img_facebook.setTag(dashboard.getFacebook());
        img_google.setTag(dashboard.getWebsite());
        img_twitter.setTag(dashboard.getTwitter());
        // setSlider reads the dashboard field rather than this parameter; getDashboard assigns the
        // field just before calling setData, so both are the same object.
        setSlider();
    }

    /**
     * Called by the SwipeRefreshLayout when the user pulls down; getDashboard sets the spinner
     * itself.
     */
    @Override
    public void onRefresh() {
        getDashboard();
    }


    /**
     * Draws a two-slice pie from a used and a remaining percentage. For example, 62.5 and 37.5
     * give slices 0 and 1, labelled by index from usedLabel and remainingLabel, with
     * PercentFormatter adding a percent sign to each value.
     */
    public void setSmsPieChart(PieChart pieChart, double usedPercentage, double remaining, String usedLabel, String remainingLabel) {
        pieChart.setUsePercentValues(true);
        List<Entry> yVals = new ArrayList<Entry>();
        // The double goes through its string form to become a float, e.g. 62.5 becomes "62.5" and
        // then 62.5f. Index 0 pairs with the first label, usedLabel.
        yVals.add(new Entry(Float.parseFloat(usedPercentage + ""), 0));
        // Index 1 pairs with remainingLabel, so the remaining value must stay second.
        yVals.add(new Entry(Float.parseFloat(remaining + ""), 1));
        PieDataSet dataSet = new PieDataSet(yVals, "");
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add(usedLabel);
        xVals.add(remainingLabel);

        // In this chart API the x labels are a separate string list that is matched to the entries
        // by their index.
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        pieChart.setData(data);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setDrawSlicesUnderHole(false);
        pieChart.setAddStatesFromChildren(false);
        pieChart.setUsePercentValues(false);
        pieChart.setDrawCenterText(false);
        pieChart.setActivated(false);
        pieChart.setClipChildren(false);
        // A single space replaces the chart's description text.
        pieChart.setDescription(" ");
        // Both axes animate over 3000 ms, so slices grow in over three seconds after each refresh.
        pieChart.animateXY(3000, 3000);
        dataSet.setColors(new int[]{Color.rgb(230, 74, 28), Color.rgb(224, 224, 224)});
    }

    /**
     * Same as setSmsPieChart but with green for the used slice, for the notification chart.
     */
    public void setNotificationPieChart(PieChart pieChart, double usedPercentage, double remaining, String usedLabel, String remainingLabel) {
        pieChart.setUsePercentValues(true);
        List<Entry> yVals = new ArrayList<Entry>();
        yVals.add(new Entry(Float.parseFloat(usedPercentage + ""), 0));
        yVals.add(new Entry(Float.parseFloat(remaining + ""), 1));
        PieDataSet dataSet = new PieDataSet(yVals, "");
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add(usedLabel);
        xVals.add(remainingLabel);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        pieChart.setData(data);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setDrawSlicesUnderHole(false);
        pieChart.setAddStatesFromChildren(false);
        pieChart.setUsePercentValues(false);
        pieChart.setDrawCenterText(false);
        pieChart.setActivated(false);
        pieChart.setClipChildren(false);
        pieChart.setDescription(" ");
        pieChart.animateXY(3000, 3000);
        // Only the colour of the used slice differs from the SMS chart; remaining is the same
        // light grey.
        dataSet.setColors(new int[]{Color.rgb(102, 187, 106), Color.rgb(224, 224, 224)});
    }


    /**
     * Draws one bar per exam-chart row at index i, labelled by subject name, with the total mark
     * as the bar's height.
     */
    public void setBarChart(List<ExamChart> examChartList) {

        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < examChartList.size(); i++) {
            labels.add(examChartList.get(i).getSubjectName());
            // The mark must be an integer string. "45" gives a 45 bar, but "45.5" throws
            // NumberFormatException, which reaches the catch in onResponse and stops setData
            // before the logo and banner.
            entries.add(new BarEntry(Long.parseLong(examChartList.get(i).getTotalMark()), i));
        }
        BarDataSet bardataset = new BarDataSet(entries, " ");
        // Bars take their colours from the COLORFUL_COLORS template, which repeats when there are
        // more bars than colours.
        bardataset.setColors(ColorTemplate.COLORFUL_COLORS);
        BarData data = new BarData(labels, bardataset);
        barChart.setData(data); // set the data and list of lables into chart
        barChart.animateX(3000);

    }


    /**
     * Collects the file string of each gallery item in order and hands the list to the banner,
     * with Glide loading the images.
     */
    public void setSlider() {
        //set image loader
        List<String> imageList = new ArrayList<String>();
        if (dashboard.getGallery().size() > 0) {
            for (int i = 0; i < dashboard.getGallery().size(); i++) {
                imageList.add(dashboard.getGallery().get(i).getFile());
            }
        }
        // An empty gallery still starts the banner, with an empty image list.
        banner.setImages(imageList)
                .setImageLoader(new GlideImageLoader()).start();
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setIndicatorGravity(6);
    }

}
