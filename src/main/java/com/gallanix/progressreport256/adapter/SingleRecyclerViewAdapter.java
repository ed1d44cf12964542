/*
 * Shows switchable user accounts as single-choice rows, each with an email and a radio button. A
 * row's radio is checked when its email equals the email of the user saved in UserShared, so the
 * check follows the stored user rather than taps. A tap sets that entry's status flag and forwards
 * the position and view to the click listener. selectedItem re-binds every row so the radios
 * reflect any change to the stored user.
 */
package com.gallanix.progressreport256.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallanix.progressreport256.R;
import com.gallanix.progressreport256.model.SwitchUser;
import com.gallanix.progressreport256.shared.UserShared;

import java.util.List;

public class SingleRecyclerViewAdapter extends RecyclerView.Adapter<SingleRecyclerViewAdapter.DataObjectHolder> {

    private List<SwitchUser> switchUser;
    private Context context;
    private UserShared userShared;

    public SingleRecyclerViewAdapter(Context context, List<SwitchUser> switchUser) {
        this.switchUser = switchUser;
        this.context = context;
        this.userShared = new UserShared(context);
    }

    public void selectedItem() {
        notifyDataSetChanged();
    }

    static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        RadioButton mRadioButton;

        public DataObjectHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.single_list_item_text);
            mRadioButton = itemView.findViewById(R.id.single_list_item_check_button);

        }
    }

    /**
     * The field is static, so one listener is shared by all instances, and setting it on any
     * adapter replaces it for every one. onClick calls it without a null check, so it must be set
     * before rows can be tapped.
     */
    private static SingleClickListener sClickListener;

    public interface SingleClickListener {

        void onItemClickListener(int position, View v);
    }

    public void setOnItemClickListener(SingleClickListener singleClickListener) {
        sClickListener = singleClickListener;
    }

    @Override
    public SingleRecyclerViewAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch_user, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleRecyclerViewAdapter.DataObjectHolder holder, final int position) {
        holder.mTextView.setText(switchUser.get(position).getmEmail());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tapped entry's status is set to true; no other entry is changed here.
                switchUser.get(position).setmStatus(true);

                sClickListener.onItemClickListener(position, v);
            }
        });

        // Rows whose email matches the stored user's email are checked, and every other row is
        // explicitly unchecked so a recycled holder does not keep an old check.
        if(switchUser.get(position).getmEmail().equals(userShared.getUserData().getUserdata().getEmail())){
            holder.mRadioButton.setChecked(true);
        }
        else{
            holder.mRadioButton.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return switchUser.size();
    }
}
