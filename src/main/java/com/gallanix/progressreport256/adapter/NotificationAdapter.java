/*
 * Shows notification records in a RecyclerView, one item_notification row per list entry, and
 * drives page-by-page loading. When the last row is bound and more data may exist, the adapter
 * sets a loading flag and asks the registered listener for the next page. The caller appends to
 * the same list it passed in and then calls notifyDataChanged, which refreshes the rows and clears
 * the flag so another page can be requested. Calling setMoreDataAvailable(false) stops further
 * page requests.
 */
package com.gallanix.progressreport256.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallanix.progressreport256.R;
import com.gallanix.progressreport256.api.DataAPI;
import com.gallanix.progressreport256.model.NotificationModel;
import com.gallanix.progressreport256.shared.UserShared;
import com.gallanix.progressreport256.util.OnLoadMoreListener;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    Context context;
    private UserShared userShared;
    /**
     * Held by reference as passed in, so rows appended by the caller appear once notifyDataChanged
     * is called.
     */
    private List<NotificationModel> notificationModelList;
    private ProgressDialog progressdialog;
    private DataAPI dataAPI;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_name, txt_date_time, txt_message_content, txt_mobile_no, txt_delivery_status;
        public ImageView img_icon;

        public MyViewHolder(View view) {
            super(view);
            txt_name = view.findViewById(R.id.txt_name);
            txt_date_time = view.findViewById(R.id.txt_date_time);
            txt_message_content = view.findViewById(R.id.txt_message_content);
            txt_mobile_no = view.findViewById(R.id.txt_mobile_no);
            txt_delivery_status = view.findViewById(R.id.txt_delivery_status);
            img_icon = view.findViewById(R.id.img_icon);
        }
    }


    //pagination

    boolean isLoading = false, isMoreDataAvailable = true;

    /**
     * Fired from onBindViewHolder only while isMoreDataAvailable is true and isLoading is false.
     */
    OnLoadMoreListener loadMoreListener;


    public NotificationAdapter(Context context, List<NotificationModel> notificationModelList) {
        this.context = context;
        this.notificationModelList = notificationModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        //pagination
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            // The flag is set before the callback so that binding the last row again, for example
            // after it scrolls off and back, sends no duplicate request until notifyDataChanged
            // clears it. With 20 items, binding position 19 triggers a load and position 18 does
            // not.
            isLoading = true;
            loadMoreListener.onLoadMore();
        }


        NotificationModel notification = notificationModelList.get(position);

        // "sms" rows show the device id as the mobile number and a delivery status, while every
        // other type hides both. Each branch sets visibility explicitly because holders are
        // recycled, so a row reused from an sms entry would otherwise keep showing those views.
        if (notification.getNotificationType().equals("sms")) {

            holder.img_icon.setImageResource(R.drawable.ic_textsms_black_24dp);
            holder.txt_mobile_no.setVisibility(View.VISIBLE);
            holder.txt_delivery_status.setVisibility(View.VISIBLE);
            holder.txt_mobile_no.setText(notification.getDeviceId());
        } else {
            holder.txt_mobile_no.setVisibility(View.GONE);
            holder.txt_delivery_status.setVisibility(View.GONE);
            holder.img_icon.setImageResource(R.drawable.ic_notifications_active_black_24dp);
        }

        holder.txt_name.setText(notification.getStudentName());
        holder.txt_date_time.setText(notification.getDate());
        holder.txt_message_content.setText(notification.getNotificationContent());
        // The status text and colour are set for every row, even when the view is hidden.
        holder.txt_delivery_status.setText(notification.getDeliveryStatus());

        // The comparisons are exact and case-sensitive: "delivered" gets green (51, 135, 93),
        // "pending" gets the theme's colorPrimaryDark, and any other value gets red (135, 51, 51).
        if(notification.getDeliveryStatus().equals("delivered")){
            holder.txt_delivery_status.setTextColor(Color.rgb(51, 135, 93));
        }
        else if(notification.getDeliveryStatus().equals("pending")){
            holder.txt_delivery_status.setTextColor(
                    ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
        }
        else{
            holder.txt_delivery_status.setTextColor(Color.rgb(135, 51, 51));

        }

    }

    @Override
    public int getItemCount() {
        return notificationModelList.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        // Clearing isLoading re-arms the pagination check, so the next bind of the new last row
        // can ask for another page.
        isLoading = false;
    }

    //listener called when the last item is bound, to load the next page
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
