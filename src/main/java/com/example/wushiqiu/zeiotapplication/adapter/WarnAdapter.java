/*
 * Shows warning records in a RecyclerView in one of two modes chosen by flag: 1 shows a confirm
 * button per row that reports the row position to a listener, and 2 shows a checkbox for batch
 * selection. Selected positions live in selectPositions. Each checkbox carries its bound position
 * in its tag, and its change listener adds or removes that position. Binding sets the tag before
 * restoring the checked state, and recycling resets the tag to -2. selectAll, selectNone and
 * showBatchCancel replace the set but do not redraw any rows.
 */
package com.example.wushiqiu.zeiotapplication.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.WarnBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WarnAdapter extends RecyclerView.Adapter<WarnAdapter.MainViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Row positions ticked in batch mode; the selection methods replace this set rather than
     * clearing it.
     */
    private Set<Integer> selectPositions;

    private List<WarnBean> warnBeans;
    private List<Drawable> drawableList=new ArrayList<>();

    private int flag;//flag为1则还是显示确认按钮
    private List<Integer> indexs;
    private boolean selectAll=false;
    private OnConfirmClickedListener mListener;
    private SparseBooleanArray mCheckStates = new SparseBooleanArray();



    public WarnAdapter(Context mContext, List<WarnBean> equipments, int flag) {
        this.mContext = mContext;
        this.flag=flag;
        this.selectAll=false;
        mInflater=LayoutInflater.from(mContext);
        this.warnBeans=new ArrayList<>();
        this.selectPositions=new HashSet<>();
        this.warnBeans.addAll(equipments);
    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_warn, parent, false);
        MainViewHolder viewHolder = new MainViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        // Set before setChecked below, so that a check change fired while binding records this
        // row's position and not the previous one.
        holder.checkbox.setTag( position);
        holder.tv_time.setText(warnBeans.get(position).getWarnTime());
        holder.tv_department.setText(warnBeans.get(position).getDepartmentName());
        holder.tv_val.setText(warnBeans.get(position).getEquipmentName());
        holder.tv_exqlain.setText(warnBeans.get(position).getContent());
        // Recreated on each bind to capture this position; the listener must be set before any
        // click.
        holder.iv_warn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.OnConfirm(position);
            }
        });
        // Any other flag value leaves both views as the layout or the last bind left them.
        if(flag==1){
            holder.iv_warn_confirm.setVisibility(View.VISIBLE);
            holder.checkbox.setVisibility(View.GONE);
        }else if(flag==2){
            holder.iv_warn_confirm.setVisibility(View.GONE);
            holder.checkbox.setVisibility(View.VISIBLE);
        }


        // A single row takes this first branch: the top line is hidden and the bottom line is
        // shown.
        if(position==0){
            holder.view_line_above.setVisibility(View.INVISIBLE);
            holder.view_line_below.setVisibility(View.VISIBLE);
        }else if(position==warnBeans.size()-1){
            holder.view_line_above.setVisibility(View.VISIBLE);
            holder.view_line_below.setVisibility(View.INVISIBLE);
        }else {
            holder.view_line_above.setVisibility(View.VISIBLE);
            holder.view_line_below.setVisibility(View.VISIBLE);
        }

        // setChecked calls the listener only when the state changes. With the tag already set, the
        // listener just adds or removes this same position, so the set and the box stay in step.
        holder.checkbox.setChecked(selectPositions.contains(position));//再对checkbox进行绘制
    }

    @Override
    public void onViewRecycled(MainViewHolder holder){
        // A recycled holder gets -2, so any check change before it is rebound records -2 instead
        // of an old position.
        holder.checkbox.setTag(new Integer(-2));
        super.onViewRecycled(holder);
    }


    @Override
    public int getItemCount() {
        return warnBeans.size();
    }


    public void setOnConfirmClickedListener(OnConfirmClickedListener listener){
        this.mListener=listener;
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public View view_line_above;
        public CheckBox checkbox;
        public View view_line_below;
        public TextView tv_department;
        public TextView tv_val;
        public TextView tv_exqlain;
        public ImageView iv_warn_confirm;


        public MainViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            view_line_above= itemView.findViewById(R.id.view_line_above);

            checkbox= (CheckBox) itemView.findViewById(R.id.checkbox);
            checkbox.setTag(new Integer(-2));
            view_line_below = itemView.findViewById(R.id.view_line_below);
            tv_department = (TextView) itemView.findViewById(R.id.tv_department);
            tv_val= (TextView) itemView.findViewById(R.id.tv_val);
            tv_exqlain = (TextView) itemView.findViewById(R.id.tv_exqlain);
            iv_warn_confirm= (ImageView) itemView.findViewById(R.id.iv_warn_confirm);

            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The tag is the bound position, or -2 when the holder is unbound. remove
                    // receives a boxed Integer, so it removes that value rather than an index.
                    int index= (Integer) compoundButton.getTag();
                    Log.e("WarnAdapter","获取到当前的位置为"+index+"----当前的选中状态为"+b);
                    if(b){
                        selectPositions.add(index);
                    }else {
                        selectPositions.remove(index);
                    }

                }
            });
        }
    }

    public interface OnConfirmClickedListener{
        void OnConfirm(int position);
    }

    /**
     * 多选展示界面的具体处理函数
     * **/
    public void showBatchCancel(int flag){
        this.selectPositions=new HashSet<>();
        this.flag=flag;
    }

    /**
     * Selects positions 0 to size-1; for 4 rows the set becomes {0, 1, 2, 3}.
     */
    public void selectAll(){
        this.selectPositions=new HashSet<>();
        for(int i=0;i<warnBeans.size();i++){
            selectPositions.add(i);
        }
        selectAll=true;
    }
    public void selectNone(){
        this.selectPositions=new HashSet<>();
        selectAll=false;
    }

    /**
     * Returns the live set. selectAll, selectNone and showBatchCancel swap in a new set, so a set
     * obtained earlier stops tracking the selection after any of those calls.
     */
    public Set<Integer> getSelectedPosition(){
        return this.selectPositions;
    }
}
