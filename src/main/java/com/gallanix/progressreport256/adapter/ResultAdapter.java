/*
 * Lists students for exam result entry, with a checkbox that marks whether a result is sent by SMS
 * and an editable mark field. Both values are kept in SelectedResultShared, keyed by exam result
 * id, rather than in the row views, so they survive recycling and scrolling. The first bind of a
 * student seeds the stored mark from the model. After that, the store takes precedence over the
 * model for both the text and the check state.
 */
package com.gallanix.progressreport256.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gallanix.progressreport256.R;
import com.gallanix.progressreport256.model.ResultStudent;
import com.gallanix.progressreport256.shared.SelectedResultShared;

import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.MyViewHolder> {
    private Context ctx;
    public List<ResultStudent> resultStudents;
    private LayoutInflater inflater;
    private SelectedResultShared resultShared;

    class MyViewHolder extends RecyclerView.ViewHolder{
        protected CheckBox checkBox;
        private TextView tvName, txt_roll_no;
        private EditText edit_result;
        // watcher currently attached to edit_result, removed when the holder is rebound
        private TextWatcher resultWatcher;

        public MyViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.check_student);
            tvName = view.findViewById(R.id.txt_student_name);
            txt_roll_no = view.findViewById(R.id.txt_roll_no);
            edit_result = view.findViewById(R.id.edit_result);
        }
    }

    public ResultAdapter(Context context, List<ResultStudent> resultStudents) {
        inflater = LayoutInflater.from(context);
        this.resultStudents = resultStudents;
        this.ctx = context;
        resultShared = new SelectedResultShared(ctx);
    }

    @Override
    public ResultAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_result, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ResultAdapter.MyViewHolder holder, final int position) {

        final ResultStudent resultStudent = resultStudents.get(position);
        // The model's check flag is refreshed from the store on each bind, so the store stays the
        // source of truth.
        resultStudent.setCheck(resultShared.isResultSms(resultStudent.getExamResultId()));

        holder.checkBox.setChecked(resultStudent.isCheck());
        holder.tvName.setText(resultStudent.getStudentName());
        holder.txt_roll_no.setText(resultStudent.getRollNo());

        // Seeding happens only once per exam result id, so later binds keep whatever the user
        // typed. A mark of "0.00" is stored as "" and the field shows empty; "45.50" is stored
        // unchanged.
        if(!resultShared.hasResult(resultStudent.getExamResultId())){
            String result = resultStudent.getMark();

            if(result.equals("0.00")){
                result = "";
            }
            resultShared.setSelectResult(resultStudent.getExamResultId(), result);
        }

        // The watcher from the holder's previous bind must come off before setText. Otherwise
        // setText would fire it and save this student's text under the previous student's id, and
        // watchers would pile up on the recycled field.
        if (holder.resultWatcher != null) {
            holder.edit_result.removeTextChangedListener(holder.resultWatcher);
        }

        // The stored text is loaded before the new watcher is attached, so loading it does not
        // write back to the store.
        holder.edit_result.setText(resultShared.getResult(resultStudent.getExamResultId()));

        holder.resultWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every edit saves the field's full current text under this student's id.
                resultShared.setSelectResult(resultStudent.getExamResultId(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.edit_result.addTextChangedListener(holder.resultWatcher);

        // The tag is rewritten on each bind and read back on click, so the click uses the position
        // from the holder's latest bind.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer) holder.checkBox.getTag();


                // Toggles the model flag and the stored SMS flag together, keeping the next bind,
                // which reads the store, consistent with the tap.
                if (resultStudents.get(pos).isCheck()) {
                    resultShared.setSelectResultSms(resultStudents.get(pos).getExamResultId(), false);
                    resultStudents.get(pos).setCheck(false);

                } else {
                    resultShared.setSelectResultSms(resultStudents.get(pos).getExamResultId(), true);
                    resultStudents.get(pos).setCheck(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return resultStudents.size();
    }
}
