/*
 * Binds exam records to the same item_report_view row layout that ReportAttendanceAdapter uses,
 * filling all three columns: the exam date, the exam name and the mark. The view ids come from
 * that layout, so the name is shown in the "lecture" view and the mark in the "attendance" view.
 */
package com.gallanix.progressreport256.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallanix.progressreport256.R;
import com.gallanix.progressreport256.model.ReportExam;

import java.util.List;

public class ReportExamAdapter extends RecyclerView.Adapter<ReportExamAdapter.MyViewHolder> {

    private List<ReportExam> list;

    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_date, txt_lecture, txt_attendance;

        public MyViewHolder(View view) {
            super(view);
            txt_date = view.findViewById(R.id.txt_date);
            txt_lecture = view.findViewById(R.id.txt_lecture);
            txt_attendance = view.findViewById(R.id.txt_attendance);
        }

    }


    /**
     * Keeps the caller's list by reference; changes to it show after the caller notifies the
     * adapter.
     */
    public ReportExamAdapter(Context context, List<ReportExam> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_report_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ReportExam reportExam = list.get(position);

        holder.txt_date.setText(reportExam.getExamDate());
        // This adapter never changes the lecture view's visibility, so the view keeps the state it
        // has in the inflated layout.
        holder.txt_lecture.setText(reportExam.getExamName());
        // The mark is displayed as given by the model, with no formatting.
        holder.txt_attendance.setText(reportExam.getMark());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
