/*
 * Binds attendance records to the item_report_view row layout, filling the date and attendance
 * value for each entry. The lecture column of that layout, which ReportExamAdapter fills, is
 * hidden here.
 */
package com.gallanix.progressreport256.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallanix.progressreport256.R;
import com.gallanix.progressreport256.model.ReportAttendance;

import java.util.List;

public class ReportAttendanceAdapter extends RecyclerView.Adapter<ReportAttendanceAdapter.MyViewHolder> {

    private List<ReportAttendance> list;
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
     * Keeps the caller's list by reference; getItemCount and binding read it directly.
     */
    public ReportAttendanceAdapter(Context context, List<ReportAttendance> list) {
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
       ReportAttendance reportAttendance = list.get(position);

        // Hidden on every bind because this adapter fills only two of the three columns. Without
        // this, the empty middle column would still take up space in the row.
        holder.txt_lecture.setVisibility(View.GONE);
        holder.txt_date.setText(reportAttendance.getAttandanceDate());
        // The attendance value goes straight into the last column as text, with no formatting.
        holder.txt_attendance.setText(reportAttendance.getAttandanceValue());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
